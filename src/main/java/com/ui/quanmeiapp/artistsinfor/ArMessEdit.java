/*
 * Profile editing screen for the logged-in user. onCreate sizes the header, starts three
 * background tasks that fill the header, the counters and the profile fields for LoginTask.uid,
 * and sends every tap to onClick. Text fields are edited in separate activities started for a
 * result, and onActivityResult copies the returned "text" extra into the matching view. The three
 * body measurements come from a bottom wheel dialog built by getSw, which stores them in chest,
 * waist and buttocks. Tapping wc posts the displayed values to MyIp.changUser and closes the
 * screen.
 */
package com.ui.quanmeiapp.artistsinfor;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.GetFile;
import com.mibelia.GetUserInfor;
import com.mibelia.LoginTask;
import com.mibelia.MyNumTask;
import com.mibelia.PostSetinfo;
import com.mibelia.UrlCacheMap;
import com.entity.MyUserView;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.dialog.NumericWheelAdapter;
import com.tools.dialog.OnWheelChangedListener;
import com.tools.dialog.WheelView;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.FriendGroup;
import com.ui.quanmeiapp.mine.WriteBir;
import com.ui.quanmeiapp.mine.WriteHeit;
import com.ui.quanmeiapp.mine.WriteName;
import com.ui.quanmeiapp.mine.WriteSign;
import com.ui.quanmeiapp.mine.WriteWeit;
import com.ui.quanmeiapp.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArMessEdit extends ActivityGroup implements OnClickListener{
	private LinearLayout fs;
	private LinearLayout gz;
	private LinearLayout hp;
	private LinearLayout rq;
	
	private TextView heit;
	private TextView my_ph;
	private TextView je;
	
	private TextView sh;
	private TextView rl_rq;
	private TextView rl_hp;
	private TextView rl_fs;
	private TextView rl_gz;
	private TextView my_n;
	private  RelativeLayout h_bg;
	private  Button fh;
	private  Button wc;
	private TextView name;
	private TextView sign;
	private TextView qm_id;
	private TextView tv;
	private CircleImageView v1;
	private ImageView v2;
	private ImageView ima;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	
	private  RelativeLayout tz;
	private  RelativeLayout he;
	private  RelativeLayout jian;
	private  RelativeLayout mph;
	private  RelativeLayout bir;
	private  RelativeLayout my_name;
	private  TextView tzg;
	private  Dialog dialog;
	private int t_with;
	private LinearLayout interGELinearLayout;
	private int tag;
	/**
	 * Only the wheel dialog's confirm button sets chest, waist and buttocks, and it sets all three
	 * together. While chest is null, the save request leaves out all three.
	 */
	private String chest=null;
	private String waist=null;
	private String buttocks=null;
	private boolean wheelScrolled = false;
	private int beforeMonth = -1;
	private View mottom;
	private Drawable fm_map=null;
	private UrlCacheMap uc = new UrlCacheMap();
	private Dialog dia;
	private String sw_num;
	private View view;
	private Bitmap bitmap = null;
	private File tempFile = null;
	private String remenderTime;
	private WheelView wheel_month ;
	private WheelView wheel_day;
	private WheelView wheel_hours;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.art_edit);
		h_bg=(RelativeLayout) findViewById(R.id.h_bg);
		rl_rq=(TextView) findViewById(R.id.rl_rq);
		rl_hp=(TextView) findViewById(R.id.rl_hp);
		rl_fs=(TextView) findViewById(R.id.rl_fs);
		rl_gz=(TextView) findViewById(R.id.rl_gz);
		fh=(Button) findViewById(R.id.fh);
		wc=(Button) findViewById(R.id.wc);
		
		name=(TextView) findViewById(R.id.name);
		sign=(TextView) findViewById(R.id.sign);
		ima=(ImageView) findViewById(R.id.ima);
		
		iv1=(ImageView) findViewById(R.id.iv1);
		iv2=(ImageView) findViewById(R.id.iv2);
		iv3=(ImageView) findViewById(R.id.iv3);
		fs=(LinearLayout) findViewById(R.id.fs);
		gz=(LinearLayout) findViewById(R.id.gz);
		hp=(LinearLayout) findViewById(R.id.hp);
		rq=(LinearLayout) findViewById(R.id.rq);
		jian=(RelativeLayout) findViewById(R.id.jian);
		mph=(RelativeLayout) findViewById(R.id.mph);
		he=(RelativeLayout) findViewById(R.id.he);
		tz=(RelativeLayout) findViewById(R.id.tz);
		bir=(RelativeLayout) findViewById(R.id.bir);
		my_name=(RelativeLayout) findViewById(R.id.my_name);
		qm_id=(TextView) findViewById(R.id.qm_id);
		my_ph=(TextView) findViewById(R.id.my_ph);
		je=(TextView) findViewById(R.id.je);
		heit=(TextView) findViewById(R.id.heit);
		tzg=(TextView) findViewById(R.id.tzg);
		sh=(TextView) findViewById(R.id.sh);
		my_n=(TextView) findViewById(R.id.my_n);
		v1=(CircleImageView) findViewById(R.id.v1);
		v2=(ImageView) findViewById(R.id.v2);
		
		t_with=Infor.with;
		int with=Infor.with;
		LayoutParams lay=(LayoutParams) h_bg.getLayoutParams();
		lay.width=with;
		// The header keeps a 7:4 ratio to Infor.with using integer math, so a width of 1080 gives
		// 1080*4/7 = 617.
		lay.height=with*4/7;
		h_bg.setLayoutParams(lay);
		
		// MyUserView groups the header background, name, sign and both avatar views. It is handed
		// to GetFile together with hp and the same get_user URL that GetUserInfor requests below.
		MyUserView mv =new MyUserView();
		mv.setH_bg(h_bg);
		mv.setName(name);
		mv.setSign(sign);
		mv.setV1(v1);
		mv.setV2(v2);
		
		GetFile gfi =new GetFile(mv,this,"1",hp);
		
		gfi.execute(MyIp.get_user+"&userId="+LoginTask.uid);
		
		// MyNumTask receives the four counter labels in the order rq, fs, gz, hp, plus the rq_num
		// URL for this user.
		MyNumTask mn =new MyNumTask(rl_rq,rl_fs,rl_gz,rl_hp);
		mn.execute(MyIp.rq_num+"&uid="+LoginTask.uid);
		GetUserInfor gf =new GetUserInfor(qm_id,my_ph,je,heit,sh,tzg,my_n);
		gf.execute(MyIp.get_user+"&userId="+LoginTask.uid);
		
		v1.setOnClickListener(this);
		h_bg.setOnClickListener(this);
		fh.setOnClickListener(this);
		jian.setOnClickListener(this);
		mph.setOnClickListener(this);
		he.setOnClickListener(this);
		tz.setOnClickListener(this);
		bir.setOnClickListener(this);
		wc.setOnClickListener(this);
		fs.setOnClickListener(this);
		gz.setOnClickListener(this);
		rq.setOnClickListener(this);
		my_name.setOnClickListener(this);
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Resume and pause are reported to the analytics agent in pairs.
		MobclickAgent.onResume(this);
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code maps to the view that one editor result fills: 0 birthday, 1 weight, 2
		// height, 3 my_ph, 4 sign, 5 nickname. Only result code 2 is copied, so any other result
		// leaves the field as it was.
		if(requestCode==4 &&resultCode==2 ){
			je.setText(data.getExtras().getString("text"));
		}
		if(requestCode==3 &&resultCode==2 ){
			my_ph.setText(data.getExtras().getString("text"));
		
		}
		if(requestCode==2 &&resultCode==2 ){
			// Height and weight get their unit back here because onClick strips the last two
			// characters before handing the number to the editor; for example, "170" returns as
			// "170cm".
			heit.setText(data.getExtras().getString("text")+"cm");
		}
		if(requestCode==1 &&resultCode==2 ){
			tzg.setText(data.getExtras().getString("text")+"kg");
		}
		if(requestCode==0 &&resultCode==2 ){
			sh.setText(data.getExtras().getString("text"));
			
		}
		if(requestCode==5 &&resultCode==2 ){
			my_n.setText(data.getExtras().getString("text"));
		
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fh:this.finish();
			break;
		case R.id.fs:Intent it1=new Intent(this,FriendGroup.class);
		startActivity(it1);
			break;
		// Fields go out as displayed, without the "cm" and "kg" units that GetUserInfor adds on load.
		case R.id.wc:
			List<NameValuePair> paramas1 = new ArrayList<NameValuePair>(); 
			paramas1.add(new BasicNameValuePair("id", String.valueOf(LoginTask.uid))); 
			paramas1.add(new BasicNameValuePair("height",heit.getText().toString().replace("cm", ""))); 
			paramas1.add(new BasicNameValuePair("weight",tzg.getText().toString().replace("kg", ""))); 
			paramas1.add(new BasicNameValuePair("sign",je.getText().toString()));
			paramas1.add(new BasicNameValuePair("nickname", my_n.getText().toString()));
			paramas1.add(new BasicNameValuePair("birthday", sh.getText().toString()));
			
			// chest is non-null only after the wheel dialog has been confirmed, and that button
			// sets waist and buttocks at the same time. So the three measurements are sent
			// together or not at all.
			if(chest!=null){
				paramas1.add(new BasicNameValuePair("chest", chest));
				paramas1.add(new BasicNameValuePair("waist", waist));
				paramas1.add(new BasicNameValuePair("buttocks", buttocks));
			
			}
			// The post is started and the screen finishes at once, without waiting for the reply.
			PostSetinfo info1=new PostSetinfo(ArMessEdit.this, paramas1,1);
			info1.execute(MyIp.changUser);
			this.finish();
			
			break;
		case R.id.tz:
			Intent it5=new Intent(this,WriteWeit.class);
			// Drops the last two characters, the "kg" unit, so the editor gets the bare number:
			// "55kg" becomes "55".
			it5.putExtra("text",tzg.getText().toString().substring(0, tzg.getText().toString().length()-2));
			startActivityForResult(it5, 1);
			break;
		case R.id.gz:
			Intent itt=new Intent(this,FriendGroup.class);
			startActivity(itt);
			break;
		case R.id.mph:
			// Measurements are picked in the wheel dialog rather than in an editor activity.
			getSw();
			break;
		case R.id.bir:
			Intent it6=new Intent(this,WriteBir.class);
			it6.putExtra("text",sh.getText().toString());
			startActivityForResult(it6, 0);
			break;
		case R.id.jian:
			Intent it2=new Intent(this,WriteSign.class);
			it2.putExtra("text",je.getText().toString());
			startActivityForResult(it2, 4);
			break;
		case R.id.my_name:
			Intent itn=new Intent(this,WriteName.class);
			itn.putExtra("text",my_n.getText().toString());
			startActivityForResult(itn, 5);
			break;
		case R.id.he:
			Intent it4=new Intent(this,WriteHeit.class);
			it4.putExtra("text",heit.getText().toString().substring(0, heit.getText().toString().length()-2));
			startActivityForResult(it4, 2);
			break;
		
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	
	}
	
	/**
	 * On any wheel change, rebuilds sw_num as "a-b-c" from all three wheels. Each index is offset
	 * by 50 to match the adapters' lower bound, so indexes 1, 3, 1 give "51-53-51".
	 */
	private OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			sw_num=String.valueOf(wheel_month.getCurrentItem()+50+"-");
			 sw_num+=String.valueOf(wheel_day.getCurrentItem()+50)+"-";
			 sw_num+=String.valueOf(wheel_hours.getCurrentItem() + 50);
			 
		}
	};
	/**
	 * Builds a fresh dialog on each call, with the wheels starting at indexes 1, 3 and 1. Values
	 * are stored only when the confirm view is tapped, so cancelling keeps the earlier
	 * measurements.
	 */
	private void getSw() {
		mottom = (View) getLayoutInflater()
				.inflate(
						R.layout.sw_view,
						null);
		
		dialog=new Dialog(this,R.style.Dialog_Fullscreen);

		// Text size depends on screen width (see adjustFontSize) and is applied to the wheels just
		// before the dialog is shown.
		int textSize = adjustFontSize(getWindow().getWindowManager());
		
		wheel_month = (WheelView) mottom.findViewById(R.id.wl1);
		wheel_month.setTag("month");
		wheel_month.setAdapter(new NumericWheelAdapter(50,120));
		wheel_month.setCurrentItem(1);
		wheel_month.setCyclic(true);
		wheel_month.addChangingListener(wheelChangeListener);
		
		wheel_day = (WheelView) mottom.findViewById(R.id.wl2);
		wheel_day.setAdapter(new NumericWheelAdapter(50,120));
		wheel_day.setCurrentItem(3);
		wheel_day.setTag("day");
		wheel_day.setCyclic(true);
		wheel_day.addChangingListener(wheelChangeListener);
		
		wheel_hours = (WheelView) mottom.findViewById(R.id.wl3);
		wheel_hours.setAdapter(new NumericWheelAdapter(50,120));
		wheel_hours.setCyclic(true);
		wheel_hours.setTag("hours");
		wheel_hours.setCurrentItem(1);
		wheel_hours.addChangingListener(wheelChangeListener);

		Window window = dialog.getWindow();
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is anchored to the bottom and is a third of Infor.height tall; for example, a
		// height of 1920 gives 640 pixels.
		window.setGravity(Gravity.BOTTOM);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.height = Infor.height/3; // 高度
		window.setAttributes(lp);
		wheel_month.TEXT_SIZE = textSize;
		wheel_day.TEXT_SIZE = textSize;
		wheel_hours.TEXT_SIZE = textSize;
		
		dialog.show();
		TextView qx=(TextView) mottom.findViewById(R.id.ch_bt);
		TextView wc=(TextView) mottom.findViewById(R.id.wc_bt);
		qx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		wc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index plus 50 gives the stored value, so index 1 stores "51". my_ph then shows
				// the three values joined with dashes.
				chest=String.valueOf(wheel_month.getCurrentItem()+50);
				waist=String.valueOf(wheel_day.getCurrentItem()+50);
				buttocks=String.valueOf(wheel_hours.getCurrentItem()+50);
				my_ph.setText(chest+"-"+waist+"-"+buttocks);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 调整字体大小 px单位
	 */
	public static int adjustFontSize(WindowManager windowManager) {

		// Widths are checked in ascending order and the first bound that fits wins: 240 or less
		// gives 10, up to 320 gives 14, up to 480 gives 24, up to 540 gives 26. Anything wider
		// keeps 34, so a width of 720 gives 34.
		int textSize = 34;
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		if (screenWidth <= 240) {
			textSize = 10;
		} else if (screenWidth <= 320) {
			textSize = 14;
		} else if (screenWidth <= 480) {
			textSize = 24;
		} else if (screenWidth <= 540) {
			textSize = 26;
		}

		return textSize;
	}

	
}
