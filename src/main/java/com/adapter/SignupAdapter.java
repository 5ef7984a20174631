/*
 * Fills tg_view rows from a list of maps, reusing recycled rows through a ViewHolder kept as the
 * row's tag. Each bind decides from LoginTask.type whether the ksbm button shows, applies a font
 * loaded once in the constructor, fills the text fields, truncates long "yaoqiu" text, shows an
 * image grid only for a non-empty "image" value, and queues the "imageUrl" value with the
 * ImageLoader. ksbm starts a CancelSignTask for the row's "jobid"; xx and pl are gated on
 * LoginTask.flag and lead to ChatActivity or AddComments; any other click on the row opens TgMess.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.mibelia.CancelSignTask;
import com.mibelia.LoginTask;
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

public class SignupAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<HashMap<String, Object>> list;
	private ImageLoader mImageLoader;
	private Context context;

	public SignupAdapter(List<HashMap<String, Object>> list, Context con,
			ImageLoader mImageLoader) {
		this.list = list;
		this.context = con;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(con);
		// The font is read from assets once per adapter and reused by every row, instead of once
		// per bind.
		typeface = Typeface.createFromAsset(con.getAssets(), "fonts/dqw.ttf");
		sm = new SelectBgmap();
		Log.d("mmmmmmmmmmmm123", "123456");
	}

	private Typeface typeface;
	private SelectBgmap sm;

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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tg_view, null);
			holder = new ViewHolder();
			holder.xx = (LinearLayout) convertView.findViewById(R.id.xx);
			holder.pl = (LinearLayout) convertView.findViewById(R.id.pl);
			holder.ksbm = (Button) convertView.findViewById(R.id.ksbm);
			holder.mzx = (TextView) convertView.findViewById(R.id.mzx);
			holder.mpl = (TextView)convertView.findViewById(R.id.mpl);
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.t5 = (TextView) convertView.findViewById(R.id.t5);
			holder.t7 = (TextView) convertView.findViewById(R.id.t7);
			holder.t8 = (TextView) convertView.findViewById(R.id.t8);
			holder.v1 = (CircleImageView) convertView.findViewById(R.id.v1);
			holder.v2 = (ImageView) convertView.findViewById(R.id.v2);
			holder.ga = (MyGridview) convertView.findViewById(R.id.gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// ksbm is hidden when a type is set and differs from "1"; a null type or "1" shows it.
		// Example: type "2" hides it, no type shows it.
		if (LoginTask.type != null && !LoginTask.type.equals("1")) {
			holder.ksbm.setVisibility(View.GONE);
		} else {
			holder.ksbm.setVisibility(View.VISIBLE);
		}
		// Each map must hold non-null name, time, price_min, type, work_address, yaoqiu, image,
		// addtime, renzheng, imageUrl, isJoin, jobid, user_id, user_type and phoneinfo values, or
		// toString throws NullPointerException.
		holder.t1.setText(list.get(position).get("name").toString());
		holder.t2.setText(list.get(position).get("time").toString());
		holder.t3.setText(list.get(position).get("price_min").toString());
		holder.t4.setText(list.get(position).get("type").toString());

		holder.t5.setText(list.get(position).get("work_address").toString());
		String yq = list.get(position).get("yaoqiu").toString();
		// The typeface is applied on every bind, covering t7, mzx, mpl, t5, t2 and t1; t3, t4 and
		// t8 are left unchanged.
		holder.t7.setTypeface(typeface);
		
		holder.mzx.setTypeface(typeface);
		holder.mpl.setTypeface(typeface);
		holder.t5.setTypeface(typeface);
		holder.t2.setTypeface(typeface);
		holder.t1.setTypeface(typeface);
		
		final String ims = list.get(position).get("image").toString();
		// An empty image value hides the grid; both branches set visibility because the row may be
		// recycled from one that showed images.
		if (!ims.equals("") && ims != null) {
			holder.ga.setVisibility(View.VISIBLE);
			String[] images = StringUtil.convertStrToArray(ims);

			holder.ga.setAdapter(new MyTgImage(images, context, mImageLoader));
			holder.ga.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Opens GalleryUrlActivity with the tapped cell's index and the whole image string,
			// e.g. the first cell sends position 0.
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

		// Shorten long requirement texts
		if (yq.length() > 65) {
			// A 70-character text shows its first 65 characters plus seven dots. Only the
			// 5-character tail is cut, so the same text appearing earlier is kept as it is.
			holder.t7.setText(yq.substring(0, 65) + ".......");
		} else {
			// Text of 65 characters or fewer lands here unchanged.
			holder.t7.setText(yq);
		}
	
		holder.t8.setText(list.get(position).get("addtime").toString());

		sm.changrzBg(list.get(position).get("renzheng").toString(), holder.v2);

		holder.v1.setTag(list.get(position).get("imageUrl").toString());
		mImageLoader.addTask(list.get(position).get("imageUrl").toString(),
				holder.v1);
		Log.d("issssss", list.get(position).get("isJoin").toString());
		 holder.ksbm.setBackgroundResource(R.drawable.bm_tbax);

		// holder is assigned more than once above, so a final copy is needed for the anonymous
		// listener to capture it.
		final ViewHolder holder1 = holder;
		holder.ksbm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button hides itself before the task starts; the task receives the same
				// button and the row's jobid, and MyIp.qx_bm is its execute argument.
				holder1.ksbm.setVisibility(View.GONE);
				CancelSignTask st = new CancelSignTask(
						context, holder1.ksbm, "1", null, list.get(position)
								.get("jobid").toString());
				st.execute(MyIp.qx_bm);

			}
		});
		holder.xx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login (LoginTask.flag false) only LoginActivity opens. Messaging a row
				// whose user_id equals LoginTask.uid shows a toast instead of the chat; otherwise
				// ChatActivity gets the row's name, user_type, user_id, imageUrl and the value
				// StringUtil.getJidByName derives from phoneinfo.
				if (!LoginTask.flag) {
					Intent on = new Intent(context, LoginActivity.class);
					context.startActivity(on);
				} else {
					String name = list.get(position).get("user_id").toString();
					 if(name.equals(LoginTask.uid)){
						 Toast.makeText(context, "不能给自己发消息", Toast.LENGTH_SHORT).show();
						}else{
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("name", list.get(position).get("name")
							.toString());
					intent.putExtra("user_type", list.get(position)
							.get("user_type").toString());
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
				
				
			}
		});
		holder.pl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!LoginTask.flag) {
					Intent on = new Intent(context, LoginActivity.class);
					context.startActivity(on);
				}else{
					// After starting AddComments with the row's jobid and type "0", the host
					// activity is finished, so context must be an Activity or the cast throws
					// ClassCastException.
					Intent pl = new Intent(context, AddComments.class);
					pl.putExtra("jobid", list.get(position).get("jobid")
							.toString());
					pl.putExtra("type", "0");
					context.startActivity(pl);
					((Activity)context).finish();
				}
				
			}
		});
		// Listeners are replaced on each bind so the captured position matches the row shown; this
		// one covers taps outside xx, pl, ksbm and the grid.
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
		TextView mzx,mpl;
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

}
