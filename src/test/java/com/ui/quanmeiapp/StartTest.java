/*
 * Checks GroupActivity's tab bar against the test server in two states, using waitFor, texts,
 * views and logIn inherited from AppTestBase. Logged out, the first test waits for a job added
 * through StubServer.addJob to show up. It then checks that one tab moves the pager and another
 * starts LoginActivity instead. The second test logs in between stop and restart of the same
 * activity, so the login is picked up on the activity's return path rather than on a fresh launch.
 * It then expects four pager pages, page 3 selected, and the user's nickname on screen.
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;

import com.ui.quanmeiapp.mine.ArtistsCenter;
import com.ui.quanmeiapp.view.UnfliViewPager;

import stubserver.StubServer;

/** the app starts on GroupActivity, page 0 lists the server's jobs, the tabs switch pages. */
public class StartTest extends AppTestBase {

	@Test
	public void startsOnTheJobListAndTheTabsAskForLoginWhenLoggedOut() {
		Map<String, String> job = new HashMap<String, String>();
		job.put("yaoqiu", "网剧群演若干名，女性，形象气质佳。");
		job.put("work_address", "上海");
		StubServer.addJob(job);

		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		View root = group.getWindow().getDecorView();
		// Polled rather than asserted at once, because the text need not be on screen right after
		// setup returns.
		waitFor(() -> texts(root).contains("网剧群演若干名，女性，形象气质佳。"));

		group.findViewById(R.id.sy_hy).performClick();
		// The sy_hy tab selects page 1 of the pager directly, without any login.
		assertEquals(1, ((UnfliViewPager) group.findViewById(R.id.linear)).getCurrentItem());
		group.findViewById(R.id.mxx).performClick();
		// getNextStartedActivity returns the most recently started intent and removes it, so each
		// check sees a fresh start.
		Intent next = shadowOf(group).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void afterLoginTheMessagesAndMinePagesExistAndMineShowsTheCentre() {
		Map<String, String> user = new HashMap<String, String>();
		user.put("phone", "13900000001");
		user.put("pass", "secret1");
		user.put("user_type", "1");
		user.put("nickname", "登录艺人");
		StubServer.addUser(user);
		ActivityController<GroupActivity> controller = Robolectric.buildActivity(GroupActivity.class).setup();
		GroupActivity group = controller.get();
		group.findViewById(R.id.mwd).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
		// The activity is paused and stopped before logIn, and then restarted, started and
		// resumed, so it goes through its return path with the new login.
		controller.pause().stop();
		logIn("13900000001", "secret1");
		controller.restart().start().resume();

		UnfliViewPager pager = (UnfliViewPager) group.findViewById(R.id.linear);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		View root = group.getWindow().getDecorView();
		// A page counts as present when some view under the window was created with a MessMain or
		// ArtistsCenter context.
		assertTrue(pageOf(root, MessMain.class) && pageOf(root, ArtistsCenter.class));
		waitFor(() -> texts(root).contains("登录艺人"));
	}

	/**
	 * Returns true at the first view whose context is an instance of the given class; it returns
	 * false when no view matches.
	 */
	private static boolean pageOf(View root, Class<?> activity) {
		for (View v : views(root, View.class)) {
			if (activity.isInstance(v.getContext())) {
				return true;
			}
		}
		return false;
	}
}
