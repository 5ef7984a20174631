/*
 * Shows three friend lists (fans, friends, followed) as pages of one ViewPager, each page being
 * the window of a child activity started inside this ActivityGroup. Tapping a radio button and
 * swiping both end on the same page. Each path sends an empty message 0 to the static handler of
 * the matching child class, and the swipe listener also updates which radio button is checked. The
 * "add" button opens AddFriend as an ordinary activity outside the pager.
 */
package com.ui.quanmeiapp;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.adapter.MinePager;
import com.ui.quanmeiapp.frienditem.AddFriend;
import com.ui.quanmeiapp.frienditem.AllAttention;
import com.ui.quanmeiapp.frienditem.AllFans;
import com.ui.quanmeiapp.frienditem.AllFriend;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendGroup extends ActivityGroup implements View.OnClickListener{
	
	private ViewPager vp;
	/**
	 * The order of this list fixes page indexes: 0 is fans, 1 is friends, 2 is followed. onClick
	 * and pageChange rely on those same numbers.
	 */
	private List<View> list;
	private Intent intent1,intent2,intent3;
	private View view1,view2,view3;
	private MinePager ad;
	private RadioButton fs,hy,gz;
	private Button add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendgroup);
		fs = (RadioButton) findViewById(R.id.fs_bt);
		hy = (RadioButton) findViewById(R.id.hy_bt);
		gz = (RadioButton) findViewById(R.id.gz_bt);
		vp = (ViewPager) findViewById(R.id.hy_vp);
		add = (Button) findViewById(R.id.add);
		
		fs.setOnClickListener(this);
		hy.setOnClickListener(this);
		gz.setOnClickListener(this);
		add.setOnClickListener(this);
		
		intent1 = new Intent(this,AllFans.class);
		intent2 = new Intent(this,AllFriend.class);
		intent3 = new Intent(this,AllAttention.class);
		list  = new ArrayList<View>();
		// All three children are started here, before any tap or swipe can send to their static
		// handlers.
		view1 = getView(intent1);
		view2 = getView(intent2);
		view3 = getView(intent3);
		
		list.add(view1);
		list.add(view2);
		list.add(view3);
		ad = new MinePager(list);
		vp.setAdapter(ad);
		vp.setOnPageChangeListener(new pageChange());
	}
	
	public void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}
	/**
	 *umeng统计页面
	 */
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@SuppressWarnings("deprecation")
	protected View getView(Intent intent){
		LocalActivityManager manager = getLocalActivityManager();
		// Each child runs under its own id; its decor view is what the pager shows.
		Window window = manager.startActivity(String.valueOf(intent), intent);
		View view = window.getDecorView();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			Intent intent = new Intent(FriendGroup.this,AddFriend.class);
			startActivity(intent);
			break;
		case R.id.fs_bt:
			// The handler is messaged before the page switch. If the page then changes,
			// onPageSelected messages it again, so tapping the friends button while on page 0
			// sends two messages to fr_h.
			AllFans.fs_h.sendEmptyMessage(0);
			vp.setCurrentItem(0);
			break;
		case R.id.hy_bt:
			AllFriend.fr_h.sendEmptyMessage(0);
			vp.setCurrentItem(1);
			break;
		case R.id.gz_bt:
			AllAttention.at_h.sendEmptyMessage(0);
			vp.setCurrentItem(2);
			break;

		default:
			break;
		}
	}
	
	protected class pageChange implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Fired for swipes and for setCurrentItem calls that change the page. It keeps exactly
			// one radio button checked to match the visible page.
			switch (position) {
			case 0:
				AllFans.fs_h.sendEmptyMessage(0);
				fs.setChecked(true);
				hy.setChecked(false);
				gz.setChecked(false);
				break;

			case 1:
				AllFriend.fr_h.sendEmptyMessage(0);
				fs.setChecked(false);
				hy.setChecked(true);
				gz.setChecked(false);
				break;
			
			case 2:
				AllAttention.at_h.sendEmptyMessage(0);
				fs.setChecked(false);
				hy.setChecked(false);
				gz.setChecked(true);
				break;
			}
		}
		
	}

}
