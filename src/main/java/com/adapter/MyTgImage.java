package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The picture grid of a job row: one square-cropped cell per picture path. Paths that are not
 * full URLs are joined to the image host.
 */
public class MyTgImage extends BaseAdapter {

	/** Root for picture paths given without a host (as ArtistsMap's picture grid uses). */
	static final String IMAGE_ROOT = "http://www.images.example/";

	private String[] images;
	private Context context;
	private ImageLoader mImageLoader;

	public MyTgImage(String[] images, Context context, ImageLoader mImageLoader) {
		this.images = images;
		this.context = context;
		this.mImageLoader = mImageLoader;
	}

	static String fullUrl(String path) {
		path = path.trim();
		return path.startsWith("http") ? path : IMAGE_ROOT + path;
	}

	/** A cell for one picture, loaded by the image loader; its tag is the URL it shows. */
	static ImageView imageCell(Context context, View convertView, String url, ImageLoader loader) {
		ImageView view;
		if (convertView instanceof ImageView) {
			view = (ImageView) convertView;
		} else {
			view = new ImageView(context);
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setBackgroundColor(Color.LTGRAY);
		}
		if (!url.equals(view.getTag())) {
			view.setImageDrawable(null);
			view.setTag(url);
			if (loader != null) {
				loader.addTask(url, view);
			}
		}
		return view;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return imageCell(context, convertView, fullUrl(images[position]), mImageLoader);
	}
}
