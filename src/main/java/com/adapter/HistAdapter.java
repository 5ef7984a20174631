/*
 * Shows one row per past job with type, address and time, plus a thumbnail of the first picture,
 * loaded through the app-wide ImageLoader. Rows are recycled through ViewHolder, so each bind
 * clears the old image and resets visibility before a new load is queued.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.StringUtil;
import com.ui.quanmeiapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * A user's past jobs (HistTask rows: id, time, image, address, type), each with its first
 * picture.
 */
public class HistAdapter extends BaseAdapter {

	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;

	public HistAdapter(List<HashMap<String, String>> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// getInstance returns the shared loader; its arguments only matter on the first call
		// anywhere, and then only the thread count of 2 is used.
		mImageLoader = ImageLoader.getInstance(context, 6, 2);
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hist_view, parent, false);
			holder = new ViewHolder();
			holder.im = (ImageView) convertView.findViewById(R.id.im);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.address = (TextView) convertView.findViewById(R.id.adr);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> row = list.get(position);
		holder.type.setText(row.get("type"));
		holder.address.setText(row.get("address"));
		holder.time.setText(row.get("time"));
		String images = row.get("image");
		// Cleared first so a recycled view doesn't show the previous job's picture while the new
		// one loads.
		holder.im.setImageDrawable(null);
		if (images != null && images.trim().length() > 0) {
			holder.im.setVisibility(View.VISIBLE);
			// Only the first entry of the picture list is shown, made absolute by
			// MyTgImage.fullUrl.
			String url = MyTgImage.fullUrl(StringUtil.convertStrToArray(images)[0]);
			// Tagging with the load URL lets ImageLoader drop a late result if this view has
			// meanwhile been bound to another job.
			holder.im.setTag(url);
			mImageLoader.addTask(url, holder.im);
		} else {
			// Jobs without pictures collapse the thumbnail so the text takes its place.
			holder.im.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView im;
		TextView type, address, time;
	}
}
