/*
 * Binds rows of string-keyed maps to the gw_view layout, reusing views through a ViewHolder tag.
 * getView switches part of the layout by the type value and fills name, counts, age, badge and a
 * Base64-decoded signature. It also queues the avatar with the shared ImageLoader. Three text
 * controls start activities: the phone dialer for the dh number, a chat screen and a SelectCoop
 * screen, each reading the map at the captured position.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.SelectBgmap;
import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.institutioninfor.SelectCoop;
import com.ui.quanmeiapp.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class GwAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private Context context;
	/**
	 * One SelectBgmap is kept for the adapter and reused on every bind for the sex and badge
	 * images.
	 */
	private SelectBgmap sl = new SelectBgmap();
	
	public GwAdapter(List<HashMap<String, Object>> list, Context c,
			ImageLoader mImageLoader) {
		this.list = list;
		this.context = c;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(c);
		
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gw_view, null);
			holder = new ViewHolder();
			holder.dh = (TextView) convertView.findViewById(R.id.dh);
			holder.xx = (TextView) convertView.findViewById(R.id.xx);
			holder.hz = (TextView) convertView.findViewById(R.id.hz);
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
		
		
		// A type of "1" shows t2 styled by sex and labels the hits count with one caption; any
		// other type hides t2 and uses another caption, so a hits value of 12 shows as that
		// caption followed by "(12)". iv_sf is hidden in both branches.
		if (list.get(position).get("type").toString().equals("1")) {
			holder.t2.setVisibility(View.VISIBLE);
			holder.iv_sf.setVisibility(View.GONE);
			sl.changageBg(list.get(position).get("sex").toString(), holder.t2);
			holder.t4.setText("人气("+list.get(position).get("hits").toString()+")");
		} else {
			holder.t2.setVisibility(View.GONE);
			holder.iv_sf.setVisibility(View.GONE);
			holder.t4.setText("通告("+list.get(position).get("hits").toString()+")");
		}
		holder.t1.setText(list.get(position).get("name").toString());
      
		 holder.v1.setTag(list.get(position).get("image").toString());
		 mImageLoader.addTask(list.get(position).get("image").toString(),
		 holder.v1);
		sl.changrzBg(list.get(position).get("renzheng").toString(),holder.v2);
		// The age from birthday is written to t2 on every row, even when the type branch above has
		// hidden it.
		holder.t2.setText(String.valueOf(new SelectBgmap().getAge(list.get(
				position).get("birthday").toString())));
		// An empty sign shows a fixed placeholder; otherwise the value is read as Base64, decoded,
		// and the bytes turned back into text with the platform default charset. The catch covers
		// only the checked exception from getBytes, and UTF-8 is a charset every Java platform
		// must support.
		if (list.get(position).get("sign").toString().equals("")) {
			holder.t3.setText("未填写");

		} else {
			try {
				holder.t3.setText(new String(Base64.decode(list.get(position)
						.get("sign").toString().getBytes("utf-8"),
						Base64.DEFAULT)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		holder.dh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does
				// not place the call itself.
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"
						+ list.get(position).get("dh").toString()));
				context.startActivity(intent);
			}
		});

		holder.xx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatActivity.class);

				intent.putExtra("name", list.get(position).get("name")
						.toString());
				// The chat screen takes user_type from the row's type and user_id from id, and
				// derives its address from the dh phone value through StringUtil.getJidByName.
				intent.putExtra("user_type", list.get(position).get("type")
						.toString());

				intent.putExtra("user_id", list.get(position).get("id")
						.toString());
				intent.putExtra("image", list.get(position).get("image")
						.toString());
				intent.putExtra(
						"to",
						StringUtil.getJidByName(list.get(position).get("dh")
								.toString()));

				context.startActivity(intent);

			}
		});

		holder.hz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// SelectCoop receives the row's id as uid, along with its image, name and phone
				// number.
				Intent intent = new Intent(context, SelectCoop.class);
				intent.putExtra("uid", list.get(position).get("id")
						.toString());
				intent.putExtra("image", list.get(position).get("image")
						.toString());
				intent.putExtra("name", list.get(position).get("name")
						.toString());
				intent.putExtra("dh", list.get(position).get("dh")
						.toString());
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	static class ViewHolder {
		CircleImageView v1;
		TextView t1, t2, t3, t4, xx, dh, hz;
		ImageView v2, iv_sf;
	}
}
