/*
 * Binds a list of string-keyed maps to rows of the singn_view layout, keeping each inflated row's
 * child views in a ViewHolder stored as the row's tag so recycled rows skip the lookups. getView
 * reads the row's map on every call and fills name, label, age, sign text and avatar, handing
 * image loading to the shared ImageLoader and badge backgrounds and age to SelectBgmap. The call
 * button opens the phone dialer with the row's number.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.SelectBgmap;
import com.ui.quanmeiapp.R;

import java.util.HashMap;
import java.util.List;

public class SingnNumAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Every map must hold each key getView reads ("type", "sex", "hits", "name", "image",
	 * "renzheng", "birthday", "sign", "dh"), because a missing key makes toString throw
	 * NullPointerException.
	 */
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private SelectBgmap selector=new SelectBgmap();
	public SingnNumAdapter(List<HashMap<String, Object>> list, Context context,
			ImageLoader mImageLoader) {
		this.list = list;
		this.context = context;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(context);

	}
	public int getCount() {
		return list.size();
	}

	/**
	 * Rows carry no item or id here: getItem is always null and getItemId always 0, so row data
	 * has to come from the list itself.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	static class ViewHolder {
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		ImageView v1;
		ImageView v2;
		ImageView iv_sf;
		Button dh;
	}
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.singn_view, null);
			holder = new ViewHolder();
			holder.dh=(Button)convertView.findViewById(R.id.dh);
			holder.t1=(TextView)convertView.findViewById(R.id.t1);
			holder.t2=(TextView)convertView.findViewById(R.id.t2);
			holder.t3=(TextView)convertView.findViewById(R.id.t3);
			holder.t4=(TextView)convertView.findViewById(R.id.t4);
			holder.v1=(ImageView)convertView.findViewById(R.id.v1);
			holder.v2=(ImageView)convertView.findViewById(R.id.v2);
			holder.iv_sf=(ImageView)convertView.findViewById(R.id.iv_sf);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only type "1" shows t2, gives it a background chosen from "sex" and uses the first label
		// for the hit count. Any other type hides t2 and uses the second label; iv_sf is hidden in
		// both branches.
		if( list.get(position).get("type").toString().equals("1")){
			holder.t2.setVisibility(View.VISIBLE);
			holder.iv_sf.setVisibility(View.GONE);
			selector.changageBg(list.get(position).get("sex").toString(), holder.t2);
			holder.t4.setText("人气("+list.get(position).get("hits").toString()+")");
		}else{
			holder.t2.setVisibility(View.GONE);
			holder.iv_sf.setVisibility(View.GONE);
			holder.t4.setText("通告("+list.get(position).get("hits").toString()+")");
		}
		holder.t1.setText(list.get(position).get("name").toString());
		// The URL goes into the tag before the load is queued, so a recycled ImageView always
		// carries the URL of the row it now shows.
		holder.v1.setTag(list.get(position).get("image").toString());
		mImageLoader.addTask(list.get(position).get("image").toString(), holder.v1);
		selector.changrzBg(list.get(position).get("renzheng").toString(), holder.v2);
		SelectBgmap selecr=new SelectBgmap();
		// Age comes from SelectBgmap.getAge on the birthday string and is written to t2 even when
		// t2 is hidden.
		int age = selecr.getAge(list.get(position).get("birthday").toString());
		holder.t2.setText(String.valueOf(age));
		// An empty sign shows a fixed placeholder instead of blank text.
		if(list.get(position).get("sign").toString().equals("")){
			holder.t3.setText("\u03b4\uFFFD\uFFFD\u0434");
		}else {
			holder.t3.setText(list.get(position).get("sign").toString());
		}
		// The listener is replaced on every bind and captures the final position, so a recycled
		// button dials the current row's "dh". ACTION_DIAL only opens the dialer with the number
		// filled in; it does not place the call.
		holder.dh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();  
                intent.setAction(Intent.ACTION_DIAL);  
                intent.setData(Uri.parse("tel:"+list.get(position).get("dh").toString())); 
                context.startActivity(intent);  
			}
		});
		return convertView;
	}
	
	
}
