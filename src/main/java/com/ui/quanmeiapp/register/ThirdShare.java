/*
 * Shows a welcome with the name from the intent. On "完成" it stores the chosen role locally and
 * posts it before moving on. Every click that reaches onClick ends in the main screen and closes
 * this one.
 */
package com.ui.quanmeiapp.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyretra.infor.MyIp;
import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
import com.ui.quanmeiapp.GroupActivity;
import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * First page of a new third-party user (PostThirdInfor, content "1"): greets extra "name" and
 * lets the user choose the role (artist "1", institution "2", posted to ct), then opens the main
 * screen. "跳过" keeps the role the server gave.
 */
public class ThirdShare extends Activity implements View.OnClickListener {

	private RadioButton artistButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_share);
		((TextView) findViewById(R.id.name)).setText("欢迎你，" + getIntent().getStringExtra("name"));
		artistButton = (RadioButton) findViewById(R.id.r1);
		((Button) findViewById(R.id.fh)).setOnClickListener(this);
		((Button) findViewById(R.id.wc)).setOnClickListener(this);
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

	/**
	 * Handles both fh and wc. Only wc posts the role, and both then open GroupActivity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wc) {
			// LoginTask.type is set before the post, so screens opened next see the new role even
			// if the request has not finished yet.
			LoginTask.type = artistButton.isChecked() ? "1" : "2";
			List<NameValuePair> paramas = new ArrayList<NameValuePair>();
			paramas.add(new BasicNameValuePair("uid", LoginTask.uid));
			paramas.add(new BasicNameValuePair("type", LoginTask.type));
			// The screen moves on right after this call without checking the request's outcome.
			new PostSetinfo(this, paramas, 7).execute(MyIp.ct);
		}
		startActivity(new Intent(this, GroupActivity.class));
		finish();
	}
}
