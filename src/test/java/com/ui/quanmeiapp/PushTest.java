/*
 * Checks how the app's receiver handles JPush broadcasts delivered with
 * JPushInterface.deliverForTest after resumePush. push() builds the bundle a notification arrives
 * with, carrying a con_type in the JSON extras. Tests first change StubServer's data with a plain
 * HTTP request through server(), then push, and wait for a centre badge, the messages page or a
 * started activity to reflect the server's counts. Static state that a test depends on, such as
 * MainPush.isForeground or the centre handlers, is set and reset by hand.
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyretra.infor.MyIp;
import com.mibelia.LoginTask;
import com.ui.quanmeiapp.chat.ZsChat;
import com.ui.quanmeiapp.institutioninfor.InstitutionTgGroup;
import com.ui.quanmeiapp.mess.Comments;
import com.ui.quanmeiapp.mine.ArtistsCenter;
import com.ui.quanmeiapp.mine.InstitutionsCenter;
import com.ui.quanmeiapp.push.MainPush;

import stubserver.StubServer;

/** JPush broadcasts reach MyReceiver and from there the centre badges, the assistant and the screens. */
public class PushTest extends AppTestBase {

	@Test
	public void aJobPostedForArtistsIsPushedToTheArtistCentreBadge() throws Exception {
		user("13900000001", "1");
		String inst = user("13900000002", "2");
		GroupActivity group = loggedIn("13900000001");
		// After loggedIn(), the current embedded activity is the logged-in user's centre, whose
		// tg_n is the jobs badge.
		TextView badge = (TextView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tg_n);
		waitFor(() -> badge.getVisibility() == View.INVISIBLE);

		// another member posts a job; the server counts it for the artist and pushes con_type 2
		server(MyIp.adtg + "&uid=" + inst + "&type=1&price_min=100&work_address=Shanghai&yaoqiu=extras");
		// Posting alone leaves the badge unchanged. Only the push with con_type 2 makes the centre
		// fetch the count, which is 1.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertTrue(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "2", "新通告"));
		waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
	}

	@Test
	public void institutionBadgesFollowTheirPushesAndLoggedInElsewhereLogsOut() throws Exception {
		String artist = user("13900000001", "1");
		String inst = user("13900000002", "2");
		Map<String, String> job = new HashMap<String, String>();
		job.put("uid", inst);
		String jobId = StubServer.addJob(job);
		GroupActivity group = loggedIn("13900000002");
		View centre = group.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
		TextView signups = (TextView) centre.findViewById(R.id.tg_n);
		TextView comments = (TextView) centre.findViewById(R.id.pl_n);
		waitFor(() -> signups.getVisibility() == View.INVISIBLE && comments.getVisibility() == View.INVISIBLE);

		// An artist's sign-up for the institution's job is followed by con_type 3, which shows a
		// count of 1 on the sign-ups badge.
		server(MyIp.bm + "&uid=" + artist + "&job_id=" + jobId);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "3", "有人报名");
		waitFor(() -> signups.getVisibility() == View.VISIBLE && signups.getText().toString().equals("1"));
		// 4, 5 and 12 go to the centre of the logged-in type
		server(MyIp.add_comm + "&uid=" + artist + "&job_id=" + jobId + "&content=hello");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "12", "新评论");
		waitFor(() -> comments.getVisibility() == View.VISIBLE && comments.getText().toString().equals("1"));

		// con_type 9 clears LoginTask.flag and starts GroupActivity again from the application.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "9", "另处登陆");
		waitFor(() -> !LoginTask.flag);
		Intent restart = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void anAssistantPushShowsOnTheMessagesPageAndInTheAssistant() {
		user("13900000001", "1");
		GroupActivity group = loggedIn("13900000001");
		View root = group.getWindow().getDecorView();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "7", "明天有新的通告");
		waitFor(() -> texts(root).contains("明天有新的通告"));
		// zs_im sits inside a ViewPager page, so it is found through page() rather than
		// findViewById.
		assertEquals(View.VISIBLE, page(root, R.id.zs_im).getVisibility());

		page(root, R.id.zs).performClick();
		Intent open = shadowOf(group).getNextStartedActivity();
		assertEquals(ZsChat.class.getName(), open.getComponent().getClassName());
		View zs = Robolectric.buildActivity(ZsChat.class, open).setup().get().getWindow().getDecorView();
		waitFor(() -> texts(zs).contains("明天有新的通告"));
	}

	@Test
	public void openedNotificationsOpenTheScreensTheyName() {
		String artist = user("13900000001", "1");
		String inst = user("13900000002", "2");
		Map<String, String> job = new HashMap<String, String>();
		job.put("uid", inst);
		Map<String, String> comment = new HashMap<String, String>();
		comment.put("uid", artist);
		comment.put("job_id", StubServer.addJob(job));
		comment.put("type", "0");
		comment.put("content", "什么时候开拍");
		StubServer.add("comments", comment);
		loggedIn("13900000002");
		Application app = RuntimeEnvironment.getApplication();
		// Intents started during login are cleared, so each opened() call sees only the activity
		// its push started.
		shadowOf(app).clearNextStartedActivities();

		// Opening con_type 2 starts GroupActivity, 3 starts InstitutionTgGroup, and 8 starts
		// Comments.
		assertEquals(GroupActivity.class.getName(), opened(app, "2").getComponent().getClassName());
		assertEquals(InstitutionTgGroup.class.getName(), opened(app, "3").getComponent().getClassName());
		Intent open = opened(app, "8");
		assertEquals(Comments.class.getName(), open.getComponent().getClassName());
		// The flag is required by Android when an activity is started from a non-activity context
		// such as the receiver.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		View root = Robolectric.buildActivity(Comments.class, open).setup().get().getWindow().getDecorView();
		waitFor(() -> texts(root).contains("什么时候开拍"));
	}

	@Test
	public void pushesWithoutExtrasOrWithoutTheirPageDoNotCrash() {
		Robolectric.buildActivity(GroupActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		Bundle reg = new Bundle();
		reg.putString(JPushInterface.EXTRA_REGISTRATION_ID, "0a1b2c");
		JPushInterface.resumePush(app);
		// Registration and unregistration broadcasts are delivered, and each is expected to report
		// success.
		assertTrue(JPushInterface.deliverForTest(app, JPushInterface.ACTION_REGISTRATION_ID, reg));
		assertTrue(JPushInterface.deliverForTest(app, JPushInterface.ACTION_UNREGISTER, reg));
		// a notification sent without extras
		Bundle plain = new Bundle();
		plain.putString(JPushInterface.EXTRA_ALERT, "通知");
		assertTrue(JPushInterface.deliverForTest(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, plain));
		assertTrue(JPushInterface.deliverForTest(app, JPushInterface.ACTION_NOTIFICATION_OPENED, plain));
		// The waits with a constant true condition only let queued work run once. The check is
		// that nothing throws.
		waitFor(() -> true);
		// logged out at a fresh start: no centre page has been built and LoginTask.type is null
		ArtistsCenter.ar_h = null;
		InstitutionsCenter.in_h = null;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "2", "新通告");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "3", "有人报名");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "4", "新评论");
		waitFor(() -> true);
	}

	@Test
	public void aCustomMessageIsPassedOnOnlyWhileMainPushIsForeground() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle b = new Bundle();
		b.putString(JPushInterface.EXTRA_MESSAGE, "hi");
		b.putString(JPushInterface.EXTRA_EXTRA, "{\"con_type\":\"1\"}");
		JPushInterface.resumePush(app);
		JPushInterface.deliverForTest(app, JPushInterface.ACTION_MESSAGE_RECEIVED, b);
		waitFor(() -> true);
		// While MainPush is not in front, the message is not rebroadcast.
		assertFalse(passedOn(app));
		MainPush.isForeground = true;
		try {
			JPushInterface.deliverForTest(app, JPushInterface.ACTION_MESSAGE_RECEIVED, b);
			waitFor(() -> passedOn(app));
		} finally {
			MainPush.isForeground = false;
		}
		// The last broadcast carries the message and the extras JSON unchanged.
		Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("hi", last.getStringExtra("message"));
		assertEquals("{\"con_type\":\"1\"}", last.getStringExtra("extras"));
	}

	private static Intent opened(Application app, String conType) {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, conType, "通知");
		// The activity is started from the receiver, so it is recorded on the application. This
		// waits for it, then consumes it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static boolean passedOn(Application app) {
		// Every broadcast so far is checked for the app's rebroadcast action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** A view of a page inside the ViewPager (findViewById stops at the pages' own decor views). */
	private static View page(View root, int id) {
		// This returns the first view under root with that id in the order views() lists them, or
		// null.
		for (View v : views(root, View.class)) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Every user gets the same password that loggedIn() passes. The returned id comes from
	 * StubServer.
	 */
	private static String user(String phone, String type) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("phone", phone);
		m.put("pass", "secret1");
		m.put("user_type", type);
		return StubServer.addUser(m);
	}

	/** GroupActivity running, the user logged in, and the page back in front (messages and centre pages added). */
	private static GroupActivity loggedIn(String phone) {
		ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).setup();
		logIn(phone, "secret1");
		// Pausing and resuming after login makes GroupActivity add its messages and centre pages.
		c.pause().resume();
		return c.get();
	}

	/** A notification or opened push as the SDK delivers it, con_type in EXTRA_EXTRA. */
	private static boolean push(String action, String conType, String alert) {
		Bundle b = new Bundle();
		b.putString(JPushInterface.EXTRA_EXTRA, "{\"con_type\":\"" + conType + "\"}");
		b.putString(JPushInterface.EXTRA_ALERT, alert);
		// A fixed notification id of 1 is sent with every push.
		b.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 1);
		JPushInterface.resumePush(RuntimeEnvironment.getApplication());
		return JPushInterface.deliverForTest(RuntimeEnvironment.getApplication(), action, b);
	}

	/** Another member's request to the server. */
	private static void server(String url) throws Exception {
		// Opening the stream sends the GET request. The response body is not read.
		InputStream in = new URL(url).openStream();
		in.close();
	}
}
