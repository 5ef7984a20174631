/*
 * Builds a profile page for the account whose id comes in the launching intent, with a header,
 * counters, a follow button and three switchable panes. onCreate sizes the header and starts
 * background tasks that fill in the profile views, the counts and the follow state. It also starts
 * three child activities inside this ActivityGroup and keeps each one's decor view. The radio
 * group moves the selection marker among iv1, iv2 and iv3, while onClick swaps the child view held
 * in vp, closes the page, or sends a follow request. Each child receives the same id extra, so
 * each pane loads data for this profile.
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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.AttentionTask;
import com.mibelia.GetArtistMap;
import com.mibelia.GetTask;
import com.mibelia.HistoryTgTask;
import com.mibelia.HomeFile;
import com.mibelia.IsAttentionTask;
import com.mibelia.LoginTask;
import com.mibelia.MyScondNum;
import com.entity.MyUserView;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.institutioninfor.InstitutionInfor;
import com.ui.quanmeiapp.mess.MyHistg;
import com.ui.quanmeiapp.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

public class InstitutionsHome extends ActivityGroup implements View.OnClickListener {

	private TextView name, sign;
	private HistoryTgTask asyn;
	private ImageLoader mImageLoader;
	private CircleImageView avatarView;
	private ImageView iconView;
	private RelativeLayout h_bg;
	private TextView rl_rq, rl_hp,rl_gz,rl_lt;
	private ImageView ima,iv1,iv2,iv3,im;

	private RadioGroup rp;

	private RadioButton zl, zp, jl;

	private LinearLayout lt;
	private LinearLayout gz;

	private LinearLayout vp;
	private Button fh;

	private LinearLayout hp,ql;
	
	private Intent intent1, intent2,intent3;

	private View view1, view2,view3;

	private GetArtistMap task;
	private Dialog dl;

	private TextView qm_id, my_ph, je,sx,tzg,sh;
	
	/**
	 * Profile id taken from the intent extra id; it is passed to every child activity and request,
	 * and compared with LoginTask.uid to block following oneself.
	 */
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.institutionshome);
		h_bg = (RelativeLayout) this.findViewById(R.id.h_bg);
		rl_rq = (TextView) this.findViewById(R.id.rl_rq);
		rl_hp = (TextView) this.findViewById(R.id.rl_hp);
		rl_gz = (TextView) this.findViewById(R.id.rl_gz);
		rl_lt = (TextView) this.findViewById(R.id.rl_lt);
		lt = (LinearLayout) this.findViewById(R.id.lt);
		gz = (LinearLayout) this.findViewById(R.id.gz);
		fh = (Button) this.findViewById(R.id.fh);
		name = (TextView) this.findViewById(R.id.name);
		sign = (TextView) this.findViewById(R.id.sign);
		ima = (ImageView) this.findViewById(R.id.ima);
		iv1 = (ImageView) this.findViewById(R.id.iv1);
		iv2 = (ImageView) this.findViewById(R.id.iv2);
		iv3 = (ImageView) this.findViewById(R.id.iv3);
		im = (ImageView) this.findViewById(R.id.im);
		rp = (RadioGroup) findViewById(R.id.rp);
		zl = (RadioButton) findViewById(R.id.zl_bt);
		zp = (RadioButton) findViewById(R.id.zp_bt);
		jl = (RadioButton) findViewById(R.id.jl_bt);
		vp = (LinearLayout) findViewById(R.id.zl_vp);
		hp = (LinearLayout) findViewById(R.id.hp);
		ql = (LinearLayout) findViewById(R.id.ql);
		avatarView = (CircleImageView) findViewById(R.id.v1);
		iconView = (ImageView) findViewById(R.id.v2);
		qm_id = (TextView) findViewById(R.id.qm_id);
		my_ph = (TextView) findViewById(R.id.my_ph);
		je = (TextView) findViewById(R.id.je);
		sx = (TextView) findViewById(R.id.sx);
		tzg = (TextView) findViewById(R.id.tzg);
		sh = (TextView) findViewById(R.id.sh);

		// 根据屏幕宽度重置背景布局的宽高
		int with = Infor.with;
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) h_bg.getLayoutParams();
		lay.width = with;
		lay.height = with * 4 / 7;
		h_bg.setLayoutParams(lay);
		
		user_id = this.getIntent().getStringExtra("id");
		// MyUserView groups the header views so that HomeFile can fill them once the profile
		// request returns.
		MyUserView mv=new MyUserView();
		mv.setH_bg(h_bg);
		mv.setName(name);
		mv.setSign(sign);
		mv.setV1(avatarView);
		mv.setV2(iconView);
		 HomeFile gf=new HomeFile(mv, this,"1",lt,hp);
         gf.execute(new String[]{MyIp.get_user+"&userId="+user_id});
         
        // This request carries both the viewed id as uid and the signed-in LoginTask.uid as vid.
        GetTask gt=new GetTask(this); 
         gt.execute(new String[]{MyIp.m_dj+"&uid="+user_id+"&vid="+LoginTask.uid});
         
         // Fills rl_rq and rl_hp from the count request.
         MyScondNum mn=new MyScondNum(rl_rq,rl_hp);
 		mn.execute(new String[]{MyIp.rq_num+"&uid="+user_id});

		rp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only moves the marker images; the pane swap for the same buttons happens in
				// onClick.
				switch (checkedId) {
				case R.id.zl_bt:
					iv1.setVisibility(View.VISIBLE);
					iv2.setVisibility(View.GONE);
					iv3.setVisibility(View.GONE);
					break;
				case R.id.zp_bt:
					iv1.setVisibility(View.GONE);
					iv2.setVisibility(View.VISIBLE);
					iv3.setVisibility(View.GONE);
					break;
				case R.id.jl_bt:
					iv1.setVisibility(View.GONE);
					iv2.setVisibility(View.GONE);
					iv3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}
		});



		// All three children are started here, once, so switching tabs only swaps views that are
		// already built and does not reload them.
		intent1 = new Intent(this, InstitutionInfor.class);
		intent1.putExtra("id", user_id);
		intent2 = new Intent(this, MyHistg.class);
		intent2.putExtra("id", user_id);
		intent3 = new Intent(this, HomeExperience.class);
		intent3.putExtra("id", user_id);
		view1 = getView(intent1);
		view2 = getView(intent2);
		view3 = getView(intent3);

		// The first pane is the one shown when the page opens.
		vp.addView(view1);

		mImageLoader = ImageLoader.getInstance(this,1,4);
		// Asks whether the signed-in user already follows this profile, so that rl_gz and im start
		// out in the right state.
		IsAttentionTask is_gzh = new IsAttentionTask(this, rl_gz,im);
		is_gzh.execute(new String[] { MyIp.is_gzh + "&uid=" + LoginTask.uid
				+ "&guanzhu_id=" + user_id });

		avatarView.setOnClickListener(this);
		h_bg.setOnClickListener(this);
		zl.setOnClickListener(this);
		zp.setOnClickListener(this);
		jl.setOnClickListener(this);
		fh.setOnClickListener(this);
		gz.setOnClickListener(this);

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
			this.finish();
			break;

		case R.id.zl_bt:
			// vp is cleared first so that it holds only one pane at a time, since a view can have
			// only one parent.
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
		case R.id.gz:
			// Following oneself is refused with a short toast; the ids are compared as strings, so
			// LoginTask.uid is converted with String.valueOf first.
			if (user_id.equals(String.valueOf(LoginTask.uid))) {
				Toast.makeText(this, "不能关注自己", Toast.LENGTH_SHORT).show();
			} else {
				// AttentionTask receives rl_gz and im so that it can update the follow label and
				// icon after the request.
				AttentionTask att = new AttentionTask(this,rl_gz, user_id,im);
				att.execute(new String[] { MyIp.gzh + "&uid=" + LoginTask.uid
						+ "&fid=" + user_id });
			}

			break;
		}

	}

	protected View getView(Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();
		// The intent's string form serves as the child's id in the local activity manager, and the
		// returned window's decor view is the view that gets placed in vp.
		Window window = manager.startActivity(String.valueOf(intent), intent);

		View view = window.getDecorView();
		return view;
	}
}
