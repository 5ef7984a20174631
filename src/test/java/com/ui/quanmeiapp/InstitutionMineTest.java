/*
 * Robolectric tests of an institution's mine area. data() seeds StubServer and stores the new ids
 * in fields, and center() logs in through GroupActivity and returns the mine page. From there each
 * test walks from screen to screen with open(), which takes the Intent the last click started,
 * checks its class and builds that screen. Outcomes are read from the views, from StubServer's
 * rows and last requests, and from request counts in calls() that show when a screen reloads.
 * data() must run before center(), because the login uses the phone number that data() stores.
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tools.StringUtil;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.institutioninfor.InMessEditor;
import com.ui.quanmeiapp.institutioninfor.InstitutionTgGroup;
import com.ui.quanmeiapp.institutioninfor.MyCooperation;
import com.ui.quanmeiapp.institutioninfor.SelectCoop;
import com.ui.quanmeiapp.mess.EvalOne;
import com.ui.quanmeiapp.mess.MyEvaluation;
import com.ui.quanmeiapp.mess.Singnuper;
import com.ui.quanmeiapp.mine.GoodEva;
import com.ui.quanmeiapp.mine.InstitutionsCenter;
import com.ui.quanmeiapp.mine.InstitutionsMess;
import com.ui.quanmeiapp.mine.WriteName;
import com.ui.quanmeiapp.view.MyGridview;
import com.ui.quanmeiapp.view.PullDownView;

import stubserver.StubServer;

/** Mine for institutions, each from GroupActivity page 3 after an institution logs in. */
public class InstitutionMineTest extends AppTestBase {

	/**
	 * Ids returned by StubServer in data(); the assertions compare server rows and Intent extras
	 * against them.
	 */
	private String inst, artist, job, join;

	/**
	 * Pairs key, value arguments in order; a repeated key keeps its last value.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** An institution with a running job and an artist who signed up for it (join state 0 or 1). */
	private void data(String joinState, String... instExtra) {
		Map<String, String> u = map("phone", "13900000010", "pass", "secret1", "user_type", "2", "nickname", "星光传媒",
				"sign", "专业经纪");
		// Extra pairs are added on top of the base institution and can replace its keys; data("0",
		// "n3", "2", "n8", "1") adds n3=2 and n8=1.
		u.putAll(map(instExtra));
		inst = StubServer.addUser(u);
		artist = StubServer.addUser(map("phone", "13900000020", "nickname", "小雨", "sign", "100%敬业", "sex", "2"));
		// The job's dates keep it a current job; the tests below use a second job with earlier
		// dates to reach the history list.
		job = StubServer.addJob(map("uid", inst, "yaoqiu", "网剧群演", "work_address", "静安片场", "setWorkTime", "today",
				"work_date_end", "today+5"));
		// State "0" leaves the artist as a pending applicant, and "1" makes the artist a partner
		// who can be evaluated.
		join = StubServer.add("joins", map("job_id", job, "uid", artist, "state", joinState));
	}

	/** Logs the institution in, opens the mine tab and gives its page. */
	private InstitutionsCenter center() {
		ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).setup();
		logIn("13900000010", "secret1");
		c.pause().resume();
		c.get().findViewById(R.id.mwd).performClick();
		// Page 3 is the mine tab, and it holds an InstitutionsCenter only for an institution
		// login.
		assertEquals(3, GroupActivity.ym_tag);
		final InstitutionsCenter center = (InstitutionsCenter) c.get().getLocalActivityManager().getCurrentActivity();
		// Waits for the institution's name so that the header has loaded before the test taps it.
		waitFor(() -> texts(center.getWindow().getDecorView()).contains("星光传媒"));
		return center;
	}

	/** The next screen a click started, checked by class, then started as Android would. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Uses up the start it reads, so the order of open() and next() calls must follow the
		// order of the clicks.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static void show(final Activity a, final String text) {
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	/** Taps "pick from album" in the picture menu and answers with a picture at the crop's output file. */
	private static void pickPicture(Activity a, String file) throws Exception {
		// Reads the screen's menuWindow field, so the click that opens the picture menu must come
		// first.
		PopupWindow menu = ReflectionHelpers.getField(a, "menuWindow");
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = next(a);
		// The file goes under external storage at "/qm_iamge" plus the given name, and it must
		// exist before the result arrives.
		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/qm_iamge" + file);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(140, 140, BufferedImage.TYPE_INT_RGB), "png", f);
		// The result carries an empty Intent, so the picture can come only from the file written
		// above.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void centreShowsHeaderAndBadgesChangesAvatarAndOpensItsRows() throws Exception {
		data("0", "n3", "2", "n8", "1");
		InstitutionsCenter center = center();
		final TextView tg = (TextView) center.findViewById(R.id.tg_n);
		// The n3=2 from data() shows as the job badge; the n8=1 below shows as the comment badge.
		waitFor(() -> tg.getVisibility() == View.VISIBLE && "2".equals(tg.getText().toString()));
		assertEquals("1", ((TextView) center.findViewById(R.id.pl_n)).getText().toString());
		assertEquals(View.INVISIBLE, center.findViewById(R.id.pj_n).getVisibility());

		center.findViewById(R.id.mtg).performClick();
		assertEquals(InstitutionTgGroup.class.getName(), next(center).getComponent().getClassName());
		// Opening the job list hides the badge at once and then clears n3 on the server.
		assertEquals(View.INVISIBLE, tg.getVisibility());
		waitFor(() -> StubServer.user(inst).get("n3") == null);
		center.findViewById(R.id.fb).performClick();
		assertEquals(Release.class.getName(), next(center).getComponent().getClassName());
		center.findViewById(R.id.hz).performClick();
		assertEquals(MyCooperation.class.getName(), next(center).getComponent().getClassName());

		center.findViewById(R.id.v1).performClick();
		pickPicture(center, "/ic_tx.jpg");
		// An uploaded avatar is stored with an "upload/" path.
		waitFor(() -> StubServer.user(inst).get("middle_avatar").startsWith("upload/"));
	}

	@Test
	public void ownProfileShowsTabsChangesCoverAndSavesEdits() throws Exception {
		data("0");
		StubServer.add("follows", map("uid", artist, "fid", inst));
		StubServer.add("posts", map("uid", inst, "content", "年会活动回顾", "images", ""));
		InstitutionsCenter center = center();
		center.findViewById(R.id.zl).performClick();
		InstitutionsMess mess = open(center, InstitutionsMess.class);
		show(mess, "专业经纪");
		// The shown number is 10000 plus the numeric id, so id "1" shows as 10001.
		show(mess, String.valueOf(10000 + Integer.parseInt(inst)));
		// The single follow from the artist gives one fan.
		assertEquals("1", ((TextView) mess.findViewById(R.id.rl_fs)).getText().toString());
		mess.findViewById(R.id.zp_bt).performClick();
		show(mess, "静安片场");
		mess.findViewById(R.id.jl_bt).performClick();
		show(mess, "年会活动回顾");
		mess.findViewById(R.id.zl_bt).performClick();
		show(mess, "专业经纪");

		mess.findViewById(R.id.h_bg).performClick();
		pickPicture(mess, "/in_tx.jpg");
		// The cover picture is saved in the user's "file" field, not in the avatar field.
		waitFor(() -> StubServer.user(inst).get("file").startsWith("upload/"));

		mess.findViewById(R.id.bj).performClick();
		InMessEditor editor = open(mess, InMessEditor.class);
		final TextView name = (TextView) editor.findViewById(R.id.my_n);
		waitFor(() -> "星光传媒".equals(name.getText().toString()));
		editor.findViewById(R.id.my_name).performClick();
		// Peeked rather than popped, so the request Intent is kept for receiveResult while open()
		// still gets the start.
		Intent ask = shadowOf(editor).peekNextStartedActivityForResult().intent;
		WriteName write = open(editor, WriteName.class);
		((EditText) write.findViewById(R.id.ed)).setText("星光娱乐");
		write.findViewById(R.id.fh).performClick();
		assertTrue(write.isFinishing());
		// The result is handed back by hand, with the code and Intent that WriteName set when it
		// finished.
		shadowOf(editor).receiveResult(ask, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		assertEquals("星光娱乐", name.getText().toString());
		editor.findViewById(R.id.wc).performClick();
		assertTrue(editor.isFinishing());
		// the saved name comes back from the server into the profile tab
		show(mess, "星光娱乐");
		assertEquals("星光娱乐", StubServer.user(inst).get("nickname"));
		// Fields that were not edited keep their old values after the save.
		assertEquals("专业经纪", StubServer.user(inst).get("sign"));
	}

	@Test
	public void ownJobsAndApplicantsConfirmCallChatAndHome() {
		data("0");
		// The earlier dates put this job in the history list, away from the current jobs.
		StubServer.addJob(map("uid", inst, "yaoqiu", "往期平面拍摄", "setWorkTime", "today-9", "work_date_end", "today-3"));
		InstitutionsCenter center = center();
		center.findViewById(R.id.mtg).performClick();
		InstitutionTgGroup group = open(center, InstitutionTgGroup.class);
		show(group, "网剧群演");
		assertTrue(!texts(group.getWindow().getDecorView()).contains("往期平面拍摄"));
		// Tapping the first job in the grid starts Singnuper; it is opened before the history tap,
		// so the starts are taken in click order.
		views(group.getWindow().getDecorView(), MyGridview.class).get(0).performItemClick(null, 0, 0);
		Singnuper sign = open(group, Singnuper.class);
		group.findViewById(R.id.ls).performClick();
		show(group, "往期平面拍摄");
		// History is asked for with the institution's own id.
		assertEquals(inst, StubServer.lastRequest("getHistory").get("id"));

		show(sign, "小雨");
		show(sign, "100%敬业");
		sign.findViewById(R.id.dh).performClick();
		Intent dial = next(sign);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000020", dial.getDataString());
		sign.findViewById(R.id.xx).performClick();
		Intent chat = next(sign);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat target is the applicant's phone number turned into a jid.
		assertEquals(StringUtil.getJidByName("13900000020"), chat.getStringExtra("to"));
		sign.findViewById(R.id.v1).performClick();
		Intent home = next(sign);
		assertEquals(ArtistsHome.class.getName(), home.getComponent().getClassName());
		assertEquals(artist, home.getStringExtra("id"));

		sign.findViewById(R.id.hz).performClick();
		// Confirming the applicant moves the join from state 0 to 1 and sends the join's id.
		waitFor(() -> "1".equals(StubServer.rows("joins").get(0).get("state")));
		assertEquals(join, StubServer.lastRequest("jobsJoinerOk").get("id"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's neutral button closes the applicant screen and starts the evaluation list.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> sign.isFinishing());
		assertEquals(MyEvaluation.class.getName(), next(sign).getComponent().getClassName());
	}

	@Test
	public void evaluateACooperatingArtistWhoThenSeesIt() {
		// A confirmed join puts the artist on the list of partners to evaluate.
		data("1");
		InstitutionsCenter center = center();
		center.findViewById(R.id.pj).performClick();
		MyEvaluation list = open(center, MyEvaluation.class);
		show(list, "小雨");
		list.findViewById(R.id.qpj).performClick();
		// Choosing to evaluate closes the list and starts EvalOne for that artist.
		assertTrue(list.isFinishing());
		EvalOne eval = open(list, EvalOne.class);
		assertEquals(artist, eval.getIntent().getStringExtra("juid"));
		((CheckBox) eval.findViewById(R.id.c3)).setChecked(true);
		((EditText) eval.findViewById(R.id.ed)).setText("合作愉快");
		eval.findViewById(R.id.qpj).performClick();
		waitFor(() -> StubServer.rows("evals").size() == 1);
		Map<String, String> e = StubServer.rows("evals").get(0);
		// The evaluation links institution, artist and job, and carries 3 stars.
		assertEquals(inst + "/" + artist + "/" + job + "/3", e.get("uid") + "/" + e.get("juid") + "/" + e.get("jobid") + "/" + e.get("chengdu"));

		// the evaluation shows in the artist's evaluations, reached through the artist's home page
		center.findViewById(R.id.hz).performClick();
		MyCooperation coop = open(center, MyCooperation.class);
		show(coop, "小雨");
		((PullDownView) coop.findViewById(R.id.lv)).getListView().performItemClick(null, 0, 0);
		ArtistsHome home = open(coop, ArtistsHome.class);
		final View hp = home.findViewById(R.id.hp);
		// The evaluations button gets its listener only after the home has loaded, so clicking
		// earlier would start nothing.
		waitFor(() -> hp.hasOnClickListeners());
		hp.performClick();
		show(open(home, GoodEva.class), "合作愉快");
	}

	@Test
	public void cooperationsListThePartnersAndTheirJobs() {
		data("1");
		InstitutionsCenter center = center();
		center.findViewById(R.id.hz).performClick();
		MyCooperation coop = open(center, MyCooperation.class);
		show(coop, "小雨");
		show(coop, "100%敬业");
		coop.findViewById(R.id.hz).performClick();
		SelectCoop jobs = open(coop, SelectCoop.class);
		assertEquals(artist, jobs.getIntent().getStringExtra("uid"));
		show(jobs, "网剧群演");
	}

	/** Drags the list down past the refresh height and lets go, as a finger would. */
	private static void pull(PullDownView v) {
		long t = SystemClock.uptimeMillis();
		// Moves of 50 px and then 440 px, 20 ms apart, drag 490 px in all before the finger lifts.
		float[] ys = { 10, 60, 500, 500 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 10, ys[i], 0));
		}
	}

	private static int calls(String action) {
		int n = 0;
		// Counts every logged request whose "a" value is that action, not only the last request.
		for (Map<String, String> r : StubServer.requests()) {
			n += action.equals(r.get("a")) ? 1 : 0;
		}
		return n;
	}

	private static void refreshKeeps(Activity a, String action, String text) {
		// Taken before the pull, so any reload after it shows up as a higher count.
		int before = calls(action);
		pull((PullDownView) a.findViewById(R.id.lv));
		waitFor(() -> calls(action) > before);
		show(a, text);
	}

	@Test
	public void pullToRefreshReloadsCooperationsApplicantsAndEvaluations() throws Exception {
		data("1");
		String other = StubServer.addUser(map("phone", "13900000030", "nickname", "阿杰"));
		// A second, pending applicant who should appear only in the applicants list.
		StubServer.add("joins", map("job_id", job, "uid", other, "state", "0"));
		InstitutionsCenter center = center();
		center.findViewById(R.id.hz).performClick();
		MyCooperation coop = open(center, MyCooperation.class);
		show(coop, "小雨");
		refreshKeeps(coop, "getHistoryJoin", "小雨");
		center.findViewById(R.id.pj).performClick();
		MyEvaluation evals = open(center, MyEvaluation.class);
		show(evals, "小雨");
		refreshKeeps(evals, "getJoinQuerenList", "小雨");
		// a return to the screen during a refresh loads again: the row still shows once
		final int before = calls("getJoinQuerenList");
		ListView rows = ((PullDownView) evals.findViewById(R.id.lv)).getListView();
		pull((PullDownView) evals.findViewById(R.id.lv));
		// A direct onStart while the pull's load is running adds a second load, so two requests
		// are expected.
		ReflectionHelpers.callInstanceMethod(evals, "onStart");
		waitFor(() -> calls("getJoinQuerenList") == before + 2);
		// Gives late replies time to land, so that the row check below sees both loads.
		Thread.sleep(500);
		show(evals, "小雨");
		// Header and footer are taken off; the single partner must not show twice after two loads.
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		center.findViewById(R.id.mtg).performClick();
		InstitutionTgGroup group = open(center, InstitutionTgGroup.class);
		show(group, "网剧群演");
		views(group.getWindow().getDecorView(), MyGridview.class).get(0).performItemClick(null, 0, 0);
		Singnuper sign = open(group, Singnuper.class);
		show(sign, "阿杰");
		refreshKeeps(sign, "getJoinMMList", "阿杰");
	}
}
