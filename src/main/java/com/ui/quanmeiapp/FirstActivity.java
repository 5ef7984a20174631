/*
 * Hosts three activities as the pages of a ViewPager and keeps the three tab radio buttons, their
 * icons and a city label in step with it. Each page is the decor view of an activity started
 * through the group's LocalActivityManager, so onCreate creates all three before the user picks a
 * tab. Pressing a tab moves the pager, and onPageSelected checks the matching button and shows its
 * icon. The city label is updated through the static firstCt handler, which receives messages with
 * what 0 once CityList.cityName is set; onDestroy clears that handler. The publish button routes
 * the user by login state and user type.
 */
package com.ui.quanmeiapp;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.FirstPager;
import com.mibelia.LoginTask;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.cityselect.CityList;
import com.ui.quanmeiapp.search.SearchPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FirstActivity extends ActivityGroup implements OnClickListener{
	
	private ViewPager mainViewPager;
	private FirstPager pagerAdapter;
	private TextView ch_bt;
	private TextView fb_bt;
	private Typeface typeface1;
	private Typeface typeface2;
	
	/**
	 * Read once when the class loads, then replaced when the handler receives a city message.
	 */
	public static String city = CityApplication.cityName;
	/**
	 * Static so that other screens can post to it; while this instance is alive it points at the
	 * same handler as cityHandler.
	 */
	public static Handler firstCt;
	private Handler cityHandler;
	
	private Button searchButton;
	private RadioButton tg_bt;
	private RadioButton yr_bt;
	private RadioButton jg_bt;
	
	private ImageView tabIcon1,tabIcon2,tabIcon3;
	private GestureDetector detector;
	private List<View> list;
	
	private Intent intent1,intent2,intent3;
	private View view1,view2,view3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_main);
		tg_bt = (RadioButton)findViewById(R.id.tg_bt);
		yr_bt = (RadioButton)findViewById(R.id.yr_bt);
		jg_bt = (RadioButton)findViewById(R.id.jg_bt);
		ch_bt = (TextView)findViewById(R.id.ch_bt);
		fb_bt = (TextView)findViewById(R.id.fb_bt);
		
		tabIcon1 = (ImageView) findViewById(R.id.im1);
		tabIcon2 = (ImageView) findViewById(R.id.im2);
		tabIcon3 = (ImageView) findViewById(R.id.im3);
		
		mainViewPager = (ViewPager) findViewById(R.id.sy_vp); 
		searchButton = (Button)findViewById(R.id.et);
		
		tg_bt.setOnClickListener(this);
		yr_bt.setOnClickListener(this);
		jg_bt.setOnClickListener(this);
		ch_bt.setOnClickListener(this);
		fb_bt.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		list = new ArrayList<View>();
		
		// The order in which views are added to list fixes the page indexes 0, 1 and 2 that the
		// tab buttons and onPageSelected use.
		intent1 = new Intent(FirstActivity.this,TgtypeActivity.class);
		intent2 = new Intent(FirstActivity.this,ArtistsItemActivity.class);
		intent3 = new Intent(FirstActivity.this,InstitutionsActivity.class);
		
		view1 = getView(intent1);
		view2 = getView(intent2);
		view3 = getView(intent3);
		
		list.add(view1);
		list.add(view2);
		list.add(view3);
		
		pagerAdapter = new FirstPager(list);
		mainViewPager.setAdapter(pagerAdapter);
		mainViewPager.setOnPageChangeListener(new pageChange());  //设置监听器监听页卡变化
		
		// The font is loaded from the app's assets and applied to the city and publish labels.
		typeface1 = Typeface.createFromAsset(getAssets(), "fonts/heiti.ttf");
		ch_bt.setTypeface(typeface1);
		fb_bt.setTypeface(typeface1);
		ch_bt.setText(city);
		
		/*
		 * get the message from CityList
		 */
		firstCt = cityHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Only what 0 is handled: the label and city take their value from
				// CityList.cityName, so the sender must set it before posting. Returning false
				// lets the Handler's own handleMessage run as well.
				switch(msg.what){
				case 0:
					ch_bt.setText(CityList.cityName);
					city = CityList.cityName;
					
				}
				return false;
			}
		});
		}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes pending messages, and clears firstCt only if it still refers to this instance's
		// handler, so a handler installed by a later instance is kept and the static field holds
		// no destroyed activity.
		if (cityHandler != null) {
			cityHandler.removeCallbacksAndMessages(null);
			if (firstCt == cityHandler) firstCt = null;
			cityHandler = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.et:
			Intent intent3 = new Intent(FirstActivity.this, SearchPage.class);
			startActivity(intent3);
			break;
		case R.id.ch_bt:
			Intent intent1 = new Intent(FirstActivity.this, CityList.class);
			startActivity(intent1);
			break;
		case R.id.fb_bt:
			// A user who is not logged in is sent to login; a logged-in user of type 1 gets a
			// centred toast and cannot publish; any other type opens Release.
			if(!LoginTask.flag) {
				Intent intent = new Intent(FirstActivity.this, LoginActivity.class);
				startActivity(intent);
			}else {
				if(LoginTask.type.equals("1")) {
					Toast toast = Toast.makeText(FirstActivity.this, "只有经纪和机构才能发布", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					LinearLayout message = (LinearLayout) toast.getView();
					if (message != null) message.setGravity(Gravity.CENTER);
					toast.show();
				}else {
					Intent intent = new Intent(FirstActivity.this, Release.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.tg_bt:
			mainViewPager.setCurrentItem(0);
			break;
		case R.id.yr_bt:
			mainViewPager.setCurrentItem(1);
			break;
		case R.id.jg_bt:
			mainViewPager.setCurrentItem(2);
			break;
		}
	}
	/**
	 * Starts the activity inside this group, using the intent's string form as its id, and returns
	 * its window's decor view to serve as a pager page.
	 */
	protected View getView(Intent intent) {  
        LocalActivityManager manager = getLocalActivityManager();  
        Window window = manager.startActivity(String.valueOf(intent), intent);  
        View view = window.getDecorView();   
        return view;  
}
	
	/**
	 * 页卡切换监听
	 */
	protected class pageChange implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Each case shows the publish button, shows only the selected tab's icon and checks only
		 * the matching radio button; an index outside 0 to 2 changes nothing.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				fb_bt.setVisibility(View.VISIBLE);
				tabIcon1.setVisibility(View.VISIBLE);
				tabIcon2.setVisibility(View.GONE);
				tabIcon3.setVisibility(View.GONE);
					tg_bt.setChecked(true);
			    	yr_bt.setChecked(false);
			    	jg_bt.setChecked(false);
					break;
			case 1:
				fb_bt.setVisibility(View.VISIBLE);
				tabIcon2.setVisibility(View.VISIBLE);
				tabIcon1.setVisibility(View.GONE);
				tabIcon3.setVisibility(View.GONE);
					tg_bt.setChecked(false);
				    yr_bt.setChecked(true);
				    jg_bt.setChecked(false);
					break;
			case 2:
				fb_bt.setVisibility(View.VISIBLE);
				tabIcon3.setVisibility(View.VISIBLE);
				tabIcon2.setVisibility(View.GONE);
				tabIcon1.setVisibility(View.GONE);
					jg_bt.setChecked(true);
				    yr_bt.setChecked(false);
				    tg_bt.setChecked(false);
					break;
			}
		}
	}
}
