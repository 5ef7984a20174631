/*
 * Binds each post's text and time, and turns its picture path string into a nested grid adapter;
 * tapping a picture opens GalleryUrlActivity with the tapped index and the whole path string. Rows
 * are recycled through ViewHolder, so every bind sets the grid's visibility and replaces its
 * adapter and listener instead of relying on earlier state. The list is read live by getCount and
 * getView.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.homepage.GalleryUrlActivity;
import com.ui.quanmeiapp.view.MyGridview;
import com.ui.quanmeiapp.view.MyListview;

import java.util.HashMap;
import java.util.List;

/**
 * Posts ("discover" rows from get_fx: id, content, addtime, image = comma-joined picture paths).
 * Each row shows the text, a picture grid that opens the gallery, and the time. The same rows
 * serve a user's public page (HomeExperience, mode "1") and the own list (MyExperience, "2").
 */
public class ExperenceAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> list;
	private Context context;
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;

	public ExperenceAdapter(List<HashMap<String, Object>> list, Context context,
			ImageLoader mImageLoader, MyListview listView, String mode) {
		this.list = list;
		this.context = context;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(context);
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

	private static String text(Object value) {
		// Null map values become empty text.
		return value == null ? "" : value.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.experience_view, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.nr);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.gv = (MyGridview) convertView.findViewById(R.id.gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> row = list.get(position);
		holder.content.setText(text(row.get("content")));
		holder.time.setText(text(row.get("addtime")));
		// Trimmed before the checks, so whitespace alone counts as no pictures.
		final String images = text(row.get("image")).trim();
		// The literal text "null" is treated like an empty value, so such rows hide the grid.
		if (images.length() == 0 || images.equals("null")) {
			holder.gv.setVisibility(View.GONE);
		} else {
			holder.gv.setVisibility(View.VISIBLE);
			// A fresh MyTgImage is set on every bind because a recycled grid may still hold the
			// previous row's pictures.
			holder.gv.setAdapter(new MyTgImage(StringUtil.convertStrToArray(images), context, mImageLoader));
			// A transparent selector hides the grid's default press highlight.
			holder.gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					Intent intent = new Intent(context, GalleryUrlActivity.class);
					intent.putExtra("position", index);
					intent.putExtra("image", images);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Kept as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView content, time;
		MyGridview gv;
	}
}
