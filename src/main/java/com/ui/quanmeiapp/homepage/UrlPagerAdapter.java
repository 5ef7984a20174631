package com.ui.quanmeiapp.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibelia.UrlCacheMap;

import java.util.List;

/**
 * One page per picture URL (paths without a host are joined to the image host). Each picture
 * loads in the background through the caches; a tap on it toggles the gallery's info bar
 * (GalleryUrlActivity.handler message 1).
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	private static final String IMAGE_ROOT = "http://www.images.example/";

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView view = new ImageView(mContext);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GalleryUrlActivity.handler != null) {
					GalleryUrlActivity.handler.sendEmptyMessage(1);
				}
			}
		});
		String path = mResources.get(position).trim();
		final String url = path.startsWith("http") ? path : IMAGE_ROOT + path;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return new UrlCacheMap().CacheMap(url, mContext);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}
		}.execute();
		container.addView(view);
		return view;
	}
}
