package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;

import stubserver.StubServer;

/** S1: the app starts on GroupActivity, page 0 lists the server's jobs, the tabs switch pages. */
public class StartTest extends AppTestBase {

	@Test
	public void startsOnTheJobListAndTheTabsAskForLoginWhenLoggedOut() {
		Map<String, String> job = new HashMap<String, String>();
		job.put("yaoqiu", "网剧群演若干名，女性，形象气质佳。");
		job.put("work_address", "上海");
		StubServer.addJob(job);

		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		View root = group.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("网剧群演若干名，女性，形象气质佳。"));

		group.findViewById(R.id.sy_hy).performClick();
		assertEquals(1, GroupActivity.ym_tag);
		group.findViewById(R.id.mxx).performClick();
		Intent next = shadowOf(group).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void afterLoginTheMessagesAndMinePagesExist() {
		Map<String, String> user = new HashMap<String, String>();
		user.put("phone", "13900000001");
		user.put("pass", "secret1");
		user.put("user_type", "1");
		StubServer.addUser(user);
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		logIn("13900000001", "secret1");
		Robolectric.buildActivity(GroupActivity.class).setup();
		group.findViewById(R.id.mwd).performClick();
		assertTrue(shadowOf(group).getNextStartedActivity() == null);
		assertEquals(3, GroupActivity.ym_tag);
	}
}
