/*
 * Walks through the job-notice screens under Robolectric. Each test seeds StubServer with users,
 * jobs, sign-ups and comments, logs in through logIn when needed, and moves between screens as a
 * user would: tapping a view, then building the activity named in the intent that tap recorded
 * (next()). Results are checked on screen with texts() and row(), and on the server with
 * StubServer.rows() and lastRequest(). The helpers at the end open GroupActivity's pages, fill the
 * Release form through the app's own pickers, and feed a written JPEG back as a picked and cropped
 * picture.
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tools.dialog.WheelView;
import com.ui.quanmeiapp.artistsinfor.ArtistsTgGroup;
import com.ui.quanmeiapp.cityselect.CityList;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.homepage.GalleryUrlActivity;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.mess.AddComments;
import com.ui.quanmeiapp.mess.ReplyComments;
import com.ui.quanmeiapp.mine.ArtistsCenter;
import com.ui.quanmeiapp.mine.InstitutionsCenter;
import com.ui.quanmeiapp.search.SearchPage;
import com.ui.quanmeiapp.settg.MessType;

import cn.sharesdk.onekeyshare.OnekeyShare;

import stubserver.StubServer;

/** The job notices: details, sign-up, comments, share, publish, search. */
public class JobNoticeTest extends AppTestBase {

	/**
	 * Arguments alternate key, value. An odd count fails with an index error at kv[i + 1], and a
	 * repeated key keeps its last value.
	 */
	static Map<String, String> m(String... kv) {
		Map<String, String> r = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		return r;
	}

	/** The row of a list below root that shows the text. */
	static View row(View root, String text) {
		// Only children currently laid out in each ListView are searched, so a row scrolled out of
		// view is not found. It returns the first match, or null, which callers use to mean "not
		// shown yet".
		for (ListView lv : views(root, ListView.class))
			for (int i = 0; i < lv.getChildCount(); i++)
				if (texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
		return null;
	}

	/** The screen that the last tap started, built as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// This consumes the recorded intent, so each started activity can be taken once. The
		// assertion fails when the tap started a different screen.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	/** Opens the job's details by tapping its row on GroupActivity's page 0. */
	static TgMess openJob(String yaoqiu) {
		// A fresh GroupActivity is built on each call, so the list reloads from StubServer's
		// current data.
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		View root = group.getWindow().getDecorView();
		waitFor(() -> row(root, yaoqiu) != null);
		row(root, yaoqiu).performClick();
		return next(group, TgMess.class);
	}

	static final String TEXT = "网剧群演若干名，女性，形象气质佳，有经验者优先。";

	@Test
	public void detailsShowTheJobPosterSignUpsCommentsAndGallery() {
		String poster = StubServer.addUser(m("nickname", "星光传媒", "user_type", "2"));
		String artist = StubServer.addUser(m("nickname", "小美"));
		// The start and end dates are shown as "03-05~03-07", type "1" is shown as 影视类, and the
		// two image paths become two gallery cells.
		String job = StubServer.addJob(m("uid", poster, "yaoqiu", TEXT, "work_address", "上海", "type", "1",
				"price_min", "800元", "setWorkTime", "2026-03-05", "work_date_end", "2026-03-07",
				"image", "static/a.png,static/b.png"));
		StubServer.add("joins", m("job_id", job, "uid", artist));
		StubServer.add("comments", m("job_id", job, "uid", artist, "type", "0", "content", "小美的评论：期待合作"));

		TgMess mess = openJob(TEXT);
		View root = mess.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("小美的评论：期待合作"));
		waitFor(() -> texts(root).contains("星光传媒"));
		// The counts "1" and "(1)" match the one seeded sign-up and the one seeded comment.
		assertTrue(texts(root).containsAll(Arrays.asList(TEXT, "上海", "800元", "影视类", "03-05~03-07", "1", "(1)")));

		mess.findViewById(R.id.v1).performClick();
		Intent home = shadowOf(mess).getNextStartedActivity();
		// The poster's user_type "2" leads to InstitutionsHome, with the poster's id as the "id"
		// extra.
		assertEquals(InstitutionsHome.class.getName(), home.getComponent().getClassName());
		assertEquals(poster, home.getStringExtra("id"));

		GridView gv = (GridView) mess.findViewById(R.id.gv);
		waitFor(() -> gv.getChildCount() == 2);
		// Tapping the second cell opens the gallery at the second of two pictures, shown as "2/2".
		gv.performItemClick(gv.getChildAt(1), 1, 0);
		GalleryUrlActivity gallery = next(mess, GalleryUrlActivity.class);
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.num)).getText().toString());
	}

	@Test
	public void signUpThenCancelFromTheArtistsSignUpList() {
		String poster = StubServer.addUser(m("nickname", "星光传媒", "user_type", "2"));
		String artist = StubServer.addUser(m("phone", "13900000002", "pass", "secret2", "user_type", "1"));
		String job = StubServer.addJob(m("uid", poster, "yaoqiu", TEXT));
		logIn("13900000002", "secret2");

		TgMess mess = openJob(TEXT);
		TextView bm = (TextView) mess.findViewById(R.id.bm_bt);
		// the layout's own text is the same: the details have come once the button has its listener
		waitFor(() -> bm.hasOnClickListeners() && bm.getText().toString().equals("快速报名"));
		bm.performClick();
		// The neutral button is the confirming choice of the sign-up dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> bm.getText().toString().equals("已报名"));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// The sign-up is sent with the logged-in artist's uid, and exactly one joins row exists
		// afterwards.
		assertEquals(artist, StubServer.lastRequest("setWorkJoin").get("uid"));
		assertEquals(1, StubServer.rows("joins").size());

		// the details read isJoin "2" again; the sign-up shows in the artist's list (sg_tg) and is cancelled there
		TgMess again = openJob(TEXT);
		waitFor(() -> ((TextView) again.findViewById(R.id.bm_bt)).getText().toString().equals("已报名"));
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		// In the list on GroupActivity's page 0, a job already signed up for hides its ksbm
		// button.
		waitFor(() -> row(group.getWindow().getDecorView(), TEXT).findViewById(R.id.ksbm).getVisibility() == View.GONE);
		// The ArtistsCenter page is looked up by the id GroupActivity registered it under, which
		// is the string form of an intent for that class.
		Activity center = group.getLocalActivityManager().getActivity(String.valueOf(new Intent(group, ArtistsCenter.class)));
		center.findViewById(R.id.mtg).performClick();
		ArtistsTgGroup signups = next(center, ArtistsTgGroup.class);
		View root = signups.getWindow().getDecorView();
		waitFor(() -> row(root, TEXT) != null);
		// In the sign-up list, ksbm cancels the sign-up. The server's joins then empty, and
		// delBaoMing carries the job id as jid.
		row(root, TEXT).findViewById(R.id.ksbm).performClick();
		waitFor(() -> StubServer.rows("joins").isEmpty());
		assertEquals(job, StubServer.lastRequest("delBaoMing").get("jid"));
		TgMess after = openJob(TEXT);
		final TextView bmAfter = (TextView) after.findViewById(R.id.bm_bt);
		waitFor(() -> bmAfter.hasOnClickListeners() && bmAfter.getText().toString().equals("快速报名"));
	}

	@Test
	public void commentReplyAndReportACommenter() {
		String poster = StubServer.addUser(m("nickname", "星光传媒", "user_type", "2"));
		String other = StubServer.addUser(m("nickname", "阿杰"));
		StubServer.addUser(m("phone", "13900000003", "pass", "secret3", "nickname", "小美"));
		String job = StubServer.addJob(m("uid", poster, "yaoqiu", TEXT));
		String first = StubServer.add("comments", m("job_id", job, "uid", other, "type", "0", "content", "阿杰的评论：几点集合？"));
		logIn("13900000003", "secret3");
		TgMess mess = openJob(TEXT);
		View root = mess.getWindow().getDecorView();

		// ad_pl opens AddComments and fs sends it. The first tap with empty input only shows a
		// toast, and no addJobComment request is made.
		mess.findViewById(R.id.ad_pl).performClick();
		AddComments add = next(mess, AddComments.class);
		add.findViewById(R.id.fs).performClick();
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.lastRequest("addJobComment") == null);
		((EditText) add.findViewById(R.id.ed)).setText("我想报名");
		add.findViewById(R.id.fs).performClick();
		waitFor(() -> StubServer.rows("comments").size() == 2);
		// The app prefixes the sender's nickname to the content, and a plain comment is stored
		// with type "0".
		assertEquals("小美的评论：我想报名", StubServer.rows("comments").get(1).get("content"));
		assertEquals("0", StubServer.rows("comments").get(1).get("type"));

		waitFor(() -> row(root, "阿杰的评论：几点集合？") != null);
		// Tapping a comment opens a popup. Its pl_bt replies and its jb_bt reports.
		row(root, "阿杰的评论：几点集合？").performClick();
		popup().getContentView().findViewById(R.id.pl_bt).performClick();
		ReplyComments reply = next(mess, ReplyComments.class);
		((EditText) reply.findViewById(R.id.ed)).setText("九点");
		reply.findViewById(R.id.fs).performClick();
		waitFor(() -> StubServer.rows("comments").size() == 3);
		Map<String, String> r = StubServer.rows("comments").get(2);
		assertEquals("小美回复阿杰:九点", r.get("content"));
		// A reply is stored as type "1", with bid set to the user replied to and backid set to the
		// id of the comment replied to. Its content starts with "replier 回复 target:".
		assertEquals(Arrays.asList("1", other, first), Arrays.asList(r.get("type"), r.get("bid"), r.get("backid")));

		row(root, "阿杰的评论：几点集合？").performClick();
		popup().getContentView().findViewById(R.id.jb_bt).performClick();
		// Confirming the report adds one reports row whose rid is the commenter reported.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> StubServer.rows("reports").size() == 1);
		assertEquals(other, StubServer.rows("reports").get(0).get("rid"));
		View again = openJob(TEXT).getWindow().getDecorView();
		// Reopening the job shows both new comments and a count of three.
		waitFor(() -> texts(again).containsAll(Arrays.asList("小美的评论：我想报名", "小美回复阿杰:九点", "(3)")));
	}

	@Test
	public void shareAJobAfterLogin() {
		StubServer.addUser(m("phone", "13900000004", "pass", "secret4"));
		StubServer.addJob(m("uid", StubServer.addUser(m("user_type", "2")), "yaoqiu", TEXT));
		TgMess mess = openJob(TEXT);
		// Logged out, the share button starts LoginActivity instead of sharing.
		mess.findViewById(R.id.fx).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(mess).getNextStartedActivity().getComponent().getClassName());
		logIn("13900000004", "secret4");
		// Clearing lastShown makes the next assertions see only this tap's share.
		OnekeyShare.lastShown = null;
		mess.findViewById(R.id.fx).performClick();
		assertEquals("云美通告", OnekeyShare.lastShown.getTitle());
		assertEquals("http://www.appsite.example", OnekeyShare.lastShown.getUrl());
	}

	@Test
	public void anInstitutionPublishesAJobThatThenShowsEverywhere() throws Exception {
		StubServer.addUser(m("phone", "13900000005", "pass", "secret5", "user_type", "2", "nickname", "星光传媒"));
		logIn("13900000005", "secret5");
		Release release = openRelease();
		fill(release, TEXT);
		pickPicture(release, Color.RED);
		// One picked picture gives one thumbnail in lay.
		assertEquals(1, ((ViewGroup) release.findViewById(R.id.lay)).getChildCount());
		release.findViewById(R.id.tj).performClick();
		// A successful submit finishes Release and shows the toast below.
		waitFor(() -> release.isFinishing());
		assertEquals("通告已提交成功！", ShadowToast.getTextOfLatestToast());
		Map<String, String> job = StubServer.rows("jobs").get(0);
		// pickDate chooses March of next year, so the expected dates use the current year plus
		// one: 5 March to 8 March.
		int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertEquals(Arrays.asList("上海", "4", "800元", y + "-03-05", y + "-03-08"), Arrays.asList(job.get("work_address"),
				job.get("type"), job.get("price_min"), StubServer.lastRequest("addJob").get("setWorkTime"),
				StubServer.lastRequest("addJob").get("work_date_end")));
		// The first upload of this screen is stored as 1.jpg under a numeric folder.
		assertTrue(job.get("image").matches("upload/\\d+/1\\.jpg"));

		// the new job in the list (TypeTg), in the search and in the details
		TgMess mess = openJob(TEXT);
		View root = mess.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("星光传媒"));
		// MessType's pm choice is stored as type "4" and shown as 平面类.
		assertTrue(texts(root).containsAll(Arrays.asList("上海", "平面类", "800元", "03-05~03-08")));
		SearchPage search = openSearch();
		search("群演", search);
		waitFor(() -> row(search.getWindow().getDecorView(), TEXT) != null);
	}

	@Test
	public void anArtistIsRefusedThePublishScreen() {
		StubServer.addUser(m("phone", "13900000006", "pass", "secret6", "user_type", "1"));
		logIn("13900000006", "secret6");
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		// sy_hy switches GroupActivity to its SearchActivity page. That page's tg_bt opens
		// FirstActivity, whose fb_bt is the publish button.
		group.findViewById(R.id.sy_hy).performClick();
		Activity discover = group.getLocalActivityManager().getActivity(String.valueOf(new Intent(group, SearchActivity.class)));
		discover.findViewById(R.id.tg_bt).performClick();
		FirstActivity first = next(discover, FirstActivity.class);
		first.findViewById(R.id.fb_bt).performClick();
		assertEquals("只有经纪和机构才能发布", ShadowToast.getTextOfLatestToast());
		// Only a toast results. No activity is started for an artist.
		assertTrue(shadowOf(first).getNextStartedActivity() == null);
	}

	@Test
	public void searchJobsAndUsersWithHistory() {
		String poster = StubServer.addUser(m("nickname", "星光传媒", "user_type", "2"));
		String artist = StubServer.addUser(m("nickname", "小美", "user_type", "1"));
		String job = StubServer.addJob(m("uid", poster, "yaoqiu", TEXT));
		StubServer.addJob(m("uid", poster, "yaoqiu", "商场开业礼仪小姐两名，身高165以上。"));

		SearchPage search = openSearch();
		View root = search.getWindow().getDecorView();
		search("群演", search);
		waitFor(() -> row(root, TEXT) != null);
		// The search sends the query to the server, and only the job whose text contains it is
		// listed.
		assertTrue(row(root, "商场开业礼仪小姐两名，身高165以上。") == null);
		row(root, TEXT).performClick();
		assertEquals(job, shadowOf(search).getNextStartedActivity().getStringExtra("jobid"));

		// yh switches the search to users. The hit for an artist (user_type "1") opens ArtistsHome
		// with that user's id.
		search.findViewById(R.id.yh).performClick();
		search("小美", search);
		waitFor(() -> row(root, "小美") != null);
		ListView lv = (ListView) row(root, "小美").getParent();
		lv.performItemClick(row(root, "小美"), lv.getPositionForView(row(root, "小美")), 0);
		Intent home = shadowOf(search).getNextStartedActivity();
		assertEquals(ArtistsHome.class.getName(), home.getComponent().getClassName());
		assertEquals(artist, home.getStringExtra("id"));
		// a name with a space reaches the server whole
		StubServer.addUser(m("nickname", "Mei Li", "user_type", "1"));
		// The hit appearing shows the whole name, space included, was matched.
		search("Mei Li", search);
		waitFor(() -> row(root, "Mei Li") != null);

		// the next visit lists the job search history (mls.db); a tap searches again
		search.finish();
		SearchPage again = openSearch();
		View root2 = again.getWindow().getDecorView();
		ListView history = (ListView) again.findViewById(R.id.lv);
		assertEquals(View.VISIBLE, again.findViewById(R.id.record).getVisibility());
		View h = row(history, "群演");
		history.performItemClick(h, history.getPositionForView(h), 0);
		waitFor(() -> row(root2, TEXT) != null);
	}

	@Test
	public void searchResultsCanBeSignedUpForAndChattedFrom() {
		String poster = StubServer.addUser(m("nickname", "星光传媒", "user_type", "2"));
		StubServer.addUser(m("phone", "13900000007", "pass", "secret7", "user_type", "1"));
		StubServer.addJob(m("uid", poster, "yaoqiu", TEXT));
		logIn("13900000007", "secret7");
		SearchPage search = openSearch();
		View root = search.getWindow().getDecorView();
		search("群演", search);
		waitFor(() -> row(root, TEXT) != null);

		// Each search result row carries its own sign-up (ksbm) and chat (xx) buttons.
		row(root, TEXT).findViewById(R.id.ksbm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> StubServer.rows("joins").size() == 1);
		row(root, TEXT).findViewById(R.id.xx).performClick();
		Intent chat = shadowOf(search).getNextStartedActivity();
		// The chat intent carries the poster's id and user type.
		assertEquals(Arrays.asList(poster, "2"), Arrays.asList(chat.getStringExtra("user_id"), chat.getStringExtra("user_type")));
	}

	@Test
	public void releasePicturesStayInOrderAndADeleteRemovesThatPicture() throws Exception {
		StubServer.addUser(m("phone", "13900000008", "pass", "secret8", "user_type", "2"));
		logIn("13900000008", "secret8");
		Release release = openRelease();
		fill(release, TEXT);
		ViewGroup lay = (ViewGroup) release.findViewById(R.id.lay);
		// Red, green and blue are uploaded as 1, 2 and 3. With three thumbnails, im, the
		// add-picture view, is gone.
		for (int c : new int[] { Color.RED, Color.GREEN, Color.BLUE }) pickPicture(release, c);
		assertEquals(View.GONE, release.findViewById(R.id.im).getVisibility());
		// Deleting picture 1, adding black as 4 and deleting picture 2 leaves 3 and 4. Submit
		// keeps them in on-screen order, as the pattern below checks.
		delete(lay.getChildAt(0));
		pickPicture(release, Color.BLACK);
		delete(lay.getChildAt(0));
		release.findViewById(R.id.tj).performClick();
		waitFor(() -> release.isFinishing());
		assertTrue(StubServer.rows("jobs").get(0).get("image").matches("upload/\\d+/3\\.jpg,upload/\\d+/4\\.jpg"));
	}

	static void delete(View thumbnail) {
		thumbnail.performClick();
		// The positive button confirms the delete. Idling the main looper lets the removal run
		// before the next step reads lay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens SearchPage from GroupActivity's page 1 (SearchActivity). */
	static SearchPage openSearch() {
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		group.findViewById(R.id.sy_hy).performClick();
		Activity discover = group.getLocalActivityManager().getActivity(String.valueOf(new Intent(group, SearchActivity.class)));
		// Tapping the search field on the discover page starts SearchPage.
		discover.findViewById(R.id.et).performClick();
		return next(discover, SearchPage.class);
	}

	static void search(String text, SearchPage page) {
		EditText et = (EditText) page.findViewById(R.id.et);
		et.setText(text);
		// Sending IME_ACTION_SEARCH to the field starts the search as the keyboard's search key
		// would.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Opens Release from the institution centre (GroupActivity page 3). */
	static Release openRelease() {
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		// The institution centre is looked up by the same intent-string id, without switching
		// pages.
		Activity center = group.getLocalActivityManager().getActivity(String.valueOf(new Intent(group, InstitutionsCenter.class)));
		center.findViewById(R.id.fb).performClick();
		return next(center, Release.class);
	}

	/** City (CityList), type (MessType), price, dates and text, each through the app's own picker. */
	static void fill(Release release, String text) {
		release.findViewById(R.id.ct).performClick();
		Intent ask = shadowOf(release).getNextStartedActivity();
		ActivityController<CityList> picker = Robolectric.buildActivity(CityList.class, ask);
		// The calling activity is set before setup, so CityList finds it was started for a result.
		// Its result intent is then handed back to Release with receiveResult.
		shadowOf(picker.get()).setCallingActivity(release.getComponentName()); // started for result
		CityList cities = picker.setup().get();
		ListView lv = (ListView) cities.findViewById(R.id.city_list);
		View shanghai = row(lv, "上海");
		lv.performItemClick(shanghai, lv.getPositionForView(shanghai), 0);
		shadowOf(release).receiveResult(ask, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

		release.findViewById(R.id.wk).performClick();
		ask = shadowOf(release).getNextStartedActivity();
		MessType types = Robolectric.buildActivity(MessType.class, ask).setup().get();
		// pm is the type choice that the publish test reads back as "4".
		types.findViewById(R.id.pm).performClick();
		shadowOf(release).receiveResult(ask, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

		release.findViewById(R.id.wm).performClick();
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		// The price is typed as a bare number. The publish test shows it stored as "800元".
		views(price.getWindow().getDecorView(), EditText.class).get(0).setText("800");
		price.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pickDate(release, R.id.wt, 5);
		pickDate(release, R.id.wdt, 8);
		((EditText) release.findViewById(R.id.xq)).setText(text);
	}

	/** Picks day d of March next year on the date wheels. */
	static void pickDate(Release release, int row, int d) {
		release.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<WheelView> wheels = views(dialog.getWindow().getDecorView(), WheelView.class);
		// Index 1 on the first wheel is next year, as the publish test's dates confirm. Index 2 is
		// March, and index d - 1 is day d.
		wheels.get(0).setCurrentItem(1);
		wheels.get(1).setCurrentItem(2);
		wheels.get(2).setCurrentItem(d - 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Picks a picture from the gallery as SelectPicPopupWindow offers it; the crop writes it to the given output. */
	static void pickPicture(Release release, int color) throws Exception {
		// The images upload count taken before the pick lets the wait below recognise this
		// picture's upload.
		int uploads = count("images");
		release.findViewById(R.id.im).performClick();
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(release).getNextStartedActivity();
		assertEquals("android.intent.action.PICK", pick.getAction());
		// The pick intent names an output file. Writing a 40×60 JPEG there and returning RESULT_OK
		// stands in for what the gallery crop would leave.
		File out = new File(((Uri) pick.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream o = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
		shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// The pick is done once one more images request has reached the server and the latest
		// dialog has closed.
		waitFor(() -> count("images") == uploads + 1 && !ShadowDialog.getLatestDialog().isShowing());
	}

	static int count(String action) {
		int n = 0;
		// Every request in StubServer's log with a matching "a" parameter is counted.
		for (Map<String, String> r : StubServer.requests()) if (action.equals(r.get("a"))) n++;
		return n;
	}

	static PopupWindow popup() {
		// This is the popup most recently shown in the application, which is the one a preceding
		// tap opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
