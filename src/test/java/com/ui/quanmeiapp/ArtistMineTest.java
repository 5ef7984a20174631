/*
 * Drives an artist's mine tab under Robolectric against StubServer. center() adds an artist row,
 * logs in through the app, clicks the tab and returns the embedded ArtistsCenter, and each test
 * clicks through from there. A screen started by a click is found as the host's next started
 * intent and built from it with open; openFor also marks it as started for a result. answer then
 * hands the finished screen's result code and intent back to the host, as Android would. pickPhoto
 * stands in for the gallery by writing a real JPEG where the picker's output extra points. Checks
 * read StubServer rows and requests and the texts of views, while waitFor idles the main looper
 * until background calls finish.
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import ImageManager.ImageFileCache;

import com.mibelia.UrlCacheMap;
import com.tools.dialog.WheelView;
import com.ui.quanmeiapp.artistsinfor.ArMessEdit;
import com.ui.quanmeiapp.artistsinfor.ArtistsTgGroup;
import com.ui.quanmeiapp.artistsinfor.MyCenterSet;
import com.ui.quanmeiapp.artistsinfor.MyWorkSet;
import com.ui.quanmeiapp.artistsinfor.TsTgGroup;
import com.ui.quanmeiapp.artistsinfor.WorkSet;
import com.ui.quanmeiapp.artistsinfor.PicEditor;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.institutioninfor.WriteExper;
import com.ui.quanmeiapp.mess.AddComments;
import com.ui.quanmeiapp.mess.EvalOne;
import com.ui.quanmeiapp.mess.ReceiveEvaluation;
import com.ui.quanmeiapp.mine.GoodEva;
import com.ui.quanmeiapp.mine.ArtistsCenter;
import com.ui.quanmeiapp.mine.ArtistsMess;
import com.ui.quanmeiapp.mine.Certification;
import com.ui.quanmeiapp.mine.MyQm;
import com.ui.quanmeiapp.mine.MyQmFirst;
import com.ui.quanmeiapp.mine.MyQmSecond;
import com.ui.quanmeiapp.mine.MyQmThird;
import com.ui.quanmeiapp.mine.MyQmTrading;

import stubserver.StubServer;

/** Mine for artists: from GroupActivity page 3 after an artist logs in. */
public class ArtistMineTest extends AppTestBase {

	/**
	 * Pairs the arguments as key, value, key, value; an odd count throws on the last key, and no
	 * arguments give an empty map, which center() relies on.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Id of the artist center() added, used by tests to read that row back from the server.
	 */
	private String me;

	/** Adds and logs in an artist, opens the mine tab and gives its page, ArtistsCenter. */
	private ArtistsCenter center(String... extra) {
		// Defaults make a type "1" artist; putAll afterwards lets a test's extras override any of
		// them.
		Map<String, String> u = map("phone", "13900000020", "pass", "secret1", "user_type", "1", "nickname", "林小美");
		u.putAll(map(extra));
		me = StubServer.addUser(u);
		// The group is built before logIn, so pausing and resuming it re-runs its resume code with
		// the session now set.
		ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).setup();
		logIn("13900000020", "secret1");
		c.pause().resume();
		c.get().findViewById(R.id.mwd).performClick();
		// The mine tab's page is the current child of the LocalActivityManager; the cast fails if
		// the tab shows another screen.
		final ArtistsCenter center = (ArtistsCenter) c.get().getLocalActivityManager().getCurrentActivity();
		// The nickname only appears after the center has loaded the profile from the server.
		waitFor(() -> texts(center.getWindow().getDecorView()).contains("林小美"));
		return center;
	}

	private static Intent next(Activity a) {
		// Uses the activity's own queue of started intents, so each call consumes one start of
		// that screen; null when it started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Builds the screen an intent names, as Android would start it. */
	private static Activity open(Intent i) throws Exception {
		// Same as openFor without a caller, for screens not started for a result.
		return openFor(null, i);
	}

	/** Builds the screen a host started for a result (host null: started plainly). */
	private static Activity openFor(Activity host, Intent i) throws Exception {
		// asSubclass throws if the intent names a class that is not an Activity.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		if (host != null) {
			// Set before setup so getCallingActivity already answers during onCreate, as for a
			// real startActivityForResult.
			shadowOf(c.get()).setCallingActivity(host.getComponentName());
		}
		return c.setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** How many requests the server had for an action. */
	private static long count(String action) {
		// Counts recorded requests whose "a" parameter equals action, so repeated uploads of one
		// photo show up as more than one.
		return StubServer.requests().stream().filter(r -> action.equals(r.get("a"))).count();
	}

	/** Clicks a row that opens an editor for a result, types the text, saves and hands the result back. */
	private static void edit(Activity host, int row, String text) throws Exception {
		host.findViewById(row).performClick();
		Intent ask = next(host);
		// The editor is opened as a screen started for a result by host, then fh saves and
		// finishes it.
		Activity ed = openFor(host, ask);
		((EditText) ed.findViewById(R.id.ed)).setText(text);
		ed.findViewById(R.id.fh).performClick();
		answer(host, ask, ed);
	}

	/** Presses a button of the dialog on screen. */
	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling runs the work the button's handler posted, so callers can check its effects at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result a finished screen set back to the screen that asked for it. */
	private static void answer(Activity host, Intent ask, Activity done) {
		// Fails here if the screen never finished, instead of delivering an empty result.
		assertTrue(done.isFinishing());
		shadowOf(host).receiveResult(ask, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Picks a picture in the popup menu: writes a JPEG where the picker was told to and answers it. */
	private static void pickPhoto(Activity a) throws Exception {
		// Idling first lets the popup the preceding click posted actually show.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = next(a);
		// The picker intent carries a file Uri under "output"; the app reads the picture from that
		// path, so the JPEG must be written there.
		File out = new File(((Uri) pick.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		// A real 300 by 300 JPEG, so decoding and uploading work as with a camera picture.
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
		// An empty result intent suffices because the picture is already at the output path.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void centreShowsHeaderBadgesAndChangesTheAvatar() throws Exception {
		// With n2 "1" and n8 "2", tg_n must show 1 and pl_n 2, while pj_n stays invisible since
		// n11 is unset.
		ArtistsCenter center = center("n2", "1", "n8", "2");
		final TextView tg = (TextView) center.findViewById(R.id.tg_n);
		waitFor(() -> tg.getVisibility() == View.VISIBLE && "1".equals(tg.getText().toString()));
		assertEquals("2", ((TextView) center.findViewById(R.id.pl_n)).getText().toString());
		assertEquals(View.INVISIBLE, center.findViewById(R.id.pj_n).getVisibility());

		// v1 opens the photo popup; the upload succeeds once the server stores a middle_avatar
		// under "upload/".
		center.findViewById(R.id.v1).performClick();
		pickPhoto(center);
		waitFor(() -> StubServer.user(me).get("middle_avatar").startsWith("upload/"));
	}

	/** In the graphics mode of the start, where decodeFile closes its stream through a file descriptor. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageSavedOnlyInTheFileCacheComesBack() {
		// The URL is never served, so the only source of the bitmap is the file cache written on
		// the next line.
		String url = "http://www.site.example/never-served.png";
		new ImageFileCache().saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), url);
		// A non-null result proves UrlCacheMap reads the file cache before any download.
		assertNotNull(new UrlCacheMap().CacheMap(url, RuntimeEnvironment.getApplication()));
	}

	@Test
	public void ownProfileChangesCoverAndEditsEveryField() throws Exception {
		// sign and hits give the profile screen values to show on load.
		ArtistsCenter center = center("sign", "爱唱歌", "hits", "7");
		center.findViewById(R.id.zl).performClick();
		final ArtistsMess mess = (ArtistsMess) open(next(center));
		final View root = mess.getWindow().getDecorView();
		// rl_rq shows the hits value "7" once the profile has loaded.
		waitFor(() -> texts(root).contains("爱唱歌") && "7".equals(text(mess, R.id.rl_rq)));

		// h_bg changes the cover; the server stores it in the file field.
		mess.findViewById(R.id.h_bg).performClick();
		pickPhoto(mess);
		waitFor(() -> StubServer.user(me).get("file").startsWith("upload/"));

		mess.findViewById(R.id.bj).performClick();
		ArMessEdit ed = (ArMessEdit) open(next(mess));
		// The height row reads just "cm" before any value is set.
		waitFor(() -> "cm".equals(text(ed, R.id.heit)));
		// Each edit opens an editor for a result, types and saves, and the value comes back into
		// ArMessEdit.
		edit(ed, R.id.my_name, "林美美");
		edit(ed, R.id.jian, "爱跳舞");
		edit(ed, R.id.he, "172");
		edit(ed, R.id.tz, "50");
		edit(ed, R.id.bir, "1995-06-01");
		ed.findViewById(R.id.mph).performClick();
		// The mph row opens a dialog of three wheels; indices 36, 10 and 38 must read as 86-60-88
		// in my_ph.
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.wl1)).setCurrentItem(36);
		((WheelView) wheels.findViewById(R.id.wl2)).setCurrentItem(10);
		((WheelView) wheels.findViewById(R.id.wl3)).setCurrentItem(38);
		wheels.findViewById(R.id.wc_bt).performClick();
		assertEquals("86-60-88", text(ed, R.id.my_ph));
		// wc sends everything in one updateUserInfo request; the nickname change is awaited as the
		// sign it arrived.
		ed.findViewById(R.id.wc).performClick();
		waitFor(() -> "林美美".equals(StubServer.user(me).get("nickname")));
		Map<String, String> u = StubServer.user(me);
		// sent without the units that the rows show
		assertEquals("172/50", StubServer.lastRequest("updateUserInfo").get("height") + "/" + StubServer.lastRequest("updateUserInfo").get("weight"));
		// One joined string checks all seven stored fields in a single assertion.
		assertEquals("爱跳舞|172|50|1995-06-01|86|60|88", u.get("sign") + "|" + u.get("height") + "|" + u.get("weight") + "|"
				+ u.get("birthday") + "|" + u.get("chest") + "|" + u.get("waist") + "|" + u.get("buttocks"));

		// Reopening the editor shows the stored values with their units added again.
		mess.findViewById(R.id.bj).performClick();
		final ArMessEdit again = (ArMessEdit) open(next(mess));
		waitFor(() -> "172cm".equals(text(again, R.id.heit)));
		assertEquals("50kg", text(again, R.id.tzg));
	}

	@Test
	public void albumAddsAPhotoThatShowsInTheGrid() throws Exception {
		ArtistsCenter center = center();
		center.findViewById(R.id.zl).performClick();
		ArtistsMess mess = (ArtistsMess) open(next(center));
		// zp_bt switches the profile to its photo part before bj opens PicEditor.
		mess.findViewById(R.id.zp_bt).performClick();
		mess.findViewById(R.id.bj).performClick();
		PicEditor album = (PicEditor) open(next(mess));
		final GridView grid = (GridView) album.findViewById(R.id.lv);
		// The grid starts with one cell, the one that adds a photo.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// getView builds that cell fresh; clicking it opens the photo popup.
		grid.getAdapter().getView(0, null, grid).performClick();
		pickPhoto(album);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(1, StubServer.rows("photos").size());
		// One photo row and one upload request must result from one pick.
		assertEquals(1, count("images")); // the photo is uploaded once
		// The profile screen's own grid then shows the photo too.
		final GridView shown = views(mess.findViewById(R.id.zl_vp), GridView.class).get(0);
		waitFor(() -> shown.getAdapter().getCount() == 1);
	}

	@Test
	public void writesAPostWithPicturesThatShowsInOwnPosts() throws Exception {
		ArtistsCenter center = center();
		center.findViewById(R.id.zl).performClick();
		// The controller is kept to re-run the profile's lifecycle after posting.
		ActivityController<ArtistsMess> mc = Robolectric.buildActivity(ArtistsMess.class, next(center)).setup();
		ArtistsMess mess = mc.get();
		mess.findViewById(R.id.jl_bt).performClick();
		// After jl_bt the bj button reads as the post button.
		assertEquals("发布", text(mess, R.id.bj));
		mess.findViewById(R.id.bj).performClick();
		final WriteExper w = (WriteExper) open(next(mess));
		((EditText) w.findViewById(R.id.ed)).setText("今天拍了一组写真");
		// Two pictures are added, waiting each time for the upload dialog to close before the
		// next.
		for (int i = 0; i < 2; i++) {
			w.findViewById(R.id.im).performClick();
			pickPhoto(w);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// deleting the first thumbnail drops the first upload (upload/<day>/1.jpg), not the second
		((ViewGroup) w.findViewById(R.id.lay)).getChildAt(1).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		w.findViewById(R.id.fs).performClick();
		waitFor(() -> w.isFinishing());
		Map<String, String> post = StubServer.rows("posts").get(0);
		assertEquals("今天拍了一组写真", post.get("content"));
		// The stored images must be just the second upload's path.
		assertTrue(post.get("images"), post.get("images").matches("upload/\\d+/2\\.jpg"));

		// Stopping and restarting the profile reloads its posts, where the new one must appear.
		mc.pause().stop().restart().resume();
		final View root = mess.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("今天拍了一组写真"));
	}

	@Test
	public void myJobsCancelChatCommentAndEvaluate() throws Exception {
		ArtistsCenter center = center();
		String boss = StubServer.addUser(map("nickname", "星光传媒", "user_type", "2"));
		String j1 = StubServer.addJob(map("uid", boss, "yaoqiu", "平面模特一名", "work_address", "上海"));
		String j2 = StubServer.addJob(map("uid", boss, "yaoqiu", "MV女主角", "work_address", "北京"));
		// Joins with state "0" and "1" put one job in each of the two lists of ArtistsTgGroup.
		StubServer.add("joins", map("job_id", j1, "uid", me, "state", "0"));
		StubServer.add("joins", map("job_id", j2, "uid", me, "state", "1"));
		center.findViewById(R.id.mtg).performClick();
		ArtistsTgGroup g = (ArtistsTgGroup) open(next(center));
		final View root = g.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("平面模特一名"));
		View row = row(root);
		// xx opens a chat with the poster's user id.
		row.findViewById(R.id.xx).performClick();
		Intent chat = next(g);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(boss, chat.getStringExtra("user_id"));
		// In the first list ksbm cancels the join, leaving one joins row.
		row.findViewById(R.id.ksbm).performClick();
		waitFor(() -> StubServer.rows("joins").size() == 1);

		// ls switches to the second list, where the state "1" job shows.
		g.findViewById(R.id.ls).performClick();
		waitFor(() -> texts(root).contains("MV女主角"));
		row = row(root);
		row.findViewById(R.id.xx).performClick();
		assertEquals(boss, next(g).getStringExtra("user_id"));
		// Here ksbm opens EvalOne with poster and job ids, and pl opens AddComments for the job.
		row.findViewById(R.id.ksbm).performClick();
		Intent eval = next(g);
		assertEquals(EvalOne.class.getName(), eval.getComponent().getClassName());
		assertEquals(boss + "/" + j2, eval.getStringExtra("juid") + "/" + eval.getStringExtra("jobid"));
		row.findViewById(R.id.pl).performClick();
		Intent comment = next(g);
		assertEquals(AddComments.class.getName(), comment.getComponent().getClassName());
		assertEquals(j2, comment.getStringExtra("jobid"));
	}

	/** The first row of the list on screen, as its adapter makes it. */
	private static View row(View root) {
		// Takes the first ListView found depth-first under root; getView builds row 0 fresh, so
		// clicks reach the adapter's listeners.
		ListView list = views(root, ListView.class).get(0);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void evaluatesTheJobPosterWhoSeesItInGoodEva() throws Exception {
		// n11 "1" makes the pj_n badge visible.
		ArtistsCenter center = center("n11", "1");
		String boss = StubServer.addUser(map("nickname", "星光传媒", "user_type", "2"));
		String job = StubServer.addJob(map("uid", boss, "yaoqiu", "平面模特一名", "work_address", "上海"));
		StubServer.add("joins", map("job_id", job, "uid", me, "state", "1"));
		final TextView pj = (TextView) center.findViewById(R.id.pj_n);
		waitFor(() -> pj.getVisibility() == View.VISIBLE);
		// Clicking pj hides the badge at once and the server then clears n11.
		center.findViewById(R.id.pj).performClick();
		assertEquals(View.INVISIBLE, pj.getVisibility());
		waitFor(() -> StubServer.user(me).get("n11") == null);
		ReceiveEvaluation list = (ReceiveEvaluation) open(next(center));
		final View root = list.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("星光传媒"));
		row(root).findViewById(R.id.qpj).performClick();
		final EvalOne eval = (EvalOne) open(next(list));
		((CheckBox) eval.findViewById(R.id.c3)).setChecked(true);
		eval.findViewById(R.id.qpj).performClick();
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(eval.findViewById(R.id.qpj).isEnabled());
		((EditText) eval.findViewById(R.id.ed)).setText("合作愉快，准时结算");
		eval.findViewById(R.id.qpj).performClick();
		waitFor(() -> StubServer.rows("evals").size() == 1);
		Map<String, String> e = StubServer.rows("evals").get(0);
		// Checking c3 is stored as chengdu "3", with the artist as uid and the poster as juid.
		assertEquals(me + ">" + boss + " " + job + " 3", e.get("uid") + ">" + e.get("juid") + " " + e.get("jobid") + " " + e.get("chengdu"));

		// the poster's GoodEva, with the extras their profile's hp row gives (HomeFile)
		Intent good = new Intent(list, GoodEva.class).putExtra("uid", boss).putExtra("url", "http://www.site.example/static/w_tx.png").putExtra("rz", "0");
		final View goodRoot = open(good).getWindow().getDecorView();
		waitFor(() -> texts(goodRoot).contains("合作愉快，准时结算"));
	}

	@Test
	public void workSettingsAreSavedAndLeadToTheSuitableJobs() throws Exception {
		final ArtistsCenter center = center();
		center.findViewById(R.id.wt).performClick();
		ActivityController<MyWorkSet> c = Robolectric.buildActivity(MyWorkSet.class, next(center)).setup();
		final MyWorkSet ws = c.get();
		// The work settings load with the default city before any change.
		waitFor(() -> "上海".equals(text(ws, R.id.tv)));
		ws.findViewById(R.id.ct).performClick();
		Intent ask = next(ws);
		Activity picker = openFor(ws, ask);
		ListView cities = (ListView) picker.findViewById(R.id.city_list);
		int at = 0;
		// Finds the list position of the wanted city before clicking it.
		while (!"北京".equals(cities.getItemAtPosition(at))) {
			at++;
		}
		cities.performItemClick(null, at, at);
		// The picked city is handed back as the picker's result.
		answer(ws, ask, picker);
		ws.findViewById(R.id.ys).performClick();
		((SeekBar) ws.findViewById(R.id.rootview)).setProgress(2);
		((CheckBox) ws.findViewById(R.id.ts)).setChecked(false);
		// Stopping the screen saves the settings; ys checked, progress 2 and ts unchecked are
		// stored as works "1", price "1000,1500" and yuyue "1".
		c.pause().stop();
		waitFor(() -> "1".equals(StubServer.user(me).get("ws_yuyue")));
		Map<String, String> u = StubServer.user(me);
		assertEquals("北京 1 1000,1500", u.get("ws_city") + " " + u.get("ws_works") + " " + u.get("ws_price"));

		center.findViewById(R.id.wt).performClick();
		ActivityController<MyWorkSet> ac = Robolectric.buildActivity(MyWorkSet.class, next(center)).setup();
		final MyWorkSet again = ac.get();
		waitFor(() -> "北京".equals(text(again, R.id.tv)));
		// Reopening shows the saved progress and switch.
		assertEquals(2, ((SeekBar) again.findViewById(R.id.rootview)).getProgress());
		assertFalse(((CheckBox) again.findViewById(R.id.ts)).isChecked());
		// leaving again, with only the loaded values, keeps the saved type and city
		StubServer.clearRequests();
		ac.pause().stop();
		waitFor(() -> StubServer.lastRequest("edit_set_works") != null);
		// A save that changed nothing sends no work_city, yet the server keeps city and type.
		assertFalse(StubServer.lastRequest("edit_set_works").containsKey("work_city"));
		assertEquals("北京 1", StubServer.user(me).get("ws_city") + " " + StubServer.user(me).get("ws_works"));
		// bd opens phone binding; codes row 0 is the only SMS sent in this test.
		again.findViewById(R.id.bd).performClick();
		Activity bound = open(next(again));
		((EditText) bound.findViewById(R.id.ph)).setText("13900000099");
		bound.findViewById(R.id.bt).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) bound.findViewById(R.id.yz)).setText(StubServer.rows("codes").get(0).get("code"));
		bound.findViewById(R.id.wc).performClick();
		waitFor(() -> "13900000099".equals(StubServer.user(me).get("phoneinfo")));

		String boss = StubServer.addUser(map("nickname", "星光传媒", "user_type", "2"));
		// Two jobs that differ only in city, from a poster the artist follows.
		StubServer.addJob(map("uid", boss, "type", "1", "price_min", "1200元", "work_address", "北京", "yaoqiu", "北京网剧群演"));
		StubServer.addJob(map("uid", boss, "type", "1", "price_min", "1200元", "work_address", "上海", "yaoqiu", "上海网剧群演"));
		StubServer.add("follows", map("uid", me, "fid", boss));
		center.findViewById(R.id.tgt).performClick();
		// The start follows a background step, so it is peeked at without consuming it first.
		waitFor(() -> shadowOf(center).peekNextStartedActivity() != null);
		TsTgGroup tg = (TsTgGroup) open(next(center));
		final View root = tg.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("北京网剧群演"));
		// Only the job in the saved city shows at first; ls shows the other.
		assertFalse(texts(root).contains("上海网剧群演"));
		tg.findViewById(R.id.ls).performClick();
		waitFor(() -> texts(root).contains("上海网剧群演"));
	}

	@Test
	public void certificationSendsAPhotoAndShowsTheNextStep() throws Exception {
		ArtistsCenter center = center();
		center.findViewById(R.id.rz).performClick();
		Certification rz = (Certification) open(next(center));
		final ImageView im1 = (ImageView) rz.findViewById(R.id.im1), im2 = (ImageView) rz.findViewById(R.id.im2);
		// Before any upload im1 shows rz_jxx.
		waitFor(() -> im1.getDrawable() != null && shadowOf(im1.getDrawable()).getCreatedFromResId() == R.drawable.rz_jxx);
		rz.findViewById(R.id.tx).performClick();
		Intent pick = next(rz);
		// The photo is written in the cache dir and returned as the result's data Uri, as a
		// gallery would.
		File photo = new File(rz.getCacheDir(), "id.jpg");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(rz).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// After the upload im2 shows rz_jxx, and the server marks is_tg and stores the image path.
		waitFor(() -> im2.getDrawable() != null && shadowOf(im2.getDrawable()).getCreatedFromResId() == R.drawable.rz_jxx);
		assertEquals("1", StubServer.user(me).get("is_tg"));
		assertTrue(StubServer.user(me).get("rz_image").startsWith("upload/"));
	}

	@Test
	public void walletShowsTheBalanceSetsTheAccountAndListsRecords() throws Exception {
		// money "120.50" must show as "120.50元" on both wallet screens.
		ArtistsCenter center = center("money", "120.50");
		center.findViewById(R.id.qm).performClick();
		MyQm qm = (MyQm) open(next(center));
		final View qmRoot = qm.getWindow().getDecorView();
		waitFor(() -> texts(qmRoot).contains("120.50元"));
		qm.findViewById(R.id.tq).performClick();
		MyQmFirst first = (MyQmFirst) open(next(qm));
		first.findViewById(R.id.tx).performClick();
		// The controller is kept so pausing and resuming reloads the saved account.
		ActivityController<MyQmSecond> c = Robolectric.buildActivity(MyQmSecond.class, next(first)).setup();
		final View root = c.get().getWindow().getDecorView();
		waitFor(() -> texts(root).contains("120.50元"));
		c.get().findViewById(R.id.zfb).performClick();
		MyQmThird third = (MyQmThird) open(next(c.get()));
		((EditText) third.findViewById(R.id.zh)).setText("lin@example.com");
		// t1 saves the typed account as one pays row.
		third.findViewById(R.id.t1).performClick();
		waitFor(() -> StubServer.rows("pays").size() == 1);
		c.pause().resume();
		waitFor(() -> texts(root).contains("lin@example.com"));

		qm.findViewById(R.id.jy).performClick();
		final View trading = open(next(qm)).getWindow().getDecorView();
		// The trading screen lists that account with a zero amount.
		waitFor(() -> texts(trading).contains("支付账号：lin@example.com  0.00元"));
		qm.findViewById(R.id.jl).performClick();
		assertEquals(MyQmTrading.class.getName(), next(qm).getComponent().getClassName());
	}

	@Test
	public void settingsAboutHelpFeedbackCacheAndVersion() throws Exception {
		// A seed file with a newer version name makes the settings offer an update.
		File seed = File.createTempFile("version", ".txt");
		Files.write(seed.toPath(), "version name=1.1".getBytes(StandardCharsets.UTF_8));
		StubServer.loadSeed(seed);
		ArtistsCenter center = center();
		center.findViewById(R.id.st).performClick();
		MyCenterSet set = (MyCenterSet) open(next(center));
		final TextView version = (TextView) set.findViewById(R.id.tv);
		waitFor(() -> "发现新版本1.1".equals(version.getText().toString()));
		set.findViewById(R.id.jc).performClick();
		// Confirming the update starts a view of the download address.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://www.app-server.example/static/quanmei.apk", next(set).getDataString());

		set.findViewById(R.id.gqm).performClick();
		Activity about = open(next(set));
		about.findViewById(R.id.wb).performClick();
		assertEquals(Intent.ACTION_VIEW, next(about).getAction());
		set.findViewById(R.id.bz).performClick();
		// The help screen must show some text.
		assertTrue(((TextView) open(next(set)).findViewById(R.id.nr)).getText().length() > 0);

		set.findViewById(R.id.fk).performClick();
		Activity fk = open(next(set));
		((EditText) fk.findViewById(R.id.ed)).setText("希望增加夜间模式");
		fk.findViewById(R.id.fs).performClick();
		// Feedback is sent only after the dialog's positive button.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> StubServer.rows("feedback").size() == 1 && "希望增加夜间模式".equals(StubServer.rows("feedback").get(0).get("content")));

		File cached = new File(set.getCacheDir(), "old.tmp");
		assertTrue(cached.createNewFile());
		set.findViewById(R.id.qk).performClick();
		// The neutral button clears the cache dir, removing the file just made.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(cached.exists());
	}

	/** WorkSet (vip) reads the type "0" MyWorkSet may save and an open upper price, and sends only what is set. */
	@Test
	public void workSetLoadsAllTypesAndNoUpperPriceAndSavesOnlyWhatIsSet() throws Exception {
		// vip "1" makes wt open WorkSet; works "0" and price "500,0" test the all-types and open
		// upper price cases.
		ArtistsCenter center = center("vip", "1", "ws_works", "0", "ws_price", "500,0", "ws_yuyue", "1");
		center.findViewById(R.id.wt).performClick();
		WorkSet ws = (WorkSet) open(next(center));
		// Waits for the loading dialog to close before reading the boxes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Type "0" leaves every type box unchecked.
		for (int id : new int[] { R.id.ys, R.id.yy, R.id.zy, R.id.pm, R.id.hd, R.id.qt, R.id.ts }) {
			assertFalse(((CheckBox) ws.findViewById(id)).isChecked());
		}
		ws.findViewById(R.id.ct).performClick();
		Intent ask = next(ws);
		Activity picker = openFor(ws, ask);
		ListView cities = (ListView) picker.findViewById(R.id.city_list);
		// WorkSet's picker takes a checked row confirmed with wc rather than a row click.
		cities.setItemChecked(cities.getCount() - 1, true);
		picker.findViewById(R.id.wc).performClick();
		answer(ws, ask, picker);
		String city = text(ws, R.id.tv);
		assertEquals(cities.getItemAtPosition(cities.getCount() - 1), city);
		ws.findViewById(R.id.fh).performClick();
		waitFor(() -> StubServer.lastRequest("edit_set_works") != null);
		Map<String, String> r = StubServer.lastRequest("edit_set_works");
		// The loaded price is sent back unchanged with the new city.
		assertEquals("500,0 " + city, r.get("price") + " " + r.get("work_city"));
		// Unset types and yuyue are left out, and the server keeps its values for them.
		assertFalse(r.containsKey("zhiyes") || r.containsKey("yuyue"));
		assertEquals("0 1", StubServer.user(me).get("ws_works") + " " + StubServer.user(me).get("ws_yuyue"));
	}
}
