package com.ui.quanmeiapp;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelia.LoginTask;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.cityselect.CityList;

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
		CityList.cityName = CityApplication.cityName;
	}

	/** Logs in through the app's own login screen, as a person would, and waits until the session is set. */
	public static void logIn(String name, String pass) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et1)).setText(name);
		((EditText) login.findViewById(R.id.et2)).setText(pass);
		login.findViewById(R.id.bt3).performClick();
		waitFor(() -> LoginTask.flag && login.isFinishing());
	}

	/** The texts of all visible TextViews below the view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.addAll(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return out;
	}

	/** The views of the given type below the view. */
	public static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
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
