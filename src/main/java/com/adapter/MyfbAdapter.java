/*
 * Shows one row per map of the list, using the mytg_view layout. getView inflates a row only when
 * no recycled view is given, keeps its child views in a ViewHolder set as the row's tag, and
 * copies map values into them. A non-empty "ims" value reveals an image grid and the im view, and
 * a click on either opens Singnuper with the row's "job_id".
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.mess.Singnuper;
import com.ui.quanmeiapp.view.MyGridview;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MyfbAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list;
	private ImageLoader mImageLoader;
	private Context context;

	public MyfbAdapter(List<HashMap<String, Object>> list, Context con,
			ImageLoader mImageLoader) {
		this.list = list;
		this.context = con;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(con);

	}

	private JSONArray array;

	@Override
	public int getCount() {
		// The list must be non-null here; each map is one row.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item object or id; the click listeners in getView read list directly
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mytg_view, null);
			holder = new ViewHolder();
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.t5 = (TextView) convertView.findViewById(R.id.t5);
			holder.t7 = (TextView) convertView.findViewById(R.id.t7);
			holder.t8 = (TextView) convertView.findViewById(R.id.t8);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			holder.im = (ImageView)convertView.findViewById(R.id.im);
			holder.ga = (MyGridview) convertView.findViewById(R.id.ga);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d("listsize", String.valueOf(list.size()));
		// Each map needs a non-null value for every key read below, or toString throws
		// NullPointerException.
		holder.t1.setText(list.get(position).get("name").toString());
		holder.t2.setText(list.get(position).get("time").toString());
		holder.t3.setText(list.get(position).get("price_min").toString());
		holder.t4.setText(list.get(position).get("type").toString());

		holder.t5.setText(list.get(position).get("work_address").toString());
		holder.t7.setText(list.get(position).get("yaoqiu").toString());
		holder.t8.setText(list.get(position).get("addtime").toString());
		holder.num.setText(list.get(position).get("num").toString());
		final String ims = list.get(position).get("ims").toString();
		// Both branches set visibility because a recycled row may still show the previous row's
		// grid; an empty ims hides both ga and im.
		if (!ims.equals("") && ims != null) {
			holder.ga.setVisibility(View.VISIBLE);
			holder.im.setVisibility(View.VISIBLE);
			String[] images = StringUtil.convertStrToArray(ims);

			// A new grid adapter is built from the parsed images on each bind, replacing the one a
			// recycled row carried.
			holder.ga.setAdapter(new MyFbImage(images, context, mImageLoader));
			holder.ga.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// The clicked cell is ignored: any cell opens Singnuper for the whole row.
			holder.ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int location, long id) {
					Intent intent = new Intent(context, Singnuper.class);
					intent.putExtra("job_id", list.get(position)
							.get("job_id").toString());
					context.startActivity(intent);
				}
			});
		} else {
			holder.ga.setVisibility(View.GONE);
			holder.im.setVisibility(View.GONE);
		}
		
		
		
		
		// Reset on every bind so the captured position matches the row now shown; it also finishes
		// the host, so context must be an Activity or the cast throws ClassCastException.
		holder.im.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Singnuper.class);
				intent.putExtra("job_id", list.get(position)
						.get("job_id").toString());
				context.startActivity(intent);
				((Activity)context).finish();
				
			}
		});
		
		
		return convertView;
	}

	static class ViewHolder {
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		TextView t7;
		TextView t8;
		TextView num;
		MyGridview ga;
		ImageView im;
	}

}
