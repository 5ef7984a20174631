/*
 * Binds rows of string-keyed maps to the mysing_view layout, reusing views through a ViewHolder
 * tag. getView copies eight map fields straight into text views, appends a fixed suffix to the
 * price and queues the imageUrl picture with the shared ImageLoader. The row's button opens a chat
 * screen with the row's user details; this path does no login check and does not finish the
 * activity.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.chat.ChatActivity;

import java.util.HashMap;
import java.util.List;

public class MySignAdapter extends BaseAdapter {
	private Context context;
	 private List<HashMap<String,Object>> list;
	 private LayoutInflater inflater;
	 private ImageLoader mImageLoader;
	 public MySignAdapter(List<HashMap<String,Object>> list,Context c,ImageLoader mImageLoader){
		 this.list=list;
		 this.context=c;
		 this.mImageLoader=mImageLoader;
		 inflater=LayoutInflater.from(c);
	 }
	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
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
        // A null convertView means no row can be reused, so the layout is inflated and its views
        // are cached in a new holder; later binds fetch the holder from the tag.
        if(convertView==null){
        	convertView=inflater.inflate(R.layout.mysing_view, null);
        	holder=new ViewHolder();
        	 holder.xx=(Button)convertView.findViewById(R.id.xx);
        	 holder.t1=(TextView)convertView.findViewById(R.id.t1);
        	 holder.t2=(TextView)convertView.findViewById(R.id.t2);
        	 holder.t3=(TextView)convertView.findViewById(R.id.t3);
        	 holder.t4=(TextView)convertView.findViewById(R.id.t4);
        	 holder.t5=(TextView)convertView.findViewById(R.id.t5);
        	 holder.t6=(TextView)convertView.findViewById(R.id.t6);
        	 holder.t7=(TextView)convertView.findViewById(R.id.t7);
        	 holder.t8=(TextView)convertView.findViewById(R.id.t8);
        	 holder.v1=(ImageView)convertView.findViewById(R.id.v1);
        	
        	 convertView.setTag(holder);
        }else{
        	holder=(ViewHolder)convertView.getTag();
        }
        
         // Each key read here must hold a non-null value, as toString is called on it directly;
         // the requirement text in t7 is shown in full with no length cut.
         holder.t1.setText(list.get(position).get("name").toString());
         holder.t2.setText(list.get(position).get("time").toString());
     
         holder.t3.setText( list.get(position).get("price_min").toString() +"/\ufffd\ufffd/\ufffd\ufffd");
         holder.t4.setText(list.get(position).get("type").toString());
         holder.t5.setText(list.get(position).get("work_address").toString());
         holder.t6.setText(list.get(position).get("huodongfang").toString());
         holder.t7.setText(list.get(position).get("yaoqiu").toString());
         holder.t8.setText(list.get(position).get("addtime").toString());
         // The image view is re-tagged with this row's URL on every bind, since a recycled view
         // keeps the previous tag.
         holder.v1.setTag(list.get(position).get("imageUrl").toString());
   	     mImageLoader.addTask(list.get(position).get("imageUrl").toString(),holder.v1);
         holder.xx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Chat extras carry name, user_type, user_id and image, and the address comes from
				// phoneinfo through StringUtil.getJidByName; position is final so the listener
				// reads its own row.
				Intent intent = new Intent(context, ChatActivity.class);
				  intent.putExtra("name", list.get(position).get("name").toString());
				  intent.putExtra("user_type", list.get(position).get("user_type").toString());
	              
				  intent.putExtra("user_id", list.get(position).get("user_id").toString());
				  intent.putExtra("image", list.get(position).get("imageUrl").toString());
				  intent.putExtra("to",StringUtil.getJidByName(list.get(position).get("phoneinfo").toString()));
				
	                      context.startActivity(intent);
			
			}
		});
         return convertView;
	}
	 static class ViewHolder{
    	 TextView t1,t2,t3,t4,t5,t6,t7,t8;
    	 ImageView v1,v2;
    	 Button xx;
     }

}
