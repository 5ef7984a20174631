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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tools.dialog.WheelView;
import com.ui.quanmeiapp.artistsinfor.ArMessEdit;
import com.ui.quanmeiapp.artistsinfor.PicEditor;
import com.ui.quanmeiapp.mine.ArtistsCenter;
import com.ui.quanmeiapp.mine.ArtistsMess;

import stubserver.StubServer;

/** Mine for artists (M1-M10): from GroupActivity page 3 after an artist logs in. */
public class ArtistMineTest extends AppTestBase {

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private String me;

	/** Adds and logs in an artist, opens the mine tab and gives its page, ArtistsCenter. */
	private ArtistsCenter center(String... extra) {
		Map<String, String> u = map("phone", "13900000020", "pass", "secret1", "user_type", "1", "nickname", "林小美");
		u.putAll(map(extra));
		me = StubServer.addUser(u);
		ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).setup();
		logIn("13900000020", "secret1");
		c.pause().resume();
		c.get().findViewById(R.id.mwd).performClick();
		final ArtistsCenter center = (ArtistsCenter) c.get().getLocalActivityManager().getCurrentActivity();
		waitFor(() -> texts(center.getWindow().getDecorView()).contains("林小美"));
		return center;
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Builds the screen an intent names, as Android would start it. */
	private static Activity open(Intent i) throws Exception {
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	/** Clicks a row that opens an editor for a result, types the text, saves and hands the result back. */
	private static void edit(Activity host, int row, String text) throws Exception {
		host.findViewById(row).performClick();
		Intent ask = next(host);
		Activity ed = open(ask);
		((EditText) ed.findViewById(R.id.ed)).setText(text);
		ed.findViewById(R.id.fh).performClick();
		shadowOf(host).receiveResult(ask, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
	}

	/** Picks a picture in the popup menu: writes a JPEG where the picker was told to and answers it. */
	private static void pickPhoto(Activity a) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = next(a);
		File out = new File(((Uri) pick.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void m1CentreShowsHeaderBadgesAndChangesTheAvatar() throws Exception {
		ArtistsCenter center = center("n2", "1", "n8", "2");
		final TextView tg = (TextView) center.findViewById(R.id.tg_n);
		waitFor(() -> tg.getVisibility() == View.VISIBLE && "1".equals(tg.getText().toString()));
		assertEquals("2", ((TextView) center.findViewById(R.id.pl_n)).getText().toString());
		assertEquals(View.INVISIBLE, center.findViewById(R.id.pj_n).getVisibility());

		center.findViewById(R.id.v1).performClick();
		pickPhoto(center);
		waitFor(() -> StubServer.user(me).get("middle_avatar").startsWith("upload/"));
	}
	@Test
	public void m2OwnProfileChangesCoverAndEditsEveryField() throws Exception {
		ArtistsCenter center = center("sign", "爱唱歌", "hits", "7");
		center.findViewById(R.id.zl).performClick();
		final ArtistsMess mess = (ArtistsMess) open(next(center));
		final View root = mess.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("爱唱歌") && "7".equals(((TextView) mess.findViewById(R.id.rl_rq)).getText().toString()));

		mess.findViewById(R.id.h_bg).performClick();
		pickPhoto(mess);
		waitFor(() -> StubServer.user(me).get("file").startsWith("upload/"));

		mess.findViewById(R.id.bj).performClick();
		ArMessEdit ed = (ArMessEdit) open(next(mess));
		waitFor(() -> "cm".equals(((TextView) ed.findViewById(R.id.heit)).getText().toString()));
		edit(ed, R.id.my_name, "林美美");
		edit(ed, R.id.jian, "爱跳舞");
		edit(ed, R.id.he, "172");
		edit(ed, R.id.tz, "50");
		edit(ed, R.id.bir, "1995-06-01");
		ed.findViewById(R.id.mph).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.wl1)).setCurrentItem(36);
		((WheelView) wheels.findViewById(R.id.wl2)).setCurrentItem(10);
		((WheelView) wheels.findViewById(R.id.wl3)).setCurrentItem(38);
		wheels.findViewById(R.id.wc_bt).performClick();
		assertEquals("86-60-88", ((TextView) ed.findViewById(R.id.my_ph)).getText().toString());
		ed.findViewById(R.id.wc).performClick();
		waitFor(() -> "林美美".equals(StubServer.user(me).get("nickname")));
		Map<String, String> u = StubServer.user(me);
		assertEquals("爱跳舞|172|50|1995-06-01|86|60|88", u.get("sign") + "|" + u.get("height") + "|" + u.get("weight") + "|"
				+ u.get("birthday") + "|" + u.get("chest") + "|" + u.get("waist") + "|" + u.get("buttocks"));

		mess.findViewById(R.id.bj).performClick();
		final ArMessEdit again = (ArMessEdit) open(next(mess));
		waitFor(() -> "172cm".equals(((TextView) again.findViewById(R.id.heit)).getText().toString()));
		assertEquals("50kg", ((TextView) again.findViewById(R.id.tzg)).getText().toString());
	}
	@Test
	public void m3AlbumAddsAPhotoThatShowsInTheGrid() throws Exception {
		ArtistsCenter center = center();
		center.findViewById(R.id.zl).performClick();
		ArtistsMess mess = (ArtistsMess) open(next(center));
		mess.findViewById(R.id.zp_bt).performClick();
		mess.findViewById(R.id.bj).performClick();
		PicEditor album = (PicEditor) open(next(mess));
		final GridView grid = (GridView) album.findViewById(R.id.lv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).performClick();
		pickPhoto(album);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(1, StubServer.rows("photos").size());
		final GridView shown = views(mess.findViewById(R.id.zl_vp), GridView.class).get(0);
		waitFor(() -> shown.getAdapter().getCount() == 1);
	}
}
