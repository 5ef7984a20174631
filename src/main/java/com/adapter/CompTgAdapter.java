/*
 * Binds a list of string-keyed maps to rows of an AdapterView, reusing row views through a
 * ViewHolder stored as the view tag. For each position, getView copies map fields into text views
 * and shortens the requirement text. It also hands the avatar URL to the shared ImageLoader and
 * sets the badge through SelectBgmap. Three row controls start activities: a chat screen, a
 * comment screen and an evaluation screen. The chat and comment paths first read LoginTask.flag
 * and open LoginActivity instead while it is false; the comment and evaluation paths also finish
 * the hosting activity, so the context passed in must be an Activity.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.LoginTask;
import com.tools.SelectBgmap;
import com.tools.StringUtil;
import com.ui.quanmeiapp.LoginActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.mess.AddComments;
import com.ui.quanmeiapp.mess.EvalOne;
import com.ui.quanmeiapp.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class CompTgAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater; //视图容器
    private List<HashMap<String,Object>> list;
    private boolean[] checks;
    private ImageLoader mImageLoader;
    /**
     * The list must be non-null here, since its size is read at once; the inflater is built once
     * from the given context and reused for every row.
     */
    public CompTgAdapter(List<HashMap<String,Object>> list,Context c,ImageLoader mImageLoader){
    	this.list=list;
    	checks=new boolean[list.size()];
        this.context=c;
        this.mImageLoader=mImageLoader;
        inflater=LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list, so the widget then asks for no rows.
        return list==null?0:list.size();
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
         // A null convertView means no row is available for reuse, so the layout is inflated and
         // its child views are looked up once and cached in a new holder; recycled rows skip the
         // lookups.
         if(convertView==null){
        	 convertView=inflater.inflate(R.layout.comp_tg_view, null);
        	 holder=new ViewHolder();
        	 holder.xx=(LinearLayout)convertView.findViewById(R.id.xx);
        	 holder.pl=(LinearLayout)convertView.findViewById(R.id.pl);
        	 holder.pj=(CheckBox)convertView.findViewById(R.id.ksbm);
        	 holder.t1=(TextView)convertView.findViewById(R.id.t1);
        	 holder.t2=(TextView)convertView.findViewById(R.id.t2);
        	 holder.t3=(TextView)convertView.findViewById(R.id.t3);
        	 holder.t4=(TextView)convertView.findViewById(R.id.t4);
        	 holder.t5=(TextView)convertView.findViewById(R.id.t5);
        	 holder.t7=(TextView)convertView.findViewById(R.id.t7);
        	 holder.t8=(TextView)convertView.findViewById(R.id.t8);
        	 holder.v1=(CircleImageView)convertView.findViewById(R.id.v1);
        	 holder.v2=(ImageView)convertView.findViewById(R.id.v2);
        	 convertView.setTag(holder);
         }else{
        	 
        	 holder=(ViewHolder)convertView.getTag();
         }
        
          // Each key read here must map to a non-null value, because toString is called on it
          // directly and a missing key throws a NullPointerException.
          holder.t1.setText(list.get(position).get("name").toString());
          holder.t2.setText(list.get(position).get("time").toString());
          holder.t3.setText(list.get(position).get("price_min").toString());
          holder.t4.setText(list.get(position).get("type").toString());
          holder.t5.setText(list.get(position).get("work_address").toString());
          String yq=list.get(position).get("yaoqiu").toString();
     
          // Requirement text longer than 55 characters is cut to its first 55 plus seven dots; a
          // 60-character text shows 55 characters then the dots, while one of exactly 55 is shown
          // whole.
          if(yq.length()>55){
	         holder.t7.setText(yq.substring(0,55)+".......");
          }else{
          holder.t7.setText(yq);
          }
	         
          holder.t8.setText(list.get(position).get("addtime").toString());
          SelectBgmap sl=new SelectBgmap();
          sl.changrzBg(list.get(position).get("renzheng").toString(), holder.v2);
          // The avatar view is re-tagged with this row's URL on every bind, since a recycled view
          // still carries the previous row's tag.
          holder.v1.setTag(list.get(position).get("imageUrl").toString());
          mImageLoader.addTask(list.get(position).get("imageUrl").toString(), holder.v1);
          holder.xx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chat screen receives the peer's name, type, id and image, plus an address
				// built from the phoneinfo value by StringUtil.getJidByName; position is final so
				// each listener reads its own row.
				if(LoginTask.flag==false){
		            	 Intent intent = new Intent(context, LoginActivity.class);
		            	 context.startActivity(intent);
				}else{
				
				Intent intent = new Intent(context, ChatActivity.class);
				  intent.putExtra("name", list.get(position).get("name").toString());
				  intent.putExtra("user_type", list.get(position).get("user_type").toString());
	              
				  intent.putExtra("user_id", list.get(position).get("user_id").toString());
				  intent.putExtra("image", list.get(position).get("imageUrl").toString());
				  intent.putExtra("to",StringUtil.getJidByName(list.get(position).get("phoneinfo").toString()));
				
	                       context.startActivity(intent);
			
		}}
		});
          holder.pl.setOnClickListener(new OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				if(LoginTask.flag==false){
  		            	 Intent intent = new Intent(context, LoginActivity.class);
  		            	 context.startActivity(intent);
  				}else{
  					Intent intent1 = new Intent(context, AddComments.class);
  					// The type extra is always "0", sent with the row's jobid; the cast and finish
  					// close the current screen after the comment screen starts.
  					intent1.putExtra("jobid", list.get(position).get("jobid").toString());
  					intent1.putExtra("type","0");
  					 context.startActivity(intent1);
 	                    ((Activity) context).finish();
  			
  		}}
  		});
          
          // A pingjia of "1" locks the box as checked and unclickable; any other value leaves it
          // unchecked and enabled, with a listener that opens the evaluation screen. A listener
          // set for an earlier row can stay on a recycled box, but a disabled box does not deliver
          // clicks.
          if(list.get(position).get("pingjia").toString().equals("1")){
        	  holder.pj.setChecked(true);
        	  holder.pj.setEnabled(false);
        	  holder.pj.setClickable(false);
        	  holder.pj.setFocusable(false);
        	  
          }else{
        	  holder.pj.setChecked(false);
        	  holder.pj.setEnabled(true);
        	  holder.pj.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Passes the row's ids and display fields to EvalOne, then finishes the
    				// hosting activity; this path does not read LoginTask.flag.
    				Intent intent1 = new Intent(context, EvalOne.class);
    				intent1.putExtra("juid", list.get(position).get("juid").toString());
    				intent1.putExtra("jobid", list.get(position).get("jobid").toString());
    				intent1.putExtra("image", list.get(position).get("imageUrl").toString());
    				intent1.putExtra("time", list.get(position).get("time").toString());
    				intent1.putExtra("address", list.get(position).get("work_address").toString());
    				intent1.putExtra("type", list.get(position).get("type").toString());
    				intent1.putExtra("name", list.get(position).get("name").toString());
    				intent1.putExtra("price", list.get(position).get("price_min").toString());
    					 context.startActivity(intent1);
   	                     ((Activity) context).finish();
    			}
    		});
          }
        return convertView;
    }
    static class ViewHolder{
    	LinearLayout xx;
    	LinearLayout pl;
    	CheckBox pj;
    	TextView t1,t2,t3,t4,t5,t7,t8;
    	CircleImageView v1;
    	ImageView v2;
    }
}
