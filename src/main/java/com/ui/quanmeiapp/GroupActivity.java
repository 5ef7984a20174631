/*
 * Main screen: a paged container whose pages are windows of child activities started in this
 * ActivityGroup. Home and search pages exist from the start; after a successful login, onResume
 * appends a messages page and an account page once. A 30-second timer polls for new posts since
 * the time saved in preferences, and onDestroy saves the current time for the next run. Static
 * handlers let other classes toggle the badges on the bottom bar, and the static ym_tag carries
 * the chosen page across onResume.
 */
package com.ui.quanmeiapp;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.adapter.FirstPager;
import com.mibelia.LoginTask;
import com.mibelia.MyNewTg;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.tools.StringUtil;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.mine.ArtistsCenter;
import com.ui.quanmeiapp.mine.InstitutionsCenter;
import com.ui.quanmeiapp.view.MyRadioGroup;
import com.ui.quanmeiapp.view.UnfliViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GroupActivity extends ActivityGroup implements View.OnClickListener {

	private FirstPager ad;
	private List<View> list;
	private View view, view1, view2, view3, view4;
	private RelativeLayout msy, mxx, mwd;
	private RadioButton sy_qm, sy_xx, sy_wd, sy_hy;
	// 消息数徽标
	private TextView xx_im;
	private ImageView wd_im, sy_im;
	private Intent intent, intent1, intent2, intent3, intent4;
	private LocalActivityManager manager;
	private Timer timer;
	public static int name = 0;
	private Window window;

	private long exitTime = 0;

	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while paused.
	 */
	public static boolean bl;
	// 帖子更新传值
	private String time;
	/**
	 * gh toggles the dot on the account tab; xx_hd shows or hides the message count badge. Both
	 * are created in onCreate and stay null until then.
	 */
	public static Handler gh, xx_hd;
	// 获取通知栏最近显示通告时间
	private SharedPreferences sp;

	private MyRadioGroup gr;

	private AlertDialog.Builder builder;

	// 首页的声明
	private WindowManager windowManager;
	private UnfliViewPager linear;
	/**
	 * Page index to restore in onResume: 0 home, 1 search, 2 messages, 3 account.
	 */
	public static int ym_tag = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		MobclickAgent.updateOnlineConfig(GroupActivity.this);
		UmengUpdateAgent.update(GroupActivity.this);
		// 分组radiogroup
		gr = (MyRadioGroup) findViewById(R.id.gr);
		// 分组
		sy_qm = (RadioButton) findViewById(R.id.sy_qm);
		sy_xx = (RadioButton) findViewById(R.id.sy_xx);
		mxx = (RelativeLayout) findViewById(R.id.mxx);
		mwd = (RelativeLayout) findViewById(R.id.mwd);
		msy = (RelativeLayout) findViewById(R.id.msy);
		// 首页
		sy_hy = (RadioButton) findViewById(R.id.sy_hy);
		// 分组
		sy_wd = (RadioButton) findViewById(R.id.sy_wd);
		// 首页
		xx_im = (TextView) findViewById(R.id.xx_im);
		wd_im = (ImageView) findViewById(R.id.wd_im);
		sy_im = (ImageView) findViewById(R.id.tg_im);
		linear = (UnfliViewPager) findViewById(R.id.linear);
		// 首页

		windowManager = getWindowManager();
		Infor.with = windowManager.getDefaultDisplay().getWidth();
		Infor.height = windowManager.getDefaultDisplay().getHeight();
		// 表示密度
		Infor.density = (int) getResources().getDisplayMetrics().density;

		CityApplication.activityGroup.add(this);

		list = new ArrayList<View>();

		intent1 = new Intent(this, TypeTg.class);
		intent2 = new Intent(this, SearchActivity.class);
		view1 = getView(intent1);
		view2 = getView(intent2);
		list.add(view1);
		list.add(view2);
		ad = new FirstPager(list);

		// 首页
		linear.setAdapter(ad);
		// 设置viewPager容纳几个viewPager的空间值
		linear.setOffscreenPageLimit(4);
		linear.setOnPageChangeListener(new pageChange());

		sp = this.getSharedPreferences("time", Context.MODE_PRIVATE);
		// 每隔一段时间我才会执行一次
		timer = new Timer(true);
		// Timer(true) runs this task on a daemon thread, first with no delay and then every 30000
		// ms, until onDestroy cancels it.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Reads the value onDestroy saved last time, or "00:00" if nothing has been saved
				// yet.
				time = sp.getString("time", "00:00");
				MyNewTg mt = new MyNewTg(GroupActivity.this, sy_im);
				mt.execute(MyIp.tg_s + "&times=" + time);
				Log.d("通告更新时间", time);
			}

		}, 0, 30000);

		eimApplication = (CityApplication) getApplication();
		gh = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// what 0 hides the account dot and what 2 shows it; any other value changes
				// nothing.
				switch (msg.what) {
				case 0:
					wd_im.setVisibility(View.INVISIBLE);
					break;

				case 2:
					wd_im.setVisibility(View.VISIBLE);
					break;
				}
				return false;
			}
		});

		xx_hd = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg != null) {
					// msg.obj must be non-null. The string "0" hides the badge, and any other
					// string, such as "3", is shown as the count.
					String con = msg.obj.toString();
					if (con.equals("0")) {
						xx_im.setVisibility(View.INVISIBLE);
					} else {
						xx_im.setVisibility(View.VISIBLE);
						xx_im.setText(con);
					}
				}
				return false;
			}
		});

		// 首页
		sy_qm.setOnClickListener(this);
		mxx.setOnClickListener(this);
		mwd.setOnClickListener(this);
		msy.setOnClickListener(this);

		sy_hy.setOnClickListener(this);
		sy_wd.setOnClickListener(this);
	}


	protected void onResume() {
		super.onResume();
		bl = true;
		 JPushInterface.setDebugMode(true);
		 JPushInterface.init(this);	
		 JPushInterface.setLatestNotifactionNumber(getApplicationContext(), 2);		 
		// With no network the login flag is cleared, so the branch below that adds pages is
		// skipped.
		if (NetWork.IsHaveInternet(getApplicationContext()) == false) {
			LoginTask.flag = false;
			Toast.makeText(getApplicationContext(), "请检查网络...",
					Toast.LENGTH_SHORT).show();
		}
		// 登陆成功后更新
		if (LoginTask.flag) {
			// The size guard keeps the two logged-in pages from being added again on every resume;
			// once added, the list holds 4 views.
			if (list.size() < 4) {
				Log.d("intent3", "intent3");
				intent3 = new Intent(this, MessMain.class);
				// Type "1" gets ArtistsCenter; every other type, including one that is not
				// recognised, gets InstitutionsCenter.
				if (LoginTask.type.equals("1")) {
					// 艺人
					intent4 = new Intent(this, ArtistsCenter.class);
				} else {
					intent4 = new Intent(this, InstitutionsCenter.class);
				}
				view3 = getView(intent3);
				view4 = getView(intent4);
				list.add(view3);
				list.add(view4);
				ad.notifyDataSetChanged();
			}
		} else {
			// When logged out, only home (0) and search (1) exist. A saved tag of 2 or 3, left by
			// tapping messages or account, is reset to 0.
			if (ym_tag == 1) {
				sy_hy.setChecked(true);// 首页数据为1
			} else {
				ym_tag = 0;
			}
		}
		// Example: tapping messages while logged out sets ym_tag to 2 and opens LoginActivity. If
		// login succeeds, this resume adds pages 2 and 3 and then opens page 2.
		linear.setCurrentItem(ym_tag);

	}

	/**
	 * 点击的 首页以及发帖 分组
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msy:
			ym_tag = 0;
			sy_im.setVisibility(View.INVISIBLE);
			// TypeTg.getCt must already be set; TypeTg is started in onCreate.
			TypeTg.getCt.sendEmptyMessage(0);
			linear.setCurrentItem(0);
			break;
		case R.id.sy_hy:
			ym_tag = 1;
			linear.setCurrentItem(1);
			break;
		case R.id.mxx:
			xx_im.setVisibility(View.INVISIBLE);
			ym_tag = 2;
			// ym_tag is set before the login check so that onResume opens this page once login
			// succeeds.
			if (!LoginTask.flag) {
				Intent intent = new Intent(GroupActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				linear.setCurrentItem(2);
			}
			break;
		case R.id.mwd:
			wd_im.setVisibility(View.INVISIBLE);
			ym_tag = 3;
			if (!LoginTask.flag) {
				Intent intent = new Intent(GroupActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				linear.setCurrentItem(3);
			}
			break;

		}
	}
	
	// 首页的viewPager事件changesSelect
	protected class pageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Selecting a page checks its radio button, gives the selected tab layout its "_ax"
			// background and gives the others their plain backgrounds. Page 1 leaves all three
			// layouts plain.
			switch (arg0) {
			case 0:
				sy_qm.setChecked(true);
				mxx.setBackgroundResource(R.drawable.sy_xx);
				mwd.setBackgroundResource(R.drawable.sy_wd);
				msy.setBackgroundResource(R.drawable.sy_qm_ax);
				break;
			case 1:
				sy_hy.setChecked(true);
				mwd.setBackgroundResource(R.drawable.sy_wd);
				mxx.setBackgroundResource(R.drawable.sy_xx);
				msy.setBackgroundResource(R.drawable.sy_qm);
				break;
			case 2:
				sy_xx.setChecked(true);
				mxx.setBackgroundResource(R.drawable.sy_xx_ax);
				mwd.setBackgroundResource(R.drawable.sy_wd);
				msy.setBackgroundResource(R.drawable.sy_qm);
				break;
			case 3:
				sy_wd.setChecked(true);
				mxx.setBackgroundResource(R.drawable.sy_xx);
				mwd.setBackgroundResource(R.drawable.sy_wd_ax);
				msy.setBackgroundResource(R.drawable.sy_qm);
				break;

			}
		}

	}

	protected CityApplication eimApplication;

	@SuppressWarnings("deprecation")
	private View getView(Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();
		Window window = manager.startActivity(String.valueOf(intent), intent);
		View view = window.getDecorView();
		return view;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// A first press at time t shows the toast and stores t. A second press before t + 2000
			// ms finishes the activity; a later press only shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}

			// Every back key-down is consumed here, so the default back handling never sees it;
			// key-up events still go to super.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		bl = false;
		// Stops further polls; a run already in progress is not interrupted.
		timer.cancel();

		// The time is URL-encoded because the timer appends it to the query string as "&times=".
		String tc_time = URLEncoder.encode(StringUtil.getallNow());
		sp.edit().putString("time", tc_time).commit();
		super.onDestroy();

	}

}
