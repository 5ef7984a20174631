/*
 * Logs a user in to the web server, hands the XMPP side to XmAsyn and records the session.
 * onPreExecute shows a modal loading dialog. doInBackground posts the password and copies profile
 * fields from the reply into static fields. onPostExecute closes the dialog and acts on the
 * returned code. The public static fields, flag and uid are process-wide state that other classes
 * read (HomeFile checks flag before opening a chat), and they keep the last login's values until
 * overwritten.
 */
package com.mibelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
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
import com.ui.quanmeiapp.mine.MyAccountDb;

import java.net.URLDecoder;
import java.util.Collections;

import org.apache.http.HttpResponse;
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

public class LoginTask extends AsyncTask<String, Integer, Integer> {

	private IActivitySupport activitySupport;
	private LoginConfig loginConfig;
	private Dialog pd;
	private Context context;
	private MyAccountDb db;
	private String tag,pass;
	/**
	 * Filled from the login reply in doInBackground and readable from anywhere; user_name and
	 * user_pass are set only on success, in onPostExecute.
	 */
	public static String user_name,user_pass,type,
					url,phone,rz,quanmeiid,file,vip,
						name,sign,sion,tel;
	public static boolean flag=false;
	/**
	 * "0" until a login reply is parsed, then the server's user id.
	 */
	public static String uid="0";
	public LoginTask(IActivitySupport activitySupport,
			LoginConfig loginConfig,MyAccountDb db,String pass,String tag) {
		this.activitySupport=activitySupport;
        this.loginConfig=loginConfig;
        this.pass=pass;
        this.db=db;
        this.tag=tag;
        this.context = activitySupport.getContext();
	}

	@Override
	protected void onPreExecute() {
		View loadingView = LayoutInflater.from(context).inflate(
				R.layout.loading_view, null);
		// pd is created here on the UI thread and dismissed in onPostExecute, which relies on this
		// having run first.
		pd = new Dialog(context, R.style.MyDialogStyle);
		TextView tv = (TextView) loadingView.findViewById(R.id.tv);
		tv.setText("登陆中...");
		pd.setContentView(loadingView);
		pd.show();
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... p) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(p[0]);
		 // Stays null unless the whole reply parses; whether it is null alone decides between
		 // result 0 and 3 below.
		 String error=null;
		try {
			// the password goes in the body, not in the URL
			httpPost.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("pass", pass)), "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				String result=URLDecoder.decode(strResult,"utf-8").trim();
				if (null != result && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"),result.lastIndexOf("}") + 1);
				}
				JSONObject object = new JSONObject(result);
				String error2=object.getString("error2");
				String content=object.getString("content");
					JSONObject object1 = new JSONObject(content);
				String id=object1.getString("id");
				String user_type=object1.getString("user_type");
				// An http avatar is kept as is; anything else is prefixed with the site root, and
				// the result goes into the static url field.
				if(object1.getString("middle_avatar").startsWith("http")){
					url=object1.getString("middle_avatar");	
				}else{
					url="http://www.app-host.example/"+object1.getString("middle_avatar");	
				}
				
			   String phoneinfo=object1.getString("phone");
				String qm_id=object1.getString("quanmeiid");
				vip=object1.getString("vip");
				rz=object1.getString("renzheng");
				file=object1.getString("file");
				sign=object1.getString("sign");
				name=object1.getString("nickname");
				// tel holds the reply's phoneinfo field, while the static phone set below holds
				// its phone field, even though the local variable for it is named phoneinfo.
				tel=object1.getString("phoneinfo");
				sion=object1.getString("user_session");
				LoginTask.quanmeiid=qm_id;
				LoginTask.uid=id;
				LoginTask.type=user_type;
				LoginTask.phone = phoneinfo;
				// Assigned only after every field above was read without error, so reaching this
				// line is what makes error non-null.
				error=error2;
				
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		 Integer integer;
		 if(error!=null){
			 // XmAsyn gets the static phone just set from the reply, along with the login config
			 // that onPostExecute later saves.
			 XmAsyn ax= new XmAsyn(phone,activitySupport,loginConfig,context);
			 ax.execute(new String[]{""});
				integer=0;
		 }else{
			integer=3;
		 }
		
		return integer;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Integer result) {
		pd.dismiss();
		// Codes: 0 success, 3 invalid username or password, 4 server unavailable, 5 unrecoverable
		// error; doInBackground itself returns only 0 or 3.
		switch (result) {
		case 0:
			LoginTask.flag=true;
			Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
			user_name=loginConfig.getUsername();
			user_pass=pass;
			
		   // The stored account row holds the username, password, avatar URL, nickname, quanmeiid
		   // and user type read in doInBackground.
		   ContentValues value=new ContentValues();
		   value.put("name",loginConfig.getUsername());
		   value.put("pass",pass);
		   value.put("url",url);
		   value.put("nickname",name);
		   value.put("userid",quanmeiid);
		   value.put("usertype",type);
		   db.addYh(value);
		   activitySupport.saveLoginConfig(loginConfig);
			activitySupport.startService();
			// Tag "1" goes on to GroupActivity; any other tag finishes the calling screen, which
			// requires the context to be an Activity.
			if(tag.equals("1")){
				 Intent intent=new Intent();
					intent.setClass(context, GroupActivity.class);
					context.startActivity(intent);
			}else{
				((Activity) context).finish(); 
			}
			break;
		case 3:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.message_invalid_username_password),
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.message_server_unavailable),
					Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(context,
					context.getResources().getString(R.string.unrecoverable_error),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		super.onPostExecute(result);
	}

	/**
	 * Registers the name with RegistXmpp, then logs in to XMPP and announces presence, returning
	 * codes in the same scheme as onPostExecute.
	 */
	private Integer login(String username) {
		Integer result = 0;
		String password="123456";
		String err=new RegistXmpp().regist(username,password);
		Log.d("thirderr",err);
		try {
			// RegistXmpp results "1" and "3" both lead to login; any other result gives 5.
			if (err.equals("1") || err.equals("3")) {
						XMPPConnection connection = XmppConnectionManager
								.getInstance().getConnection();

						connection.login(username, password);
						// Offline messages are handled before presence is sent, and loginConfig is
						// updated only after both succeed.
						OfflineMsgManager.getInstance(activitySupport)
								.dealOfflineMsg(connection);
						connection.sendPacket(new Presence(
								Presence.Type.available));
						loginConfig.setUsername(username);
						loginConfig.setPassword(password);
						loginConfig.setOnline(true);
			
			} else {
				result = 5;
			}
		} catch (Exception xee) {
			// An XMPPException with code 401 or 403 becomes 3, and any other code (0 when no
			// XMPPError is attached) becomes 4; other exceptions become 5.
			if (xee instanceof XMPPException) {
				XMPPException xe = (XMPPException) xee;
				XMPPError error = xe.getXMPPError();
				int errorCode = 0;
				if (error != null) {
					errorCode = error.getCode();
				}
				if (errorCode == 401) {
					result = 3;
				} else if (errorCode == 403) {
					result = 3;
				} else {
					result = 4;
				}
			} else {
				result = 5;
			}
		}
		return result;
	}

}
