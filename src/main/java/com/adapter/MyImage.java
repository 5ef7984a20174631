/*
 * Makes each row's image value a full URL and hands it to MyTgImage.imageCell, which reuses cell
 * views and queues the load.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * A picture grid over rows whose "image" value is the picture URL.
 */
public class MyImage extends BaseAdapter {

	private List<HashMap<String, Object>> list;
	private Context context;
	private ImageLoader mImageLoader;

	public MyImage(List<HashMap<String, Object>> list, Context context, ImageLoader mImageLoader) {
		this.list = list;
		this.context = context;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = MyTgImage.fullUrl(list.get(position).get("image").toString());
		// imageCell compares the URL with the view's tag, so rebinding a cell to the same URL
		// doesn't queue the load again.
		return MyTgImage.imageCell(context, convertView, url, mImageLoader);
	}
}
