/*
 * Binds rows of string-keyed maps to the yr_eval_view layout, reusing views through a ViewHolder
 * tag. Each row shows a name, an avatar queued with the shared ImageLoader from url, and a badge
 * driven by rz. The row's button opens EvalOne with the row's job fields and then finishes the
 * hosting activity, so the context must be an Activity.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.app.Activity;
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

import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.mess.EvalOne;
import com.ui.quanmeiapp.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

//评论的界面

public class InEvaAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String, Object>> list;
	 private LayoutInflater inflater;
	 private ImageLoader mImageLoader;
	public InEvaAdapter(List<HashMap<String, Object>> list,Context c,ImageLoader mImageLoader){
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
        if(convertView==null){
        	convertView=inflater.inflate(R.layout.yr_eval_view, null);
        	holder=new ViewHolder();
        	
        	 holder.t1=(TextView)convertView.findViewById(R.id.t1);
        	 holder.bt=(Button)convertView.findViewById(R.id.qpj);
          	 holder.v2=(ImageView)convertView.findViewById(R.id.v2);
        	 holder.v1=(CircleImageView)convertView.findViewById(R.id.v1);
        	 convertView.setTag(holder);
        }else{
        	holder=(ViewHolder)convertView.getTag();
        }
        // Each key read here and in the click handler must hold a non-null value, because toString
        // is called on it directly.
        holder.t1.setText(list.get(position).get("name").toString());
       
        // Re-tagging on every bind keeps a recycled avatar view tied to this row's URL rather than
        // the previous one's.
        holder.v1.setTag(list.get(position).get("url").toString()); 
   	    mImageLoader.addTask(list.get(position).get("url").toString(), holder.v1);
        
       // An rz of "1" shows the certified badge; other values clear v2.
       if(list.get(position).get("rz").toString().equals("1")){
    	   holder.v2.setImageResource(R.drawable.tx_rz);
       }else{
    	   holder.v2.setImageDrawable(null);
       }
		holder.bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras read tg_url and tg_type for the image and type, so these rows need
				// those keys as well as juid, jobid, time, work_address, name and price_min.
				Intent intent1 = new Intent(context, EvalOne.class);
				intent1.putExtra("juid", list.get(position).get("juid").toString());
				intent1.putExtra("jobid", list.get(position).get("jobid").toString());
				intent1.putExtra("image", list.get(position).get("tg_url").toString());
				intent1.putExtra("time", list.get(position).get("time").toString());
				intent1.putExtra("address", list.get(position).get("work_address").toString());
				intent1.putExtra("type", list.get(position).get("tg_type").toString());
				intent1.putExtra("name", list.get(position).get("name").toString());
				intent1.putExtra("price", list.get(position).get("price_min").toString());
					 // The evaluation screen is started before the current activity is finished.
					 context.startActivity(intent1);
	                    ((Activity) context).finish();
			}
		});
		return convertView;
	}
	 static class ViewHolder{
    	 TextView t1;
    	 Button bt;
    	 CircleImageView v1;
    	 ImageView v2;
     }

}
