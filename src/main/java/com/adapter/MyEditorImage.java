package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ui.quanmeiapp.artistsinfor.PicEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The own photo album grid of PicEditor: the photos (rows with "image" URLs; the list is null when
 * the load failed), then an "add" cell that asks PicEditor (han message 1) to add a photo.
 */
public class MyEditorImage extends BaseAdapter {

	private List<HashMap<String, Object>> list;
	private Context context;
	private ImageLoader mImageLoader;

	/**
	 * ids holds the photo ids in row order; no screen deletes album photos, so it is not kept.
	 */
	public MyEditorImage(List<HashMap<String, Object>> list, Context context,
			ImageLoader mImageLoader, ArrayList<String> ids) {
		this.list = list;
		this.context = context;
		this.mImageLoader = mImageLoader;
	}

	private int photoCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getCount() {
		return photoCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < photoCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < photoCount() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < photoCount()) {
			String url = MyTgImage.fullUrl(list.get(position).get("image").toString());
			return MyTgImage.imageCell(context, convertView, url, mImageLoader);
		}
		TextView add = (TextView) convertView;
		if (add == null) {
			add = new TextView(context);
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			add.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			add.setGravity(Gravity.CENTER);
			add.setText("+");
			add.setTextSize(40);
			add.setTextColor(Color.GRAY);
			add.setBackgroundColor(Color.LTGRAY);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PicEditor.han != null) {
						PicEditor.han.sendEmptyMessage(1);
					}
				}
			});
		}
		return add;
	}
}
