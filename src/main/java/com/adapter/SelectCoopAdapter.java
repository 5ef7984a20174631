/*
 * Fills tg_view rows from a list of maps, one row per map, reusing recycled rows through a
 * ViewHolder kept in the row's tag. Each bind hides the ksbm button, shows an image grid only when
 * the "image" value is non-empty, fills the text fields, and queues the "imageUrl" value with the
 * shared ImageLoader for v1. Clicks on xx and pl first check LoginTask.flag and open LoginActivity
 * when it is false; otherwise xx opens ChatActivity and pl opens AddComments. A click elsewhere on
 * the row opens TgMess with the row's "jobid".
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.LoginTask;
import com.tools.StringUtil;
import com.ui.quanmeiapp.LoginActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.homepage.GalleryUrlActivity;
import com.ui.quanmeiapp.mess.AddComments;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.MyGridview;

import java.util.HashMap;
import java.util.List;

public class SelectCoopAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<HashMap<String, Object>> list;
	private ImageLoader mImageLoader;
	private Context context;

	/**
	 * The list is held by reference, not copied; a null list is allowed and yields no rows.
	 */
	public SelectCoopAdapter(List<HashMap<String, Object>> list, Context con,
			ImageLoader mImageLoader) {
		this.list = list;
		this.context = con;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(con);

	}

	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ViewHolder holder = null;
		// Only a fresh row is inflated and looked up; a recycled one reuses the holder from its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tg_view, null);
			holder = new ViewHolder();
			holder.xx = (LinearLayout)convertView.findViewById(R.id.xx);
			holder.pl = (LinearLayout)convertView.findViewById(R.id.pl);
			holder.ksbm = (Button)convertView.findViewById(R.id.ksbm);
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.t5 = (TextView) convertView.findViewById(R.id.t5);
			holder.t7 = (TextView) convertView.findViewById(R.id.t7);
			holder.t8 = (TextView) convertView.findViewById(R.id.t8);
			holder.v1 = (CircleImageView) convertView.findViewById(R.id.v1);
			holder.ga = (MyGridview)convertView.findViewById(R.id.gv);
			holder.v2 = (ImageView) convertView.findViewById(R.id.v2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden for every row in this list, so no recycled row can show it.
		holder.ksbm.setVisibility(View.GONE);
		final String ims = list.get(position).get("image").toString();
		// An empty image value hides the grid; setting visibility in both branches matters because
		// the row may be recycled from one that showed images.
		if (!ims.equals("") && ims != null) {
			holder.ga.setVisibility(View.VISIBLE);
			String[] images = StringUtil.convertStrToArray(ims);

			holder.ga.setAdapter(new MyTgImage(images, context, mImageLoader));
			holder.ga.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Opens GalleryUrlActivity with the clicked cell's index and the full unsplit image
			// string, e.g. tapping the third cell passes position 2.
			holder.ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int location, long id) {
					Intent intent = new Intent(context,
							GalleryUrlActivity.class);
					intent.putExtra("position", location);
					intent.putExtra("image", ims);
					context.startActivity(intent);
				}
			});
		} else {
			holder.ga.setVisibility(View.GONE);
		}
		// Each map must hold non-null name, time, price_min, type, work_address, yaoqiu, addtime,
		// imageUrl, user_id, phoneinfo and jobid values, or toString throws NullPointerException.
		holder.t1.setText(list.get(position).get("name").toString());
		holder.t2.setText(list.get(position).get("time").toString());
		holder.t3.setText(list.get(position).get("price_min").toString());
		holder.t4.setText(list.get(position).get("type").toString());

		holder.t5.setText(list.get(position).get("work_address").toString());
		String yq = list.get(position).get("yaoqiu").toString();
		holder.t7.setText(yq);

		holder.t8.setText(list.get(position).get("addtime").toString());

		holder.v1.setTag(list.get(position).get("imageUrl").toString());
		mImageLoader.addTask(list.get(position).get("imageUrl").toString(),
				holder.v1);
		
		
		// Listeners are replaced on each bind so the captured position always matches the row
		// shown. Without a login (LoginTask.flag false) this only opens LoginActivity; the chat
		// request always sends user_type "1".
		holder.xx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LoginTask.flag) {
					Intent on = new Intent(context, LoginActivity.class);
					context.startActivity(on);
				}else{
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("name", list.get(position).get("name")
							.toString());
					intent.putExtra("user_type", "1");
					intent.putExtra("user_id", list.get(position)
							.get("user_id").toString());
					intent.putExtra("image", list.get(position)
							.get("imageUrl").toString());
					intent.putExtra(
							"to",
							StringUtil.getJidByName(list.get(position)
									.get("phoneinfo").toString()));
					context.startActivity(intent);
				}
				
			}
		});
		
		// Same login gate; AddComments gets the row's jobid and type "0", and the host activity
		// stays open.
		holder.pl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!LoginTask.flag) {
					Intent on = new Intent(context, LoginActivity.class);
					context.startActivity(on);
				}else{
					Intent pl = new Intent(context, AddComments.class);
					pl.putExtra("jobid", list.get(position).get("jobid")
							.toString());
					pl.putExtra("type", "0");
					context.startActivity(pl);
				}
				
			}
		});
		
		// The whole row opens TgMess; xx, pl and grid cells handle their own clicks.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TgMess.class);
				intent.putExtra("jobid", list.get(position).get("jobid")
						.toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		
		LinearLayout xx,pl;
		Button ksbm;
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		TextView t7;
		TextView t8;
		MyGridview ga;
		CircleImageView v1;
		ImageView v2;
	}

}
