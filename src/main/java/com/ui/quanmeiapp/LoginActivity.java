/*
 * Signs a user in either with a name and password, which LoginTask handles, or through a
 * third-party account via ShareSDK. For the third-party path, authorize clears any stored account
 * and asks for the user profile. onComplete then copies name, id, avatar and a source code out of
 * the reply based on tag and posts MSG_AUTH_COMPLETE. handleMessage runs GetTask and posts the
 * profile with PostThirdInfor, while errors and cancels only show a toast.
 */
package com.ui.quanmeiapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.mibelia.GetTask;
import com.mibelia.LoginTask;
import com.mibelia.PostThirdInfor;
import com.entity.LoginConfig;
import com.cyretra.infor.MyIp;
import com.tools.ValidateUtil;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.mine.MyAccountDb;
import com.ui.quanmeiapp.register.FindKey;
import com.ui.quanmeiapp.register.Register_first;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends ActivitySupport implements   Handler.Callback, View.OnClickListener,PlatformActionListener{
	private EditText edt_username;
	private EditText edt_pwd;
	private Button btn_login;
	private Button btn_register;
	private Button rember_pass;//忘记密码
	private Button fh;
	private LoginConfig loginConfig;
	private MyAccountDb db;
	/**
	 * Records which platform button was tapped last, as 1, 2 or 3. onComplete reads it to know
	 * which reply keys hold the name, id and avatar.
	 */
	private int tag=0;
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * name, id, image and source are profile fields filled by onComplete before MSG_AUTH_COMPLETE
	 * is posted. handleMessage sends them afterwards.
	 */
	private String name;
	private String id;
	private String image;
	private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylogin);
	
		db=new MyAccountDb(LoginActivity.this,"minec.db",null,1);
		init();
		// initSDK here is paired with stopSDK in onDestroy, and the getPlatform calls in onClick
		// depend on it.
		ShareSDK.initSDK(this);
	
		eimApplication = ((CityApplication) getApplication());
		eimApplication.addActivity(this);
		// Moves the cursor to the end of the prefilled user name.
		edt_username.setSelection(edt_username.getText().length());
	}
	public void onPause(){
		super.onPause();
		 MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		checkMemoryCard();
		validateInternet();
		// Reinitialises the XMPP manager with the current config on every resume. The host is then
		// written into the config and saved.
		XmppConnectionManager.getInstance().init(loginConfig);
		loginConfig.setXmppHost(MyIp.host);
		saveLoginConfig(loginConfig);
		
	}

	protected void init() {
		loginConfig=getLoginConfig();
		edt_username = (EditText) findViewById(R.id.et1);
		edt_pwd = (EditText) findViewById(R.id.et2);
		btn_register = (Button) findViewById(R.id.bt2);
		btn_login = (Button) findViewById(R.id.bt3);
		rember_pass = (Button) findViewById(R.id.bt1);
		fh=(Button)findViewById(R.id.fh);
		edt_username.setText(loginConfig.getUsername());
		fh.setOnClickListener(this);
		rember_pass.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.wb).setOnClickListener(this);
		findViewById(R.id.wx).setOnClickListener(this);
	}  


	private boolean checkData() {
		// The check short-circuits, so the password is only checked once the user name is filled.
		boolean ok=(!ValidateUtil.isEmpty(edt_username,"登陆名")&&!ValidateUtil.isEmpty(edt_pwd,"密码"));
		return ok;
	}
	
	

		public void onDestroy() {
			ShareSDK.stopSDK(this);
			super.onDestroy();
		}
	

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.bt1:// 忘记密码
			Intent intent = new Intent(this, FindKey.class);
			startActivity(intent);
			break;
		case R.id.bt2:
			Intent intent1 = new Intent(this, Register_first.class);
			startActivity(intent1);
			break;
		case R.id.bt3: 
			// Login runs only when both fields are filled and validateInternet returns true. The
			// user name is stored in loginConfig before LoginTask runs.
			if(checkData()&&validateInternet()){
				String username=edt_username.getText().toString();
				String password=edt_pwd.getText().toString();
				loginConfig.setUsername(username);
				LoginTask loginTask = new LoginTask(LoginActivity.this,loginConfig, db,password,"2");
				String query;
				try {
					// The user name is sent as the email parameter. UTF-8 is a charset every Java
					// platform must support, so the catch branch that appends it unencoded is not
					// expected to run.
					query=MyIp.login+"&email="+URLEncoder.encode(username,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					query=MyIp.login+"&email="+username;
				}
				loginTask.execute(query);
			}
			break;
		case R.id.qq:
			tag=1;
			authorize(ShareSDK.getPlatform(this, "QQ"));
			break;
		case R.id.wb:
			tag=2;
			authorize(ShareSDK.getPlatform(this, "SinaWeibo"));
			break;
		case R.id.wx:
			tag=3;
			authorize(ShareSDK.getPlatform(this, "Wechat"));
			break;
		}
	}
	private void authorize(Platform plat) {
		// A platform that already holds a user id has its account removed first, so showUser asks
		// for a fresh authorization.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				plat.removeAccount();
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	// 登录完成的回调
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The profile action is reported through login, which posts MSG_LOGIN. Any other action
		// removes the platform account.
		if (action == Platform.ACTION_USER_INFOR) {
			login(platform.getName(), platform.getDb().getUserId(), res);
		}else{
			platform.removeAccount();
		}
		// Reply keys differ per platform. Tag 1 uses nick, openid and https_head with source 0;
		// tag 2 uses name, id and avatar_hd with source 1; tag 3 uses name and id with an empty
		// avatar and source 2. A missing key throws on toString.
		switch (tag) {
		case 1:
			name =res.get("nick").toString();
			id=res.get("openid").toString();
			image=res.get("https_head").toString();
			source="0";
			break;
		case 2:
			 name = res.get("name").toString();
			id=res.get("id").toString();
			image=res.get("avatar_hd").toString();
			source="1";
			break;
		case 3:
			 name = res.get("name").toString();
			 id=res.get("id").toString();
			image="";
			 source="2";
			break;
		}
		
		if (action == Platform.ACTION_USER_INFOR) {
			// Posted only after the fields above are set, so handleMessage reads filled values.
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}
		Log.d("resssss", res+"");
      System.out.println(res);
		
	}

	// 登录错误的回调
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	// 登录取消的回调
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}
	/**
	 * Posts MSG_LOGIN carrying the platform name, which handleMessage formats into the logining
	 * string.
	 */
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			
		}break;
		case MSG_AUTH_CANCEL: {
			// 取消授权
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}break;
		case MSG_AUTH_COMPLETE: {
			// 授权成功
			
			GetTask gt=new GetTask(context);
			// Reads the static LoginTask.uid as the uid parameter.
			gt.execute(MyIp.tc+"&uid="+LoginTask.uid);
			
			
			// The third-party profile is sent to MyIp.third as the form fields name, source,
			// thirdUser and avatar.
			List<NameValuePair> paramas = new ArrayList<NameValuePair>();
			paramas.add(new BasicNameValuePair("name", name));
			paramas.add(new BasicNameValuePair("source",source));
			paramas.add(new BasicNameValuePair("thirdUser",id));
			paramas.add(new BasicNameValuePair("avatar",image));
			PostThirdInfor pt=new PostThirdInfor(paramas, LoginActivity.this, loginConfig, db);
			pt.execute(MyIp.third);
			
			
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
		}break;
		}
		return false;
	}
}
