/*
 * An about screen with three click targets. The back button finishes the activity, and the other
 * two rows each open a fixed web address through an ACTION_VIEW intent. onResume and onPause
 * report the screen's visible time to MobclickAgent.
 */
package com.ui.quanmeiapp.settg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 * */
public class AboutQm extends Activity implements View.OnClickListener {
	
	private Button fh;                  //返回
	private LinearLayout wb;            //微博
	private LinearLayout wz;            //官网
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_qm);
		
		wb = (LinearLayout) findViewById(R.id.wb);
		wz = (LinearLayout) findViewById(R.id.wz);
		fh = (Button) findViewById(R.id.fh);
		
		// The activity itself handles all three clicks, and onClick tells them apart by view id.
		fh.setOnClickListener(this);
		wb.setOnClickListener(this);
		wz.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// umeng 计时统计
		MobclickAgent.onResume(AboutQm.this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// umeng 计时统计
		MobclickAgent.onPause(AboutQm.this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:                                                         //返回
			finish();
			break;
		case R.id.wb:                                                         //微博
			Uri uri_wb = Uri.parse("http://weibo.com/example?sudaref=passport.weibo.com");
			// ACTION_VIEW with an http Uri lets the system pick a browser or app; startActivity
			// throws ActivityNotFoundException if nothing can handle it.
			Intent it_wb = new Intent(Intent.ACTION_VIEW, uri_wb);
			startActivity(it_wb);
			break;
		case R.id.wz:                                                         //官网
			Uri uri_wz = Uri.parse("http://www.app.example");
			Intent it_wz = new Intent(Intent.ACTION_VIEW, uri_wz);
			startActivity(it_wz);
			break;

		default:
			break;
		}
	}
}
