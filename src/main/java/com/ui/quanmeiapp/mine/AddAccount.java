/*
 * Form for signing in to another account by username and password. onStart checks storage and
 * network, points the XMPP connection manager at MyIp.host and saves the login config. Pressing
 * add validates both fields and the network, then hands the config, the local account database and
 * the password to LoginTask. Back and cancel both just finish the activity.
 */
package com.ui.quanmeiapp.mine;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mibelia.LoginTask;
import com.entity.LoginConfig;
import com.cyretra.infor.MyIp;
import com.tools.ValidateUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

public class AddAccount extends ActivitySupport implements View.OnClickListener{
	private Button cancelButton,addButton,backButton;
	private EditText name,pass;
	private LoginConfig loginConfig;
	private MyAccountDb db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_accout);
		cancelButton = (Button)findViewById(R.id.ca); 
		addButton = (Button)findViewById(R.id.ad);
		backButton = (Button)findViewById(R.id.fh);
		name = (EditText)findViewById(R.id.et1);
		pass = (EditText)findViewById(R.id.et2);
		loginConfig = getLoginConfig();
		// Account database minec.db at version 1, passed to LoginTask on add.
		db = new MyAccountDb(this, "minec.db", null, 1);
		cancelButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		checkMemoryCard();
		validateInternet();
		// The manager is initialised, the host is then set on the config, and it is initialised
		// again so it sees the new host.
		XmppConnectionManager.getInstance().init(loginConfig);
		loginConfig.setXmppHost(MyIp.host);
		XmppConnectionManager.getInstance().init(loginConfig);
		saveLoginConfig(loginConfig);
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
		switch(v.getId()){
		case R.id.fh:
			finish();
			break;
		case R.id.ca:
			finish();
			break;
		case R.id.ad:
			// Short-circuit order means the network check runs only after both fields pass.
			if (checkData()&&validateInternet()) {
				String username = name.getText().toString();
				String u_pwd = pass.getText().toString();
				loginConfig.setUsername(username);
				LoginTask loginTask = new LoginTask(AddAccount.this, loginConfig, db, u_pwd, "1");
				// The username is URL-encoded as the email parameter. The password stays out of
				// the URL and goes to the task directly.
				loginTask.execute(new String[] { MyIp.login + "&email=" + Uri.encode(username) });
			}
			break;
		}
	}
	private boolean checkData() {
		// True only when neither field is empty; each label is handed to ValidateUtil for its
		// empty-field message.
		return !(ValidateUtil.isEmpty(name, "用户名") || ValidateUtil.isEmpty(pass, "密码"));
	}
}
