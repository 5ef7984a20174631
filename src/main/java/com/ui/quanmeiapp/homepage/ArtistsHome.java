/*
 * Shows one artist's home page, whose artist id comes from the intent extra "id". onCreate sizes
 * the header to the screen width and starts four async tasks that fill the profile views, counters
 * and follow state from server URLs built on MyIp. It also starts three child activities inside
 * this ActivityGroup and keeps their window views, so each tab click only swaps which view sits in
 * the vp container. Tab buttons run two separate paths: the RadioGroup listener moves the
 * indicator, and onClick swaps the content. The follow button needs a logged-in user who is not
 * the artist being viewed.
 */
package com.ui.quanmeiapp.homepage;

import ImageManager.ImageLoader;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.AttentionTask;
import com.mibelia.GetArtistMap;
import com.mibelia.GetTask;
import com.mibelia.HomeFile;
import com.mibelia.IsAttentionTask;
import com.mibelia.LoginTask;
import com.mibelia.MyScondNum;
import com.entity.MyUserView;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.LoginActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.artistsinfor.ArtistsGrid;
import com.ui.quanmeiapp.artistsinfor.BasicInfor;
import com.ui.quanmeiapp.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 艺人主页
 * 
 */
public class ArtistsHome extends ActivityGroup implements View.OnClickListener {

	private Intent basicInfoIntent, gridIntent, experienceIntent;
	private LinearLayout ql, hpLayout, attentionLayout,lt;
	private ImageView icon, indicator1, indicator2, indicator3,attentionIcon;
	private Button backButton;
	private TextView name, sign,birthday;
	private RadioGroup rp;
	private RadioButton zl, zp, jlButton;
	private LinearLayout vp;
	private String user_id;
	private View view1, view2, view3;
	private CircleImageView avatar;
	private RelativeLayout h_bg;
	private TextView rl_rq,rl_hp,rl_gz,rl_lt;
	private TextView qm_id,my_ph,je,tzg,sx,sh;
	private Dialog dialog;
	private ImageLoader mImageLoader;
	private GetArtistMap task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artistshome);
		h_bg = (RelativeLayout) findViewById(R.id.h_bg);
		rl_rq=(TextView) findViewById(R.id.rl_rq);
		rl_hp=(TextView) findViewById(R.id.rl_hp);
		rl_gz=(TextView) findViewById(R.id.rl_gz);
		rl_lt=(TextView) findViewById(R.id.rl_lt);
		lt=(LinearLayout) findViewById(R.id.lt);
		attentionLayout = (LinearLayout) findViewById(R.id.gz);
		backButton = (Button) findViewById(R.id.fh);
		name = (TextView) findViewById(R.id.name);
		sign = (TextView) findViewById(R.id.sign);
		birthday = (TextView) findViewById(R.id.ima);
		indicator1 = (ImageView) findViewById(R.id.iv1);
		indicator2 = (ImageView) findViewById(R.id.iv2);
		indicator3 = (ImageView) findViewById(R.id.iv3);
		attentionIcon=(ImageView) findViewById(R.id.im);
		rp = (RadioGroup) findViewById(R.id.rp);
		zl = (RadioButton) findViewById(R.id.zl_bt);
		zp = (RadioButton) findViewById(R.id.zp_bt);
		jlButton = (RadioButton) findViewById(R.id.jl_bt);
		vp = (LinearLayout) findViewById(R.id.zl_vp);
		ql = (LinearLayout) findViewById(R.id.ql);
		hpLayout = (LinearLayout) findViewById(R.id.hp);
		avatar = (CircleImageView) findViewById(R.id.v1);
		icon = (ImageView) findViewById(R.id.v2);
		qm_id = (TextView) findViewById(R.id.qm_id);
		my_ph = (TextView) findViewById(R.id.my_ph);
		je = (TextView) findViewById(R.id.je);
		sx = (TextView) findViewById(R.id.sx);
		tzg = (TextView) findViewById(R.id.tzg);
		sh = (TextView) findViewById(R.id.sh);
		
		// The header is scaled to a 7:4 ratio of the width in Infor.with; for example, a width of
		// 1080 gives a height of 1080*4/7 = 617 after integer division.
		int width = Infor.with;
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) h_bg
				.getLayoutParams();
		lay.width = width;
		lay.height = width * 4 / 7;
		h_bg.setLayoutParams(lay);
		// The artist id is read after the header sizing and before any URL below is built, because
		// every task and child intent depends on it.
		user_id=getIntent().getStringExtra("id");
		
		// MyUserView bundles the header views so that HomeFile can fill them once the profile
		// request returns.
		MyUserView uview = new MyUserView();
		uview.setH_bg(h_bg);
		uview.setName(name);
		uview.setSign(sign);
		uview.setV1(avatar);
		uview.setV2(icon);
		uview.setBir(birthday);
		HomeFile m_file=new HomeFile(uview, this, "1", lt, hpLayout);
		m_file.execute(MyIp.get_user+"&userId="+user_id);
		GetTask m_dj=new GetTask(this);
		// The viewed artist goes in as uid and the logged-in user from LoginTask.uid goes in as
		// vid.
		m_dj.execute(MyIp.m_dj+"&uid="+user_id+"&vid="+LoginTask.uid);
		MyScondNum rq_hp=new MyScondNum(rl_rq, rl_hp);
		rq_hp.execute(MyIp.rq_num+"&uid="+user_id);
		IsAttentionTask is_gz=new IsAttentionTask(this, rl_gz, attentionIcon);
		is_gz.execute(MyIp.is_gzh+"&uid="+LoginTask.uid+"&guanzhu_id="+user_id);
		
		// This listener only switches which of the three indicator images is visible; the page
		// content is swapped in onClick for the same buttons.
		rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.zl_bt:
					indicator1.setVisibility(View.VISIBLE);
					indicator2.setVisibility(View.GONE);
					indicator3.setVisibility(View.GONE);
					break;
				case R.id.zp_bt:
					indicator1.setVisibility(View.GONE);
					indicator2.setVisibility(View.VISIBLE);
					indicator3.setVisibility(View.GONE);
					break;
				case R.id.jl_bt:
					indicator1.setVisibility(View.GONE);
					indicator2.setVisibility(View.GONE);
					indicator3.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		});

		// Each child activity gets the same artist id so it can load its own part of the profile.
		basicInfoIntent = new Intent(this, BasicInfor.class);
		basicInfoIntent.putExtra("id", user_id);
		gridIntent = new Intent(this, ArtistsGrid.class);
		gridIntent.putExtra("id", user_id);
		experienceIntent = new Intent(this, HomeExperience.class);
		experienceIntent.putExtra("id", user_id);
		// All three child activities are started now, while only the first is attached. The views
		// are kept in fields so that switching tabs reattaches them without starting the
		// activities again.
		view1 = getView(basicInfoIntent);
		view2 = getView(gridIntent);
		view3 = getView(experienceIntent);
		vp.addView(view1);
		avatar.setOnClickListener(this);
		h_bg.setOnClickListener(this);
		zl.setOnClickListener(this);
		zp.setOnClickListener(this);
		jlButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.zl_bt:
			// Clearing the container first keeps a single page visible. It also stops addView from
			// failing when the view is already a child, for example when the same tab is clicked
			// twice.
			vp.removeAllViews();
			vp.addView(view1);
			break;
		case R.id.zp_bt:
			vp.removeAllViews();
			vp.addView(view2);
			break;
		case R.id.jl_bt:
			vp.removeAllViews();
			vp.addView(view3);
			break;
		case R.id.gz://关注 
			// A user who is not logged in is sent to LoginActivity, and no follow request is made.
			if (!LoginTask.flag) {
				Intent l_intent=new Intent(ArtistsHome.this, LoginActivity.class);
				startActivity(l_intent);
				return;
			}
			// user_id is a String, so the logged-in uid is converted with String.valueOf before
			// comparing; following oneself stops at a toast.
			if (user_id.equals(String.valueOf(LoginTask.uid))) {
				Toast.makeText(this, "不能关注自己", Toast.LENGTH_SHORT).show();
				return;
			}
			// AttentionTask receives the follow count view and the icon so it can update them when
			// the request completes.
			AttentionTask task=new AttentionTask(this, rl_gz, user_id,attentionIcon);
			task.execute(MyIp.gzh+"&uid="+LoginTask.uid+"&fid="+user_id);	
			break;
		default:
			break;
		}
		
	}

	/**
	 * Runs an intent as an embedded activity and returns its decor view. The intent's string form
	 * serves as the activity id, and the three intents name different classes, so each gets its
	 * own entry in the LocalActivityManager.
	 */
	protected View getView(Intent intent) {
		LocalActivityManager lam = getLocalActivityManager();
		Window w = lam.startActivity(String.valueOf(intent), intent);
		View view = w.getDecorView();
		return view;
	}
}
