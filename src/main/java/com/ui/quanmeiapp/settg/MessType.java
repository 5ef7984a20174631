/*
 * A picker for a message type. Tapping one of six radio buttons maps it to a code from 1 to 6.
 * That code is returned to the calling activity as the int extra "type" with result code 2, and is
 * also stored in the static Release.id before the screen finishes. The back button finishes
 * without setting a result.
 */
package com.ui.quanmeiapp.settg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.Release;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息类型
 * */
public class MessType extends Activity implements View.OnClickListener {
	/**
	 * Back button; finishing through it leaves the result unset, so the caller gets the default
	 * canceled result.
	 */
	private Button fh;
	private RadioButton ysh;                  //影视类
	private RadioButton hd;                   //活动类
	private RadioButton yy;                   //音乐类
	private RadioButton zy;                   //综艺类
	private RadioButton pm;                   //平面类
	private RadioButton qt;                   //其他
	private TextView tt;                      //消息类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messtype);
		
		fh = (Button) findViewById(R.id.fh);
		ysh = (RadioButton) findViewById(R.id.ysh);
		hd = (RadioButton) findViewById(R.id.hd);
		yy = (RadioButton) findViewById(R.id.yy);
		zy = (RadioButton) findViewById(R.id.zy);
		pm = (RadioButton) findViewById(R.id.pm);
		qt = (RadioButton) findViewById(R.id.qt);
		tt = (TextView) findViewById(R.id.tt);
		// The buttons are added in code order: ysh, yy, zy, pm, hd, qt.
		List<RadioButton> list = new ArrayList<RadioButton>();
		list.add(ysh);
		list.add(yy);
		list.add(zy);
		list.add(pm);
		list.add(hd);
		list.add(qt);
		fh.setOnClickListener(this);
		ysh.setOnClickListener(this);
		hd.setOnClickListener(this);
		yy.setOnClickListener(this);
		zy.setOnClickListener(this);
		pm.setOnClickListener(this);
		qt.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(MessType.this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MessType.this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:                                 //返回
			this.finish();
			break;
		case R.id.ysh :                               //1 影视类
			Intent ysh = new Intent();
			ysh.putExtra("type", 1);
			// setResult must come before finish, or the caller would not receive this intent.
			this.setResult(2, ysh);
			// Release.id gets the same code as the extra, so code reading the static field sees
			// the choice without using the result intent.
			Release.id = 1;
			tt.setText("影视类");
			this.finish();
			break;
		case R.id.yy :                                //2 音乐类
			Intent yy = new Intent();
			yy.putExtra("type", 2);
			this.setResult(2, yy);
			Release.id = 2;
			tt.setText("音乐类");
			this.finish();
			break;
		case R.id.zy :                                //3 综艺类
			Intent zy = new Intent();
			zy.putExtra("type", 3);
			this.setResult(2, zy);
			Release.id = 3;
			tt.setText("综艺类");
			this.finish();
			break;
		case R.id.pm :                                //4 平面类
			Intent pm = new Intent();
			pm.putExtra("type", 4);
			this.setResult(2, pm);
			Release.id = 4;
			tt.setText("平面类");
			this.finish();
			break;
		case R.id.hd :                                //5 活动类
			Intent hd = new Intent();
			hd.putExtra("type", 5);
			this.setResult(2, hd);
			Release.id = 5;
			tt.setText("活动类");
			this.finish();
			break;
		case R.id.qt :                                //6 其他
			Intent qt = new Intent();
			qt.putExtra("type", 6);
			this.setResult(2, qt);
			// qt is the catch-all choice and gets the highest code, 6.
			Release.id = 6;
			tt.setText("其他");
			this.finish();
			break;


		default:
			break;
		}
	}
}
