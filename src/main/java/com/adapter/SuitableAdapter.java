/*
 * Binds job rows from string-keyed maps to the suitabletg_view layout, each with a chat button and
 * a check box for signing up or cancelling. The check state of each row lives in a boolean array
 * indexed by position, seeded from the row's "isJoin" value on every bind and updated by the
 * check-change listener. A click on the check box sends the cancel or sign-up request through
 * CancelSignTask or SignTask. A separate helper fills a HomePager grid with image resource ids.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mibelia.CancelSignTask;
import com.mibelia.LoginTask;
import com.mibelia.SignTask;
import com.cyretra.infor.MyIp;
import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.view.HomePager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuitableAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * One flag per row, sized from the list at construction; the array is never resized, so rows
	 * must not be added to the list afterwards.
	 */
	private  boolean []checks;
	private ImageLoader mImageLoader;
	public SuitableAdapter(List<HashMap<String, Object>> list,Context context, ImageLoader mImageLoader){
		this.list=list;
	    this.checks=new boolean[list.size()];
		this.context=context;
		this.mImageLoader=mImageLoader;
		inflater=LayoutInflater.from(context);
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	static class ViewHolder{
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		TextView t6;
		TextView t7;
		TextView t8;
		TextView num;
		ImageView v1;
		ImageView gv;
		Button xx;
		CheckBox ksbm;
		ImageView v2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.suitabletg_view, null);
			holder=new ViewHolder();
			holder.xx=(Button)convertView.findViewById(R.id.xx);
			holder.ksbm=(CheckBox)convertView.findViewById(R.id.ksbm);
			holder.t1=(TextView)convertView.findViewById(R.id.t1);
			holder.t2=(TextView)convertView.findViewById(R.id.t2);
			holder.t3=(TextView)convertView.findViewById(R.id.t3);
			holder.t4=(TextView)convertView.findViewById(R.id.t4);
			holder.t5=(TextView)convertView.findViewById(R.id.t5);
			holder.t6=(TextView)convertView.findViewById(R.id.t6);
			holder.t7=(TextView)convertView.findViewById(R.id.t7);
			holder.t8=(TextView)convertView.findViewById(R.id.t8);
			holder.v1=(ImageView)convertView.findViewById(R.id.v1);
			holder.num=(TextView)convertView.findViewById(R.id.num);
			holder.gv=(ImageView)convertView.findViewById(R.id.gv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		holder.t1.setText(list.get(position).get("name").toString());
		holder.t2.setText(list.get(position).get("time").toString());
		// The minimum price is shown with a fixed suffix appended.
		holder.t3.setText(list.get(position).get("price_min").toString()+"/\uFFFD\uFFFD"+"/\uFFFD\uFFFD");
		holder.t4.setText(list.get(position).get("type").toString());
		holder.t5.setText(list.get(position).get("work_address").toString());
		holder.t6.setText(list.get(position).get("huodongfang").toString());
		holder.t7.setText(list.get(position).get("yaoqiu").toString());
	    holder.t8.setText(list.get(position).get("addtime").toString());
		holder.num.setText(list.get(position).get("num").toString());
		holder.v1.setTag(list.get(position).get("imageUrl").toString());
		mImageLoader.addTask(list.get(position).get("imageUrl").toString(), holder.v1);
		// An empty "gv" hides the extra image. Otherwise a fixed base is prefixed to the relative
		// path to make the load URL, while the tag keeps only the relative path.
		if(list.get(position).get("gv").toString().equals("")){
			holder.gv.setVisibility(View.GONE);
		}else{
			holder.gv.setVisibility(View.VISIBLE);
			String ims="http://www.photo-site.example/"+list.get(position).get("gv").toString();
			holder.gv.setTag(list.get(position).get("gv").toString());
			mImageLoader.addTask(ims, holder.gv);
		}
		final int pos=position;
		// Each bind overwrites the row's flag from the data: "2" gives unchecked with one label,
		// and any other value gives checked with the other. A rebound row therefore reflects the
		// map, not the user's last tap.
		if(list.get(position).get("isJoin").toString().equals("2")){
			holder.ksbm.setText("\u0221\uFFFD\uFFFD\uFFFD\uFFFD");
			checks[pos]=false;
		}else {
			holder.ksbm.setText("\uFFFD\uFFFD\uFFFD\u0671\uFFFD\uFFFD\uFFFD");
			checks[pos]=true;
		}
		//聊天
		holder.xx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,ChatActivity.class);
				  intent.putExtra("name",list.get(position).get("name").toString());
				  intent.putExtra("user_type",list.get(position).get("user_type").toString() );
				  intent.putExtra("user_id", list.get(position).get("user_id").toString());
				  intent.putExtra("image", list.get(position).get("imageUrl").toString());
				  intent.putExtra("to", StringUtil.getJidByName(list.get(position).get("phoneinfo").toString()));
				  context.startActivity(intent);
			}
		});
		 // Registered before setChecked below, so the change that setChecked fires writes into
		 // this row's slot rather than into the slot of the row the recycled view showed before.
		 holder.ksbm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checks[pos]=isChecked;
			}
		});
		holder.ksbm.setChecked(checks[pos]);
		// A CheckBox toggles before its click listener runs, so isChecked here is the new state.
		// If it is checked, the cancel task is posted to MyIp.qx_bm with the job id; if it is
		// unchecked, the sign-up task is sent with uid and job_id appended as query parameters.
		holder.ksbm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(holder.ksbm.isChecked()){
					//做取消报名处理
					CancelSignTask cancel=new CancelSignTask(context, holder.ksbm, "2", null,list.get(position).get("jobid").toString()) ;
					cancel.execute(MyIp.qx_bm);
				}else{
					SignTask sign=new SignTask(context, holder.ksbm, "2", null);
					// LoginTask.uid is a static field read at click time, so the current login at
					// that moment is used, not the one at bind time.
					sign.execute(MyIp.bm+"&uid="+LoginTask.uid+"&job_id="+list.get(position).get("jobid").toString());
				}
			}
		});
		return convertView;
	}
	
	//把图片资源id填入gridview
	public void gridView(HomePager gd,int []ids){
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < ids.length; i++) {
				HashMap<String , Object> map=new HashMap<String, Object>();
				map.put("im", ids[i]);	
			 list.add(map);
		}
		SimpleAdapter ad=new SimpleAdapter(context, list, R.layout.im_view, new String[] {"im"}, 
				new int[] {R.id.im});
		gd.setAdapter(ad);
		gd.setSelector(new ColorDrawable(0));
	}
}
