/*
 * Binds job notice maps to tg_view rows, styling text with a typeface loaded once from assets in
 * the constructor. getView fills the text fields, loads the poster avatar, and, when the row has
 * an "image" string, splits it into a MyTgImage grid whose taps open GalleryUrlActivity. The
 * sign-up button's visibility, background and action depend on the static LoginTask.type and the
 * row's "isJoin". The message, comment and whole-row clicks read LoginTask.flag and LoginTask.uid
 * when tapped and open the chat, comment or detail screen.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.LoginTask;
import com.mibelia.SignTask;
import com.cyretra.infor.MyIp;
import com.tools.SelectBgmap;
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

/**
 *通告列表的adapter
 */
public class TgAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private Typeface typeface;
	private SelectBgmap selector;
	public TgAdapter(List<HashMap<String, Object>> list, Context context,
			ImageLoader mImageLoader) {
		this.list = list;
		this.context = context;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(context);
		// The font file is read from assets each time an adapter is built, not per row; the same
		// Typeface is then applied on every bind.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dqw.ttf");
		selector=new SelectBgmap();
		Log.d("mmmmmmmmmmmm123", "123456");
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		if(list==null){
			return 0;
		}else{
			return list.size();
		}
		
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	static class ViewHolder {
		LinearLayout xx;
		LinearLayout pl;
		Button ksbm;
		TextView mzx;
		TextView mpl;
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		TextView t7;
		TextView t8;
		CircleImageView v1;
		ImageView v2;
		MyGridview ga;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tg_view, null);
			holder = new ViewHolder();
			holder.xx = (LinearLayout) convertView.findViewById(R.id.xx);
			holder.pl = (LinearLayout) convertView.findViewById(R.id.pl);
			holder.ksbm = (Button) convertView.findViewById(R.id.ksbm);
			holder.mzx = (TextView) convertView.findViewById(R.id.mzx);
			holder.mpl = (TextView) convertView.findViewById(R.id.mpl);
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.t5 = (TextView) convertView.findViewById(R.id.t5);
			holder.t7 = (TextView) convertView.findViewById(R.id.t7);
			holder.t8 = (TextView) convertView.findViewById(R.id.t8);
			holder.v1 = (CircleImageView) convertView
					.findViewById(R.id.v1);
			holder.v2 = (ImageView) convertView.findViewById(R.id.v2);
			holder.ga = (MyGridview) convertView.findViewById(R.id.gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every bind so a recycled row does not keep the previous row's
		// state. A null type shows the button, and any known type other than "1" hides it;
		// "isJoin" below can still hide it.
		if(LoginTask.type!=null && !LoginTask.type.equals("1")){
			holder.ksbm.setVisibility(View.GONE);
		}else {
			holder.ksbm.setVisibility(View.VISIBLE);
		}
		
		holder.t1.setText(list.get(position).get("name").toString());
		holder.t2.setText(list.get(position).get("time").toString());
		holder.t3.setText(list.get(position).get("price_min").toString());
		holder.t4.setText(list.get(position).get("type").toString());
		holder.t5.setText(list.get(position).get("work_address").toString());
		String yq=list.get(position).get("yaoqiu").toString();
		holder.t7.setTypeface(typeface);
		holder.mzx.setTypeface(typeface);
		holder.mpl.setTypeface(typeface);
	    holder.t5.setTypeface(typeface);
	    holder.t2.setTypeface(typeface);
	    holder.t1.setTypeface(typeface);
		// A new MyTgImage adapter is built from the split string on each bind. The item click
		// passes both the tapped index and the full unsplit string, so GalleryUrlActivity gets
		// every image and knows which one to open first.
		final String ims=list.get(position).get("image").toString();
		if (!ims.equals("")&& ims != null) {
			holder.ga.setVisibility(View.VISIBLE);
			String imsStr[] = StringUtil.convertStrToArray(ims);
			MyTgImage ad = new MyTgImage(imsStr, context, mImageLoader);
			holder.ga.setAdapter(ad);
			holder.ga.setSelector(new ColorDrawable(0));
			holder.ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int arg2, long arg3) {
					
					Intent intent=new Intent(context, GalleryUrlActivity.class);
					intent.putExtra("position", arg2);
					intent.putExtra("image", ims);
					context.startActivity(intent);
				}
			});
		}else {
			holder.ga.setVisibility(View.GONE);
		}
		
		// The tail from index 65 is swapped for seven dots. A 70-character text shows its first 65
		// characters followed by ".......".
		if(yq.length()>65){
			holder.t7.setText(yq.substring(0, 65) + ".......");
		}else{
			holder.t7.setText(yq);
		}
		
		holder.t8.setText(list.get(position).get("addtime").toString());
		// The "renzheng" value picks the badge drawn on v2 through SelectBgmap.changrzBg.
		selector.changrzBg(list.get(position).get("renzheng").toString(), holder.v2);
		holder.v1.setTag(list.get(position).get("imageUrl").toString());
		mImageLoader.addTask(list.get(position).get("imageUrl").toString(), holder.v1);
		Log.d("issssss", list.get(position).get("isJoin").toString());
			// "isJoin" decides the button's role. "2" hides it, "1" shows a confirm dialog before
			// signing up, and "0" sends the user to the login screen.
			if(list.get(position).get("isJoin").toString().equals("2")){
				holder.ksbm.setVisibility(View.GONE);
			}
		if(list.get(position).get("isJoin").toString().equals("1")){
		holder.ksbm.setBackgroundResource(R.drawable.bm_tb);
		holder.ksbm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				AlertDialog.Builder dia = new AlertDialog.Builder(context);
				// The raw map value is compared without toString, so the alternate message appears
				// only when it is stored as a String equal to that id.
				if(list.get(position).get("user_id").equals("2233")){
					dia.setMessage("报名彩虹转发的通告，简历将会发送到通告详情中的邮箱！");
				}else{
					dia.setMessage("是否报名该通告");
				}
				dia.setNeutralButton(
								context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Runs only from the neutral button; the negative button
										// has a null listener, so it just dismisses the dialog.
										// Here the task gets "1", where SuitableAdapter passes
										// "2".
										SignTask sign=new  SignTask(context, holder.ksbm, "1", null);
										sign.execute(MyIp.bm+"&uid="+LoginTask.uid+"&job_id="+list.get(position).get("jobid").toString());
									}
								});
				dia.setNegativeButton(
						context.getString(R.string.exit),
						null);
				dia.create().show();
			}
		});
		}
		if(list.get(position).get("isJoin").toString().equals("0")){
			holder.ksbm.setBackgroundResource(R.drawable.bm_tb);
			holder.ksbm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			});
		
		}
		holder.xx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, the user goes to login. When logged in, messaging one's own
				// notice is refused with a toast. Otherwise the chat opens with "to" derived from
				// "phoneinfo" by StringUtil.getJidByName.
				if(!LoginTask.flag){
					Intent intent=new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{
					if(list.get(position).get("user_id").toString().equals(LoginTask.uid)){
						Toast.makeText(context, "不能给自己发消息", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context,ChatActivity.class);
						intent.putExtra("name",list.get(position).get("name").toString());
						intent.putExtra("user_type", list.get(
								position).get("user_type").toString());
						intent.putExtra("user_id", list.get(position).get("user_id").toString());
						intent.putExtra("image", list.get(position).get("imageUrl").toString());
						intent.putExtra("to",StringUtil.getJidByName(list.get(position)
								.get("phoneinfo").toString()));
						context.startActivity(intent);
					}
				}
				}
		});
		
        holder.pl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!LoginTask.flag){
					Intent intent=new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{
					// Comments need a login too. The job id goes to AddComments with type "0".
					Intent intent=new Intent(context, AddComments.class);
					intent.putExtra("jobid", list.get(position).get("jobid").toString());
					intent.putExtra("type", "0");
					context.startActivity(intent);
				}
			}
		});
		// Set on the row itself, so taps that land outside the child buttons open the notice
		// detail for this row's job id.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,TgMess.class);
				intent.putExtra("jobid", list.get(position).get("jobid").toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
