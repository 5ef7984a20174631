/*
 * Robolectric tests that walk the app's discovery screens against a StubServer seeded with users,
 * jobs and other rows. Each test seeds data, taps a view on page 1 of GroupActivity, then takes
 * the next started Intent and builds that screen with setup(), so each step runs through the
 * Android lifecycle. Assertions read both the views and StubServer's stored rows and last
 * requests. Robolectric's getNextStartedActivity removes the Intent it returns, so every started()
 * or next() call uses up one start. Those calls must therefore follow the order in which the
 * screens were started.
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.quanmeiapp.chat.HistoryTg;
import com.ui.quanmeiapp.chat.TalkInfor;
import com.ui.quanmeiapp.frienditem.AddFriend;
import com.ui.quanmeiapp.frienditem.AddFriendMain;
import com.ui.quanmeiapp.frienditem.AllAttention;
import com.ui.quanmeiapp.frienditem.AllFans;
import com.ui.quanmeiapp.frienditem.AllFriend;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.mine.ArtistsCenter;
import com.ui.quanmeiapp.mine.ArtistsMess;
import com.ui.quanmeiapp.mine.GoodEva;
import com.ui.quanmeiapp.view.LazyScrollView;
import com.ui.quanmeiapp.view.MyGridview;
import com.ui.quanmeiapp.view.ScrollOverListView;

import stubserver.StubServer;

/** page 1 and what it leads to, homes, follow, fans and follows, find people, evaluations, posts. */
public class DiscoverTest extends AppTestBase {

	/**
	 * Pairs the arguments as key, value, key, value; map("sex", "2", "sort", "3") gives {sex=2,
	 * sort=3}. A repeated key keeps its last value, and an odd count throws on the last key.
	 */
	static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Returns the id StubServer gives the new user; tests compare it with the "id" or "uid" extras
	 * of started Intents.
	 */
	static String user(String... kv) {
		return StubServer.addUser(map(kv));
	}

	/**
	 * Gives null when nothing has been started since the last call.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen the last click started, built as Android would. */
	static <T extends Activity> T next(Class<T> type) {
		Intent it = started();
		// The class is checked before building, so a wrong screen fails here rather than deep
		// inside setup().
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static void waitText(Activity a, String text) {
		// Matches any text under the whole decor view, so it also finds text inside headers and
		// list rows.
		waitFor(() -> texts(root(a)).contains(text));
	}

	/** Taps one entry of GroupActivity page 1 (SearchActivity). */
	static void page1(GroupActivity group, int entry) {
		// Switches the group to page 1 first, so that the SearchActivity child exists before
		// child() looks it up.
		group.findViewById(R.id.sy_hy).performClick();
		child(group, SearchActivity.class).findViewById(entry).performClick();
	}

	static GroupActivity group() {
		return Robolectric.buildActivity(GroupActivity.class).setup().get();
	}

	/** Taps the list row that shows the text. */
	static void tapRow(Activity a, String text) {
		// Lists fill after a server reply, so the row must be present before the attached children
		// are scanned.
		waitText(a, text);
		for (ListView lv : views(root(a), ListView.class)) {
			// Only rows attached to the ListView are searched, so a row scrolled out of view is
			// not found.
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (texts(lv.getChildAt(i)).contains(text)) {
					// getPositionForView gives the adapter position, headers included, which is
					// what the item click listener receives.
					lv.performItemClick(lv.getChildAt(i), lv.getPositionForView(lv.getChildAt(i)), 0);
					return;
				}
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens an artist's home from the hot artists list on page 1. */
	static ArtistsHome artistHome(GroupActivity group, String name) {
		// Uses up the ArtistsItemActivity start, then the ArtistsHome start, in that order.
		page1(group, R.id.yr_bt);
		tapRow(next(ArtistsItemActivity.class), name);
		ArtistsHome home = next(ArtistsHome.class);
		waitText(home, name);
		return home;
	}

	/** Logs the user in on a new GroupActivity and gives it. */
	static ActivityController<GroupActivity> loggedIn(String phone) {
		ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).setup();
		// The login happens after setup; pausing and resuming runs onResume again with the login
		// already stored.
		logIn(phone, "secret1");
		c.pause().resume();
		return c;
	}

	/** The logged-in artist's own profile, from the mine tab. */
	static ArtistsMess myProfile(GroupActivity group) {
		group.findViewById(R.id.mwd).performClick();
		// The cast holds only when the logged-in user's mine tab hosts an ArtistsCenter.
		ArtistsCenter center = (ArtistsCenter) group.getLocalActivityManager().getCurrentActivity();
		center.findViewById(R.id.zl).performClick();
		return next(ArtistsMess.class);
	}

	/** The child screen a host started for that class. */
	static Activity child(ActivityGroup host, Class<?> type) {
		// LocalActivityManager keys children by id, so the lookup finds a child only when the host
		// registered it under the string form of an Intent for that class.
		return host.getLocalActivityManager().getActivity(String.valueOf(new Intent(host, type)));
	}

	/** The rows of the screen's pull-down list (its footer not counted). */
	static int rows(Activity a) {
		// getCount counts headers and footers, so only the footer is taken off; 10 loaded rows
		// plus the "more" footer give 11 - 1 = 10.
		ListView lv = views(root(a), ScrollOverListView.class).get(0);
		return lv.getCount() - lv.getFooterViewsCount();
	}

	/** Scrolls a list to its end and taps the "more" footer. */
	static void loadMore(Activity a) {
		ListView lv = views(root(a), ScrollOverListView.class).get(0);
		// With 10 rows and a footer, the count is 11 and the selection lands on 9, the last data
		// row, which brings the footer into view.
		lv.setSelection(lv.getCount() - 2);
		waitFor(() -> texts(lv).contains("查看更多"));
		// Clicks every TextView that carries the footer label, not only the first one.
		for (TextView t : views(lv, TextView.class)) {
			if (t.getText().toString().equals("查看更多")) {
				t.performClick();
			}
		}
	}

	@Test
	public void hotArtistsWithFilterAndTheWaterfallFromPage1() {
		for (int i = 1; i <= 30; i++) {
			// Among 30 artists only Art3 and Art4 have sex 2. With hits = i % 4, Art3 gets 3 and
			// Art4 gets 0, so the sort from high to low puts Art3 first.
			user("nickname", "Art" + i, "sex", i == 3 || i == 4 ? "2" : "1", "hits", String.valueOf(i % 4));
		}
		// user_type 2 marks an institution, which must not show in the hot artists list.
		user("nickname", "StarAgency", "user_type", "2");
		GroupActivity group = group();
		page1(group, R.id.yr_bt);
		ArtistsItemActivity hot = next(ArtistsItemActivity.class);
		waitText(hot, "Art1");
		assertFalse(texts(root(hot)).contains("StarAgency"));
		hot.findViewById(R.id.sx_bt).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.by).performClick();
		filter.findViewById(R.id.gd).performClick();
		filter.findViewById(R.id.wc_bt).performClick();
		// The sex filter leaves exactly the two women.
		waitFor(() -> rows(hot) == 2);
		assertEquals("2", StubServer.lastRequest("hotUserList").get("sex"));
		assertEquals("3", StubServer.lastRequest("hotUserList").get("sort"));
		// 从高到低: the most visited first
		assertTrue(texts(root(hot)).indexOf("Art3") < texts(root(hot)).indexOf("Art4"));
		tapRow(hot, "Art3");
		// Expects ids numbered in insertion order, so Art3, the third user added, has id "3".
		assertEquals("3", started().getStringExtra("id"));

		page1(group, R.id.pbl);
		ArtistsMapActivity map = next(ArtistsMapActivity.class);
		LinearLayout columns = (LinearLayout) map.findViewById(R.id.waterfall_container);
		// The waterfall's first load shows 28 of the 30 artists, one image each.
		waitFor(() -> views(columns, ImageView.class).size() == 28);
		LazyScrollView scroll = (LazyScrollView) map.findViewById(R.id.waterfall_scroll);
		drag(scroll, 100000);
		// Dragging past the bottom loads the last 2.
		waitFor(() -> views(columns, ImageView.class).size() == 30);
		views(columns, ImageView.class).get(7).performClick();
		assertEquals("29", started().getStringExtra("id"));
		// pulling down at the top shows page 1 once
		drag(scroll, 0);
		// The pull at the top must ask for page 1 and reset the columns to one page of 28 images.
		waitFor(() -> "1".equals(StubServer.lastRequest("hotUserList").get("p")) && views(columns, ImageView.class).size() == 28);
	}

	/** Scrolls the waterfall to y and drags it on past there (up at the end, down at the top). */
	private static void drag(LazyScrollView scroll, int y) {
		scroll.scrollTo(0, y);
		long t = SystemClock.uptimeMillis();
		// At the top the finger moves down from 100 to 300 (a pull down); otherwise it moves up
		// from 300 to 100, pushing past the end.
		int from = y == 0 ? 100 : 300, to = 400 - from;
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, to, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
		// Runs the main looper for two seconds so that delayed handlers posted by the scroll view
		// get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void firstActivityPageFromPage1() {
		String inst = user("nickname", "StarAgency", "user_type", "2");
		StubServer.addJob(map("uid", inst, "yaoqiu", "Need ten models", "work_address", "上海"));
		GroupActivity group = group();
		page1(group, R.id.tg_bt);
		FirstActivity first = next(FirstActivity.class);
		waitText(first, "Need ten models");
		// jg_bt switches the page to its institutions list, which shows the job's owner.
		first.findViewById(R.id.jg_bt).performClick();
		waitText(first, "StarAgency");
	}

	@Test
	public void artistHomeHeaderCountersTabsAndButtons() {
		String b = user("nickname", "BellaSing", "sign", "Loves singing", "quanmeiid", "77001");
		String fan = user("nickname", "Fan");
		String job = StubServer.addJob(map("uid", fan));
		// chengdu is the star grade of an evaluation; this single row makes the header's
		// evaluation count 1.
		StubServer.add("evals", map("uid", fan, "juid", b, "jobid", job, "chengdu", "3"));
		StubServer.add("photos", map("uid", b, "big_file", "static/p1.png"));
		StubServer.add("photos", map("uid", b, "big_file", "static/p2.png"));
		StubServer.add("posts", map("uid", b, "content", "My first show", "images", ""));
		ArtistsHome home = artistHome(group(), "BellaSing");
		waitText(home, "77001");
		assertTrue(texts(root(home)).contains("Loves singing"));
		// Opening the home counts one visit; the popularity counter and the stored hits both read
		// 1.
		waitFor(() -> ((TextView) home.findViewById(R.id.rl_rq)).getText().toString().equals("1"));
		assertEquals("1", ((TextView) home.findViewById(R.id.rl_hp)).getText().toString());
		assertEquals("1", StubServer.user(b).get("hits"));

		home.findViewById(R.id.zp_bt).performClick();
		waitFor(() -> views(root(home), MyGridview.class).get(0).getAdapter().getCount() == 2);
		// The two tabs swap the body between the photo grid and the posts list.
		home.findViewById(R.id.jl_bt).performClick();
		waitText(home, "My first show");
		home.findViewById(R.id.hp).performClick();
		assertEquals(b, started().getStringExtra("uid"));
		// No one is logged in here, so this button leads to LoginActivity.
		home.findViewById(R.id.lt).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void institutionHomeInforPastJobsAndPosts() {
		String inst = user("nickname", "StarAgency", "user_type", "2", "sign", "We cast films");
		String job = StubServer.addJob(map("uid", inst, "type", "1", "work_address", "杭州西湖"));
		StubServer.add("posts", map("uid", inst, "content", "Casting day photos", "images", ""));
		GroupActivity group = group();
		page1(group, R.id.jg_bt);
		tapRow(next(InstitutionsActivity.class), "StarAgency");
		InstitutionsHome home = next(InstitutionsHome.class);
		waitText(home, "We cast films");
		home.findViewById(R.id.zp_bt).performClick();
		tapRow(home, "杭州西湖");
		assertEquals(job, started().getStringExtra("jobid"));
		home.findViewById(R.id.jl_bt).performClick();
		waitText(home, "Casting day photos");
	}

	@Test
	public void followAndUnfollowChangeTheButtonAndTheCounts() {
		user("phone", "13900000031", "pass", "secret1", "nickname", "Me");
		String b = user("nickname", "BellaSing");
		ActivityController<GroupActivity> c = loggedIn("13900000031");
		ArtistsHome home = artistHome(c.get(), "BellaSing");
		ImageView icon = (ImageView) home.findViewById(R.id.im);
		// The follow icon's resource tells the state: hm_gzan before following, hm_ygzan after.
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.hm_gzan);
		home.findViewById(R.id.gz).performClick();
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.hm_ygzan);
		assertEquals(1, StubServer.rows("follows").size());

		ArtistsMess mine = myProfile(c.get());
		// The follower's own profile counts the new follow.
		waitFor(() -> ((TextView) mine.findViewById(R.id.rl_gz)).getText().toString().equals("1"));

		// A second tap unfollows, which removes the row and sends the same user as fid.
		home.findViewById(R.id.gz).performClick();
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.hm_gzan);
		assertTrue(StubServer.rows("follows").isEmpty());
		assertEquals(b, StubServer.lastRequest("addOrEdits").get("fid"));
	}

	@Test
	public void fansFriendsAndFollowsFromTheProfileRows() {
		String me = user("phone", "13900000032", "pass", "secret1", "nickname", "Me");
		String fan = user("nickname", "OnlyFan");
		String friend = user("nickname", "BestFriend");
		String star = user("nickname", "StarAgency", "user_type", "2");
		StubServer.add("follows", map("uid", fan, "fid", me));
		StubServer.add("follows", map("uid", me, "fid", friend));
		StubServer.add("follows", map("uid", friend, "fid", me));
		StubServer.add("follows", map("uid", me, "fid", star));
		ArtistsMess mine = myProfile(loggedIn("13900000032").get());
		mine.findViewById(R.id.gz).performClick();
		// started() uses up the gz start, so the next() below gets the FriendGroup started by fs.
		assertEquals(FriendGroup.class.getName(), started().getComponent().getClassName());
		mine.findViewById(R.id.fs).performClick();
		FriendGroup people = next(FriendGroup.class);
		Activity fans = child(people, AllFans.class);
		waitText(fans, "BestFriend");
		assertTrue(texts(root(fans)).contains("OnlyFan"));
		assertFalse(texts(root(fans)).contains("StarAgency"));
		people.findViewById(R.id.hy_bt).performClick();
		Activity friends = child(people, AllFriend.class);
		waitText(friends, "BestFriend");
		// Friends are only those whose follow goes both ways.
		assertFalse(texts(root(friends)).contains("OnlyFan"));
		people.findViewById(R.id.gz_bt).performClick();
		Activity follows = child(people, AllAttention.class);
		waitText(follows, "BestFriend");
		// A followed institution opens InstitutionsHome, not an artist home.
		tapRow(follows, "StarAgency");
		assertEquals(InstitutionsHome.class.getName(), started().getComponent().getClassName());
		people.findViewById(R.id.add).performClick();
		assertEquals(AddFriend.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void findPeopleRecommendedAndSearchWithHistory() {
		// The recommended list on AddFriendMain includes hot users of both kinds, and each kind
		// opens its own home.
		String hot = user("nickname", "HotOne", "hits", "50");
		String inst = user("nickname", "StarAgency", "user_type", "2", "hits", "40");
		String bob = user("nickname", "Bob");
		GroupActivity group = group();
		page1(group, R.id.hy_bt);
		AddFriendMain main = next(AddFriendMain.class);
		tapRow(main, "StarAgency");
		Intent home = started();
		assertEquals(InstitutionsHome.class.getName(), home.getComponent().getClassName());
		assertEquals(inst, home.getStringExtra("id"));
		tapRow(main, "HotOne");
		assertEquals(hot, started().getStringExtra("id"));

		main.findViewById(R.id.ss).performClick();
		AddFriend search = next(AddFriend.class);
		EditText et = (EditText) search.findViewById(R.id.et);
		et.setText("Bob");
		// The search runs from the keyboard's search action, not from a button.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(search) == 1);
		tapRow(search, "Bob");
		Intent artist = started();
		assertEquals(ArtistsHome.class.getName(), artist.getComponent().getClassName());
		assertEquals(bob, artist.getStringExtra("id"));

		main.findViewById(R.id.ss).performClick();
		AddFriend again = next(AddFriend.class);
		// Cleared so that lastRequest can only show the search that the history row starts.
		StubServer.clearRequests();
		// The earlier search left "Bob" as a history row, and tapping it searches again.
		tapRow(again, "Bob");
		waitFor(() -> rows(again) == 1);
		assertEquals("Bob", StubServer.lastRequest("searchU").get("name"));
		// a typed search after a one-page result pages again, from page 1
		for (int i = 1; i <= 10; i++) {
			user("nickname", "Bobby" + i);
		}
		EditText field = (EditText) again.findViewById(R.id.et);
		field.setText("Bob");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Bob plus ten Bobbys make 11 matches: the first page holds 10 and "more" loads the 11th.
		waitFor(() -> rows(again) == 10);
		loadMore(again);
		waitFor(() -> rows(again) == 11);
	}

	@Test
	public void evaluationsReceivedWithTheStarFilter() {
		String b = user("nickname", "BellaSing");
		String boss = user("nickname", "Boss", "user_type", "2");
		String job = StubServer.addJob(map("uid", boss, "type", "1"));
		// Each pair is {chengdu, content}. With the ten "Good" rows the totals are 14 in all, 12
		// with 3 stars, 1 with 2 and 1 with 1, which gives the tab counts below.
		String[][] evals = { { "3", "Great work" }, { "3", "Very professional" }, { "2", "Okay" }, { "1", "Late twice" } };
		for (String[] e : evals) {
			StubServer.add("evals", map("uid", boss, "juid", b, "jobid", job, "chengdu", e[0], "content", e[1]));
		}
		for (int i = 1; i <= 10; i++) {
			StubServer.add("evals", map("uid", boss, "juid", b, "jobid", job, "chengdu", "3", "content", "Good " + i));
		}
		ArtistsHome home = artistHome(group(), "BellaSing");
		home.findViewById(R.id.hp).performClick();
		GoodEva eva = next(GoodEva.class);
		// The first page holds 10 of the 14.
		waitFor(() -> rows(eva) == 10);
		int[] tabs = { R.id.t1, R.id.t2, R.id.t3, R.id.t4 };
		String[] counts = { "14", "12", "1", "1" };
		for (int i = 0; i < 4; i++) {
			assertEquals(counts[i], ((TextView) eva.findViewById(tabs[i])).getText().toString());
		}
		loadMore(eva);
		waitFor(() -> rows(eva) == 14);
		// a tab after "more" asks for its first page; the next tab with two pages pages again
		eva.findViewById(R.id.ly4).performClick();
		// The 1-star tab shows its single row instead of adding to the 14 already loaded.
		waitFor(() -> rows(eva) == 1 && texts(root(eva)).contains("Late twice"));
		eva.findViewById(R.id.ly2).performClick();
		// The 3-star tab starts again at its first page of 10, and "more" adds its last 2.
		waitFor(() -> rows(eva) == 10);
		loadMore(eva);
		waitFor(() -> rows(eva) == 12);
		// the tapped tab's own label lights up
		for (TextView t : views(eva.findViewById(R.id.ly2), TextView.class)) {
			// Every TextView inside the tapped tab must carry this color.
			assertEquals(0xffe0385a, t.getCurrentTextColor());
		}
	}

	@Test
	public void postedJobsFromTheChatPartnersPage() {
		String inst = user("nickname", "StarAgency", "user_type", "2");
		String ann = user("nickname", "Ann");
		// Only this job has images; the two comma-separated paths should give two grid cells.
		String pics = StubServer.addJob(map("uid", inst, "yaoqiu", "With pictures", "image", "static/a.png,static/b.png"));
		String none = StubServer.addJob(map("uid", inst, "yaoqiu", "No one yet"));
		StubServer.add("joins", map("job_id", pics, "uid", ann));
		// The extras describe the chat partner, an institution (type "2"), whose posted jobs the
		// tg button lists.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), TalkInfor.class).putExtra("user_id", inst)
				.putExtra("type", "2").putExtra("name", "StarAgency").putExtra("to", "13900000001@quanmei")
				.putExtra("url", "http://www.app-host.example/static/w_tx.png");
		TalkInfor talk = Robolectric.buildActivity(TalkInfor.class, it).setup().get();
		talk.findViewById(R.id.tg).performClick();
		HistoryTg posts = next(HistoryTg.class);
		waitText(posts, "With pictures");
		assertTrue(texts(root(posts)).contains("No one yet"));
		int pictures = 0;
		for (MyGridview g : views(root(posts), MyGridview.class)) {
			// Hidden grids are skipped, so the job without images adds nothing to the count.
			pictures += g.getVisibility() == View.VISIBLE ? g.getAdapter().getCount() : 0;
		}
		assertEquals(2, pictures);
		tapRow(posts, "No one yet");
		assertEquals(none, started().getStringExtra("jobid"));
	}

	@Test
	public void faultsListsKeepTheirRowsPastTheLastPageAndInstitutionSortCodes() {
		// 29 artists make one full page of 28 plus a second page of 1.
		for (int i = 1; i <= 29; i++) {
			user("nickname", "Art" + i);
		}
		for (int i = 1; i <= 11; i++) {
			user("nickname", "Org" + i, "user_type", "2");
		}
		GroupActivity group = group();
		page1(group, R.id.yr_bt);
		ArtistsItemActivity hot = next(ArtistsItemActivity.class);
		waitFor(() -> rows(hot) == 28);
		loadMore(hot);
		waitFor(() -> rows(hot) == 29);
		loadMore(hot);
		// Asking for the empty page 3 must hide the loading view ll and keep the list with its 29
		// rows.
		waitFor(() -> "3".equals(StubServer.lastRequest("hotUserList").get("p")) && hot.findViewById(R.id.ll).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, hot.findViewById(R.id.lv).getVisibility());
		assertEquals(29, rows(hot));

		page1(group, R.id.jg_bt);
		InstitutionsActivity orgs = next(InstitutionsActivity.class);
		waitFor(() -> rows(orgs) == 10);
		// Each pair is {filter button, sort code sent}: mr sends 0 and gd sends 3. Each loop waits
		// for its own request before the next filter.
		for (int[] tap : new int[][] { { R.id.mr, 0 }, { R.id.gd, 3 } }) {
			orgs.findViewById(R.id.sx_bt).performClick();
			Dialog filter = ShadowDialog.getLatestDialog();
			filter.findViewById(tap[0]).performClick();
			filter.findViewById(R.id.wc_bt).performClick();
			waitFor(() -> String.valueOf(tap[1]).equals(StubServer.lastRequest("JGUserList").get("sort"))
					&& orgs.findViewById(R.id.ll).getVisibility() == View.GONE);
		}
		// 11 institutions make a page of 10 plus a page of 1; the third request again keeps the
		// list lvt and its rows.
		loadMore(orgs);
		waitFor(() -> rows(orgs) == 11);
		loadMore(orgs);
		waitFor(() -> "3".equals(StubServer.lastRequest("JGUserList").get("p")) && orgs.findViewById(R.id.ll).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, orgs.findViewById(R.id.lvt).getVisibility());
		assertEquals(11, rows(orgs));
	}
}
