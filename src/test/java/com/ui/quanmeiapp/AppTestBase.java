package com.ui.quanmeiapp;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import android.os.Looper;

import com.mibelia.LoginTask;

import stubserver.StubServer;

/** Runs the app under Robolectric against the replacement server and prosody. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@Before
	public void cleanState() {
		// LocalActivityManager (the app's ActivityGroups) asks the SDK sandbox through the system context,
		// which Robolectric's ActivityThread lacks: switch that platform flag off as on devices without it
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		StubServer.reset();
		LoginTask.flag = false;
		LoginTask.uid = "0";
		LoginTask.type = null;
		GroupActivity.ym_tag = 0;
	}

	/** Idles the main looper until the condition holds; background work runs on real threads meanwhile. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
