/*
 * Logs a user in over HTTP and then hands off to XMPP. onPreExecute marks the config offline and
 * shows a loading dialog. doInBackground posts the password to the given URL, reads the user
 * record from the JSON "content" field into instance fields and, on success, starts an XmAsyn with
 * the phone number. onPostExecute switches on the returned code: 0 copies the fields into
 * LoginTask's static session, saves the config, starts the service and opens GroupActivity; 3
 * means rejected or unreadable reply; 4 means an I/O failure. Code 5 comes only from login().
 */
package com.mibelia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.LoginConfig;
import com.ui.quanmeiapp.GroupActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.IActivitySupport;
import com.ui.quanmeiapp.asmack.OfflineMsgManager;
import com.ui.quanmeiapp.asmack.RegistXmpp;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONObject;

public class ChangeAcc extends AsyncTask<String, Integer, Integer> {
	/**
	 * Taken from activitySupport in the constructor but replaced by a new dialog in onPreExecute;
	 * the replacement is the one dismissed.
	 */
	private Dialog pd;
	private String pass;
	private IActivitySupport activitySupport;
	private LoginConfig loginConfig;
	private Context context;
	private String name;
	private String phone;
	private String quanmeiid;
	private String url;
	private String file;
	private String rz;
	private String vip;
	private String id = "0";
	private String type;
	private String sion;
    private String sign;
    private String tel;
	public ChangeAcc(IActivitySupport activitySupport, LoginConfig loginConfig,
			String pass) {
		
		this.activitySupport = activitySupport;
		this.loginConfig=loginConfig;
		this.pass = pass;
		this.pd = activitySupport.getProgressDialog();
		this.context = activitySupport.getContext();
	}

	@Override
	protected Integer doInBackground(String... params) {
		String strResult = null;
		String err = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(params[0]);
		try {
			// the password goes in the body, not in the URL
			httpPost.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("pass", pass)), "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int result = httpResponse.getStatusLine().getStatusCode();
			if (result == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				// URL-decoding turns percent escapes into characters, so a "+" inside the JSON
				// becomes a space.
				strResult = URLDecoder.decode(strResult, "utf-8").trim();
				Log.d("acclogin", strResult);
				if (strResult != null && strResult.startsWith("\ufeff")) {
					strResult = strResult.substring(
							strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1);
				}
				JSONObject jo = new JSONObject(strResult);
				// Any value of "error2" makes err non-null and so counts as success below; a
				// missing key throws and returns 3, and a non-200 status leaves err null, which
				// also gives 3.
				err = jo.getString("error2");
				String data = jo.getString("content");
				JSONObject obj = new JSONObject(data);
				
				id = obj.getString("id");
				String user_type = obj.getString("user_type");
				String image;
				// Absolute avatar URLs are kept as they are; a relative path such as "a/b.jpg"
				// gets the fixed media host put in front.
				if(obj.getString("middle_avatar").startsWith("http")){
					 image =obj.getString("middle_avatar");
				}else{
					 image = "http://www.media-host.example/"+obj.getString("middle_avatar");
				}
				String phoneinfo = obj.getString("phone");
			     String qm_id = obj.getString("quanmeiid");
			     String  nm = obj.getString("nickname");
			     name=nm;
			     quanmeiid =qm_id;
			    rz = obj.getString("renzheng");
			     vip =obj.getString("vip");
			     type = user_type;
				 url = image;
				sion = obj.getString("user_session");
				phone = phoneinfo;
				file = obj.getString("file");
				sign = obj.getString("sign");
				tel = obj.getString("phoneinfo");
				 
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// IOExceptions (refused connection, timeout, unknown host) map to 4, "server
			// unavailable"; JSON errors and all other exceptions map to 3, "invalid username or
			// password".
			return e instanceof IOException ? 4 : 3;
		}

		if (err != null) {
			// XmAsyn is started as a separate task, and this one returns 0 without waiting for it
			// to finish.
			XmAsyn ax = new XmAsyn(phone, activitySupport,loginConfig,context);
			ax.execute("");
			return 0;
		} else {
			return 3;
		}

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		pd.dismiss();

		switch (result) {
		case 0:
			// LoginTask's static fields serve as the app-wide session; other tasks in this package
			// read LoginTask.uid when building their requests.
			LoginTask.flag=true;
			LoginTask.uid =id;
			LoginTask.type=type;
			LoginTask.url=url;
			LoginTask.name=name;
			LoginTask.phone=phone;
			LoginTask.quanmeiid=quanmeiid;
			LoginTask.file=file;
			LoginTask.vip=vip;
			LoginTask.rz=rz;
			LoginTask.sion=sion;
			LoginTask.sign=sign;
			LoginTask.tel=tel;
			LoginTask.rz = rz;
			Toast.makeText(context, "登陆成功",Toast.LENGTH_SHORT).show();
			// The username comes from loginConfig as the caller filled it before execute; the
			// password is the one given to the constructor.
			LoginTask.user_name = loginConfig.getUsername();
			LoginTask.user_pass = pass;
			// The config is saved and the service started before GroupActivity is launched.
			activitySupport.saveLoginConfig(loginConfig);
			activitySupport.startService();
			Intent ins = new Intent();
			ins.setClass(context, GroupActivity.class);
			context.startActivity(ins);
		    break;
		case 3:
			Toast.makeText(context,
					context.getResources().getString(R.string.message_invalid_username_password),
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(context,
					context.getResources().getString(R.string.message_server_unavailable),
					Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(context,
					context.getResources().getString(R.string.unrecoverable_error),
					Toast.LENGTH_SHORT).show();
			break;
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Marked offline at the start, so a failed attempt leaves the config offline; only login()
		// sets it back to true.
		loginConfig.setOnline(false);
		View vs = LayoutInflater.from(context).inflate(
				R.layout.loading_view, null);
		pd = new Dialog(context, R.style.MyDialogStyle);
		TextView tv = (TextView) vs.findViewById(R.id.tv);
		tv.setText("登陆中...");
		pd.setContentView(vs);
		pd.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Registers the XMPP account and logs in only when registration answers "1" or "3". Returns
	 * doInBackground's codes: 0 on success, 3 for XMPP errors 401 and 403, 4 for other XMPP
	 * errors, and 5 for any other registration answer or non-XMPP exception.
	 */
	private Integer login(String username) {
        String password = "123456";
        String err = new RegistXmpp().regist(username, password);
        Log.d("thirderr", err);
        try {
        	if (err.equals("1") || err.equals("3")) {
                // 去登陆XMPP
                XMPPConnection connServer = XmppConnectionManager.getInstance()
                        .getConnection();
                connServer.login(username, password);

                // Offline messages are handled after login and before the available presence is
                // sent.
                OfflineMsgManager.getInstance(activitySupport).dealOfflineMsg(connServer);

                // 更改在线状态
                Presence presence = new Presence(Presence.Type.available);
                connServer.sendPacket(presence);

                // 保存登陆信息
                loginConfig.setUsername(username);
                loginConfig.setPassword(password);
                loginConfig.setOnline(true);
            } else {
                return 5;
            }
        } catch (Exception xee) {
            if (xee instanceof XMPPException) {
                XMPPException xe = (XMPPException) xee;
                final XMPPError error = xe.getXMPPError();
                // An XMPPException that carries no XMPPError keeps code 0 and so maps to 4.
                int errorCode = 0;
                if (error != null) {
                    errorCode = error.getCode();
                }

                if (errorCode == 401) {
                    return 3;
                } else if (errorCode == 403) {
                    return 3;
                } else {
                    return 4;
                }
            }
            return 5;
        }
		return 0;		
	}
}
