/*
 * Launches whatever activity the manifest marks as launcher, resolved at run time rather than
 * named in the code, and captures what it shows. It asks PackageManager for ACTION_MAIN with
 * CATEGORY_LAUNCHER inside the app's own package, takes the first match and builds that class
 * through Robolectric. For four seconds it lets the app run, then walks the decor view for visible
 * text and draws the same view into a bitmap. NATIVE graphics mode lets drawing produce real
 * pixels, and the qualifiers fix the window at 360x640 dp, so the screenshot has a stable size.
 */
package com.ui.quanmeiapp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import stubserver.StubServer;

/**
 * The start: launches the launcher activity named by the manifest against the replacement server
 * (seeded from stubs/seed.txt) and prosody, prints the texts on screen and writes target/start.png.
 * Run by `mvn -Pstart test`, not by the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The seed is loaded before the activity is built, so the data is already in the server
		// when the activity's setup runs.
		StubServer.loadSeed(new File("stubs/seed.txt"));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// If no launcher activity is declared, the list is empty and get(0) throws
		// IndexOutOfBoundsException.
		String name = found.get(0).activityInfo.name;
		System.out.println("Launcher: " + name);
		main.setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), main).setup().get();
		// Runs on wall-clock time: each round calls waitFor with a condition that is already true,
		// then sleeps 200 ms, until four seconds have passed.
		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
			Thread.sleep(200);
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Texts on screen:\n" + texts);
		// Uses the decor view's laid-out size; a width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// For PNG the quality argument is ignored, because the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Depth-first and in child order; an invisible or gone view is skipped together with its whole
	 * subtree, and each non-empty text becomes one line indented by two spaces.
	 */
	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
