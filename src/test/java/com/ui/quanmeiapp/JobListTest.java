/*
 * Exercises the job list that GroupActivity hosts as TypeTg, through Robolectric. Each test seeds
 * jobs in StubServer with job(), builds GroupActivity, finds the list with typeTg() and polls
 * rows() through waitFor until the list shows the expected texts. Filters go through the app's own
 * controls: pickCity() builds CityList from the intent GroupActivity recorded, and drag() moves
 * the price bar's thumbs with touch events. Assertions then read what StubServer recorded for the
 * last jobList request, so both the rows shown and the parameters sent are checked. The badge test
 * swaps the AsyncTask executor for a paused one, so background work runs only inside runAll().
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.quanmeiapp.cityselect.CityList;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.RangeSeekBar;

import stubserver.StubServer;

/** the job list (TypeTg) filtered by city, type, sort and price; refresh and more pages. The new-jobs badge. */
public class JobListTest extends AppTestBase {

	@Test
	public void cityTypeSortAndPriceReachTheServerAndTheListShowsItsAnswer() {
		// Six jobs, five of them in Shanghai. All six show before any city is chosen, and the size
		// check waits for that first load.
		job("上海", "4", "800元", "上海平面八百");
		job("北京", "4", "1000元", "北京平面一千");
		job("上海", "1", "900元", "上海影视九百");
		job("上海", "4", "300元", "上海平面三百");
		job("上海", "4", "3000元", "上海平面三千");
		job("上海", "4", "1200元", "上海平面一千二");
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		TypeTg tg = typeTg(group);
		waitFor(() -> rows(tg).size() == 6);

		pickCity(group, tg, "上海");
		// Only the Shanghai jobs remain, in reverse insertion order (newest first): the job added
		// sixth comes first and the one added first comes last.
		waitFor(() -> rows(tg).equals(Arrays.asList("上海平面一千二", "上海平面三千", "上海平面三百", "上海影视九百", "上海平面八百")));
		assertEquals("上海", ((TextView) tg.findViewById(R.id.ch_bt1)).getText().toString());

		// In the filter dialog, pm and t2 set the type and sort that the assertion below reads
		// back as type 4 and sort 1.
		tg.findViewById(R.id.sx_bt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.pm).performClick();
		dialog.findViewById(R.id.t2).performClick();
		RangeSeekBar<?> bar = views(dialog.getWindow().getDecorView(), RangeSeekBar.class).get(0);
		// The lower thumb goes from step 0 to step 1 and the upper from step 7 to step 4. The
		// assertion below shows that these steps reach the server as 500 and 2000.
		drag(bar, 0, 1);
		drag(bar, 7, 4);
		dialog.findViewById(R.id.wc_bt).performClick();
		// With type 4 and the 500 to 2000 range, the 300, 3000 and type 1 jobs drop out. The order
		// also changes from the newest-first default.
		waitFor(() -> rows(tg).equals(Arrays.asList("上海平面八百", "上海平面一千二")));
		// lastRequest gives the parameters of the latest request with that action, keyed by name.
		Map<String, String> sent = StubServer.lastRequest("jobList");
		assertEquals("上海 4 1 500 2000", sent.get("city") + " " + sent.get("type") + " " + sent.get("sort") + " "
				+ sent.get("price1") + " " + sent.get("price2"));
	}

	@Test
	public void aLongRequirementShowsItsFirst65CharactersThenDots() {
		// 35 repeats of a two-character word make 70 characters. The row keeps 65 of them and adds
		// seven dots.
		String text = "模特".repeat(35);
		job("上海", "1", "100元", text);
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		TypeTg tg = typeTg(group);
		waitFor(() -> rows(tg).equals(Arrays.asList(text.substring(0, 65) + ".......")));
	}

	@Test
	public void equalPriceThumbsKeepAOneStepRange() {
		job("上海", "1", "1200元", "一千二");
		job("上海", "1", "800元", "八百");
		job("上海", "1", "500元", "五百");
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		TypeTg tg = typeTg(group);
		waitFor(() -> rows(tg).size() == 3);

		tg.findViewById(R.id.sx_bt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RangeSeekBar<?> bar = views(dialog.getWindow().getDecorView(), RangeSeekBar.class).get(0);
		// The upper thumb is moved down to step 1 first, then the lower thumb is dragged onto that
		// same step.
		drag(bar, 7, 1);
		drag(bar, 0, 1);
		dialog.findViewById(R.id.wc_bt).performClick();
		waitFor(() -> rows(tg).equals(Arrays.asList("五百", "八百")));
		// The bar does not send an empty range. With the lower bound at 500 (step 1), the upper
		// bound becomes 1000, one step higher, so the 500 and 800 jobs stay and the 1200 job
		// drops.
		assertEquals("1000", StubServer.lastRequest("jobList").get("price2"));
	}

	@Test
	public void loadMoreRefreshAndACityReloadStartsAgainAtPageOne() {
		// The Beijing job is the oldest of 13, so it is the last row once a second page is loaded.
		job("北京", "1", "100元", "北京一条");
		for (int i = 1; i <= 12; i++) {
			job("上海", "1", "100元", "第" + i + "条");
		}
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		TypeTg tg = typeTg(group);
		// A page holds 10 rows. Page 2 adds the remaining three, and the request carries p=2.
		waitFor(() -> rows(tg).size() == 10);
		more(tg);
		waitFor(() -> rows(tg).size() == 13 && rows(tg).get(12).equals("北京一条"));
		assertEquals("2", StubServer.lastRequest("jobList").get("p"));

		// Switching to Beijing and back replaces the list rather than appending: Shanghai starts
		// again at page one with the newest of its 12 jobs.
		pickCity(group, tg, "北京");
		waitFor(() -> rows(tg).equals(Arrays.asList("北京一条")));
		pickCity(group, tg, "上海");
		waitFor(() -> rows(tg).size() == 10 && rows(tg).get(0).equals("第12条"));
		more(tg);
		// The second Shanghai page holds the two oldest jobs, 10 + 2 = 12 rows.
		waitFor(() -> rows(tg).size() == 12 && rows(tg).get(11).equals("第1条"));

		job("上海", "1", "100元", "新发布");
		// A pull-to-refresh after a new job reloads page one: 10 rows led by the new job, instead
		// of the 12 rows shown before.
		pull((PullDownView) tg.findViewById(R.id.lv));
		waitFor(() -> rows(tg).size() == 10 && rows(tg).get(0).equals("新发布"));
		// The refresh stores a non-empty "time" preference, which the badge check later sends.
		assertTrue(tg.getSharedPreferences("time", 0).getString("time", "").length() > 0);
	}

	@Test
	public void newJobsBadgeFollowsTheServersCountSinceTheLastVisit() throws Exception {
		// background work runs when the test says, so the badge's state before each answer is known
		PausedExecutorService background = new PausedExecutorService();
		// Without the paused executor, AsyncTasks would run at once and the badge state between
		// answers could not be observed.
		ShadowPausedAsyncTask.overrideExecutor(background);
		job("上海", "1", "100元", "新通告");
		ActivityController<GroupActivity> first = Robolectric.buildActivity(GroupActivity.class).setup();
		View badge = first.get().findViewById(R.id.tg_im);
		// runAll() returns a count, so ">= 0" always holds. It only makes each poll run the queued
		// tasks before the badge is checked.
		waitFor(() -> background.runAll() >= 0 && badge.getVisibility() == View.VISIBLE);

		// Destroying the first activity leaves the "time" preference in place. It is stored
		// URL-encoded, hence the decode before comparing it with what the server received.
		first.pause().stop().destroy();
		String left = URLDecoder.decode(first.get().getSharedPreferences("time", 0).getString("time", ""), "UTF-8");
		GroupActivity second = Robolectric.buildActivity(GroupActivity.class).setup().get();
		View badge2 = second.findViewById(R.id.tg_im);
		// The badge is forced visible, so only the second poll's answer can make it invisible.
		badge2.setVisibility(View.VISIBLE); // as an earlier poll left it
		waitFor(() -> background.runAll() >= 0 && badge2.getVisibility() == View.INVISIBLE);
		boolean sent = false;
		// Any getJobNewsSign request whose times parameter equals the stored time counts. Other
		// requests in the log are ignored.
		for (Map<String, String> r : StubServer.requests()) {
			sent |= "getJobNewsSign".equals(r.get("a")) && left.equals(r.get("times"));
		}
		assertTrue(sent);
	}

	/**
	 * Keys are the server's field names. price_min holds the displayed text with its unit, and
	 * yaoqiu is the text each row shows.
	 */
	private static void job(String city, String type, String price, String text) {
		Map<String, String> job = new HashMap<String, String>();
		job.put("work_address", city);
		job.put("type", type);
		job.put("price_min", price);
		job.put("yaoqiu", text);
		StubServer.addJob(job);
	}

	/**
	 * TypeTg runs as an embedded activity, so it is reached as the context of the first
	 * PullDownView under GroupActivity's decor view that belongs to it.
	 */
	private static TypeTg typeTg(GroupActivity group) {
		for (PullDownView v : views(group.getWindow().getDecorView(), PullDownView.class)) {
			if (v.getContext() instanceof TypeTg) {
				return (TypeTg) v.getContext();
			}
		}
		throw new AssertionError("no job list");
	}

	/** The text of each row the list shows, in order. */
	private static List<String> rows(TypeTg tg) {
		List<String> out = new ArrayList<String>();
		PullDownView pull = (PullDownView) tg.findViewById(R.id.lv);
		ListView list = pull.getListView();
		ListAdapter adapter = list.getAdapter();
		// A hidden PullDownView ends the loop at once, so a hidden list reads as empty. Footer
		// views are subtracted so the "more" footer is not read as a row. Each row view is newly
		// built by the adapter and read from t7.
		for (int i = 0; pull.getVisibility() == View.VISIBLE && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.t7)).getText().toString());
		}
		return out;
	}

	/** Taps the "more" footer under the list. */
	private static void more(TypeTg tg) {
		ListView list = ((PullDownView) tg.findViewById(R.id.lv)).getListView();
		// The footer is the adapter's last position. Clicking a freshly built view of it relies on
		// that view carrying the click handler.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Taps the city label and picks the city in the CityList it opens. */
	private static void pickCity(GroupActivity group, TypeTg tg, String city) {
		tg.findViewById(R.id.ch_bt1).performClick();
		// The CityList is built from the intent GroupActivity recorded, so whatever that intent
		// carries reaches the picker.
		CityList cities = Robolectric.buildActivity(CityList.class, shadowOf(group).getNextStartedActivity()).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (city.equals(list.getItemAtPosition(i))) {
				// Position and id are both i; no row view is passed.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no city " + city);
	}

	/** Drags a thumb of the price bar from one step (0..7) to another. */
	private static void drag(RangeSeekBar<?> bar, int from, int to) {
		// The step arithmetic needs a laid-out width, so the drag waits for layout.
		waitFor(() -> bar.getWidth() > 0);
		// r is taken as a 12dp inset at each end, and the remaining width is split into 7 gaps,
		// giving steps 0 to 7. For example, with width 300 and density 1: r = 12, step = 276 / 7 ≈
		// 39.4, and step 1 sits at x ≈ 51.4.
		float r = 12 * bar.getResources().getDisplayMetrics().density;
		float step = (bar.getWidth() - 2 * r) / 7;
		// Only a down and an up event are sent, at the two step positions, with no move events in
		// between.
		touch(bar, MotionEvent.ACTION_DOWN, r + from * step, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, r + to * step, bar.getHeight() / 2f);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(PullDownView view) {
		// y goes 10, then 50, then 450. The down event lands near the top of the list and the
		// final move and up events sit 400 pixels lower.
		float y = 10;
		touch(view, MotionEvent.ACTION_DOWN, 20, y);
		touch(view, MotionEvent.ACTION_MOVE, 20, y += 40);
		touch(view, MotionEvent.ACTION_MOVE, 20, y + 400);
		touch(view, MotionEvent.ACTION_UP, 20, y + 400);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same; the last argument 0 means no modifier keys.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
