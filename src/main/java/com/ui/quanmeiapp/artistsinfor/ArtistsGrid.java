/*
 * Shows a grid of photos for the user id passed in the intent, loading it with GetArtistMap on
 * create and again whenever message 0 arrives on the static handler. The static hl points at the
 * newest instance's handler. ownHl keeps this instance's own handler, so onDestroy clears only its
 * own pending messages.
 */
package com.ui.quanmeiapp.artistsinfor;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyretra.infor.MyIp;
import com.mibelia.GetArtistMap;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.view.MyGridview;

/**
 * Photo tab of ArtistsMess and ArtistsHome: the album of user "id" (m_zp). Message 0 on hl
 * (sent by AddAlbum after an upload) loads it again.
 */
public class ArtistsGrid extends Activity {

	/**
	 * Static, so other screens can post to the most recently created grid without holding a
	 * reference to it. Each new instance replaces it.
	 */
	public static Handler hl;
	private MyGridview gridView;
	private ImageLoader mImageLoader;
	private String url;
	private Handler ownHl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artists_grid);
		gridView = (MyGridview) findViewById(R.id.gv);
		mImageLoader = ImageLoader.getInstance(this, 6, 2);
		url = MyIp.m_zp + "&id=" + getIntent().getStringExtra("id");
		hl = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					load();
				}
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing here.
				return false;
			}
		});
		ownHl = hl;
		load();
	}

	@Override
	protected void onDestroy() {
		// Cleared through ownHl rather than hl, because hl may already belong to a newer instance.
		ownHl.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void load() {
		new GetArtistMap(this, mImageLoader, gridView).execute(url);
	}
}
