/*
 * Fills select_yhitem rows from a list of maps, reusing recycled rows through a ViewHolder held as
 * the row's tag. The "type" value picks the row's form: "1" shows t2 styled by the row's "sex" and
 * labels the hits count one way, while any other value hides t2 and uses another label. Every row
 * also gets its name, the "image" URL queued into v1, the "renzheng" value passed to changrzBg
 * with v2, an age computed from "birthday", and the sign text.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.SelectBgmap;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class SelectYh extends BaseAdapter {

	public SelectYh(List<HashMap<String, Object>> list, Context con,
			ImageLoader mImageLoader) {
		this.list = list;
		this.context = con;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(con);
		// One SelectBgmap is made here and reused by every bind for changageBg and changrzBg.
		sl = new SelectBgmap();
	}

	private SelectBgmap sl;

	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list;
	private ImageLoader mImageLoader;
	private Context context;

	@Override
	public int getCount() {

		// Unlike the other adapters here, a null list throws instead of giving zero rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_yhitem, null);
			holder = new ViewHolder();
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.v1 = (CircleImageView) convertView.findViewById(R.id.v1);
			holder.v2 = (ImageView) convertView.findViewById(R.id.v2);
			holder.iv_sf = (ImageView) convertView.findViewById(R.id.iv_sf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because the row may be recycled from one of the other
		// type; iv_sf is hidden either way. Example: hits "12" with type "1" gives the first label
		// followed by (12).
		if (list.get(position).get("type").toString().equals("1")) {
			holder.t2.setVisibility(View.VISIBLE);
			holder.iv_sf.setVisibility(View.GONE);
			sl.changageBg(list.get(position).get("sex").toString(), holder.t2);
			holder.t4.setText("人气(" + list.get(position).get("hits").toString()
					+ ")");
		} else {
			holder.t2.setVisibility(View.GONE);
			holder.iv_sf.setVisibility(View.GONE);
			holder.t4.setText("通告(" + list.get(position).get("hits").toString()
					+ ")");
		}
		holder.t1.setText(list.get(position).get("name").toString());
		Log.d("iamgeuuuuu", list.get(position).get("image").toString());
		holder.v1.setTag(list.get(position).get("image").toString());
		mImageLoader.addTask(list.get(position).get("image").toString(),
				holder.v1);

		sl.changrzBg(list.get(position).get("renzheng").toString(), holder.v2);
		// Age is computed from birthday on every bind with a fresh SelectBgmap, and is written to
		// t2 even when type hides it.
		holder.t2.setText(String.valueOf(new SelectBgmap().getAge(list
				.get(position).get("birthday").toString())));
		// An empty sign shows a fixed placeholder string in t3 instead.
		if (list.get(position).get("sign").toString().equals("")) {
			holder.t3.setText("未填写");
		} else {
			holder.t3.setText(list.get(position).get("sign").toString());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		ImageView iv_sf;
		CircleImageView v1;
		ImageView v2;
	}

}
