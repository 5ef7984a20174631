/*
 * Binds rows of string-keyed maps to the gd_eval layout, reusing views through a ViewHolder tag.
 * getView maps the chengdu value to one of three rating images and fills name, content, time and a
 * labelled type. It sends the tg_url image to the shared ImageLoader and sets the badge through
 * SelectBgmap. Rows have no click handling.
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

import com.tools.SelectBgmap;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class GoodEvaAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String, Object>> list;
	 private LayoutInflater inflater;
	 private ImageLoader mImageLoader;
	public GoodEvaAdapter(List<HashMap<String, Object>> list,Context c,ImageLoader mImageLoader){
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
        	convertView=inflater.inflate(R.layout.gd_eval, null);
        	holder=new ViewHolder();
        	 holder.t1=(TextView)convertView.findViewById(R.id.t1);
        	 holder.t4=(TextView)convertView.findViewById(R.id.t4);
        	 holder.cont=(TextView)convertView.findViewById(R.id.cont);
        	 holder.t8=(TextView)convertView.findViewById(R.id.t8);
        	 holder.v1=(CircleImageView)convertView.findViewById(R.id.v1);
        	 holder.v2=(ImageView)convertView.findViewById(R.id.v2);
        	 holder.wj=(ImageView)convertView.findViewById(R.id.wj);
        	
        	 convertView.setTag(holder);
        }else{
        	holder=(ViewHolder)convertView.getTag();
        }
        list.get(position).get("name").toString();
        // chengdu "1", "2" or "3" picks the matching rating image; any other value leaves whatever
        // image the view already holds, which on a recycled row is the previous row's.
        if(list.get(position).get("chengdu").toString().equals("1")){
      	  
        	holder.wj.setImageResource(R.drawable.pj_xx1);
      	  
        }
        if(list.get(position).get("chengdu").toString().equals("2")){
        	holder.wj.setImageResource(R.drawable.pj_xx2);
      	  
        }
        if(list.get(position).get("chengdu").toString().equals("3")){
        	holder.wj.setImageResource(R.drawable.pj_xx3);
      	  
        }
        // Each key read here must hold a non-null value, as toString is called on it directly.
        holder.cont.setText(list.get(position).get("content").toString());
       
        holder.t1.setText(list.get(position).get("name").toString());
       
        
         holder.t8.setText(list.get(position).get("addtime").toString());
        holder.t4.setText("通告类型："+list.get(position).get("tg_type").toString());
                // The avatar view is re-tagged with this row's URL on every bind before the loader
                // task is queued, since a recycled view keeps its old tag.
                holder.v1.setTag(list.get(position).get("tg_url").toString()); 
           	    mImageLoader.addTask(list.get(position).get("tg_url").toString(), holder.v1);
      
          SelectBgmap sl=new SelectBgmap();
          sl.changrzBg(list.get(position).get("renzheng").toString(), holder.v2);
       
		return convertView;
	}
	 static class ViewHolder{
    	 TextView t1,t4,cont,t8;
    	 CircleImageView v1;
    	 ImageView v2,wj;
     }

}
