/*
 * First step of password recovery. Tapping bt with an 11-character phone fills the static paramas,
 * shows a loading dialog, starts GetYz and runs a 60-second countdown on bt through han. Tapping
 * wc compares the typed code with the static GetYz.yzm. On a match it opens ChangePass with the
 * stored phone and closes.
 */
package com.ui.quanmeiapp.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.GetYz;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindKey extends Activity implements View.OnClickListener {
	
	/**
	 * Set when a code is requested and later handed to ChangePass. It is static, so it outlives
	 * this screen.
	 */
	public static String phone;

	public static List<NameValuePair> paramas = new ArrayList<NameValuePair>();

	private EditText ph, yz;

	private Button bt, fh, wc;

	/**
	 * Seconds left on the retry countdown, counting down from 60 to 0.
	 */
	private int num = 60;
	private Handler han;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_key);
		bt = (Button) findViewById(R.id.bt);
		fh = (Button) findViewById(R.id.ffh);
		wc = (Button) findViewById(R.id.wc);
		ph = (EditText) findViewById(R.id.ph);
		yz = (EditText) findViewById(R.id.yz);
		han = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Trace: the click posts the first message at once and num goes 60→59, showing
				// "59秒后重试", with the next tick scheduled one second later. After 60 ticks num is
				// 0, so the next message resets num to 60 and re-enables bt.
				if (num != 0) {
					num--;
					bt.setText(num + "" + "秒后重试");
					han.sendEmptyMessageDelayed(0, 1000);
				} else {
					num = 60;
					bt.setText("获取验证码");
					bt.setFocusable(true);
					bt.setEnabled(true);
					han.removeMessages(0);
				}
			}

		};
		bt.setOnClickListener(this);
		fh.setOnClickListener(this);
		wc.setOnClickListener(this);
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
	protected void onDestroy() {
		// Clears pending ticks so the handler stops rescheduling itself and touching bt after the
		// screen is gone.
		han.removeMessages(0);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wc:
			if (!yz.getText().toString().equals("")
					&& !ph.getText().toString().equals("")) {
				// The comparison trims the typed code, so surrounding spaces do not cause a
				// mismatch.
				if (yz.getText().toString().trim().equals(GetYz.yzm)) {

					Intent intent = new Intent(FindKey.this, ChangePass.class);
					// This is the phone saved when the code was requested, not the field's current
					// text, so an edit to the field made afterwards is not passed on.
					intent.putExtra("ph", phone);
					startActivity(intent);
					finish();
				} else {

					Toast.makeText(FindKey.this, "验证码错误！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(FindKey.this, "输入不能为空！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.bt:
			// Only the trimmed length is checked, so any 11 characters pass.
			if (ph.getText().toString().trim().length() == 11) {
				  phone = ph.getText().toString();
					// Cleared first so repeated requests do not pile up duplicate phone and check
					// pairs in the shared list.
					paramas.clear();

					paramas.add(new BasicNameValuePair("phone", ph.getText()
							.toString()));
					paramas.add(new BasicNameValuePair("check", "beautiful"));

					View view = LayoutInflater.from(FindKey.this).inflate(
							R.layout.loading_view, null);
					Dialog dia = new Dialog(FindKey.this,  R.style.MyDialogStyle);
					TextView tv = (TextView) view.findViewById(R.id.tv);
					tv.setText(("请稍后..."));
					dia.setContentView(view);
					dia.show();
					GetYz yz = new GetYz(FindKey.this, paramas, dia);

					yz.execute(MyIp.yz);
					// bt stays disabled until the countdown reaches 0, which blocks a second
					// request inside those 60 seconds.
					bt.setFocusable(false);
					bt.setEnabled(false);

					han.sendEmptyMessage(0);
			} else {
				Toast.makeText(FindKey.this, "手机号错误！", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ffh:
			finish();
			break;
		default:
			break;
		}

	}

}
