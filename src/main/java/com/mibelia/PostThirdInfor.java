/*
 * Logs in with details from a third-party SDK. The background step posts the supplied form fields;
 * when the reply's content is 1 or 3 it reads the userInfo object into fields, starts an XmAsyn
 * task with quanmeiid and returns 0. onPostExecute then copies those fields into the static
 * LoginTask state, saves the login configuration, starts the service through activitySupport, and
 * opens ThirdShare for content 1 or GroupActivity for 3. Other outcomes become toasts: 3 for any
 * other content value and 4 when no content was read.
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
import com.ui.quanmeiapp.mine.MyAccountDb;
import com.ui.quanmeiapp.register.ThirdShare;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONObject;

/**
 * @function：上传第三方sdk获取信息
 */
public class PostThirdInfor extends AsyncTask<String, Integer, Integer> {
	private Dialog pd;
	private Context cont;
	/**
	 * doInBackground fills these fields and onPostExecute reads them; AsyncTask runs the two in
	 * that order, so the values are in place for the UI step. id starts as "0" and the rest as
	 * null until a successful reply.
	 */
	private String id = "0", name, type, phone, sion, rz, vip, url,quanmeiid,
			content, file, sign, tel;
	List<NameValuePair> paramas;
	private MyAccountDb db;
	private IActivitySupport activitySupport;
	private LoginConfig loginConfig;
	public PostThirdInfor(List<NameValuePair> paramas,
			IActivitySupport activitySupport, LoginConfig loginConfig,MyAccountDb db) {
		cont = activitySupport.getContext();
		this.paramas = paramas;
		this.db = db;
		this.activitySupport = activitySupport;
		this.loginConfig = loginConfig;
	
	}

	@Override
	protected Integer doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(params[0]);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramas, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String sc = EntityUtils.toString(httpResponse.getEntity(),"UTF-8").trim();
				if (sc != null && sc.startsWith("\ufeff")) {
					sc = sc.substring(sc.indexOf("{"), sc.lastIndexOf("}") + 1);}
				JSONObject j_obj = new JSONObject(sc);
				content = j_obj.getString("content");
				// Only 1 and 3 count as success; both carry a userInfo object, and the later check
				// on content chooses the next screen.
				if(content.equals("1")||content.equals("3")){
					HashMap<String, String> map = new HashMap<String, String>();
					String userInfor = j_obj.getString("userInfo");
					JSONObject j_userInfor = new JSONObject(userInfor);
					id = j_userInfor.getString("id");
					name = j_userInfor.getString("name");
					quanmeiid=j_userInfor.getString("quanmeiid");
					// An avatar path that does not start with http gets a fixed host prefixed, so
					// url starts with http in both branches.
					if (j_userInfor.getString("middle_avatar").startsWith("http")) {
						url = j_userInfor.getString("middle_avatar");
					} else {
						url = "http://www.photos.example/"
								+ j_userInfor.getString("middle_avatar");
					} phone = j_userInfor.getString("phone");
					type = j_userInfor.getString("user_type");
					vip = j_userInfor.getString("vip");
					rz = j_userInfor.getString("renzheng");
					file = j_userInfor.getString("file");
					sign = j_userInfor.getString("sign");
					tel = j_userInfor.getString("phoneinfo");
					sion = j_userInfor.getString("user_session");
					map.put("id", id);
					Log.d("disanf", id);
					map.put("sion", sion);
					map.put("name", name);
					map.put("quanmeiid",quanmeiid);
					map.put("url", url);
					map.put("phoneinfo", phone);
					map.put("user_type", type);
					map.put("content", content);
				} 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The result code is decided outside the try block. content is null when the status was
		// not 200 or the request or parse failed before content was set, which gives 4; a non-null
		// value other than 1 or 3 gives 3. If parsing failed after content was already 1 or 3, the
		// code still returns 0, with some user fields left null.
		Integer integer;
		if("1".equals(content)||"3".equals(content)){
			XmAsyn ax=new XmAsyn(quanmeiid,activitySupport,loginConfig,cont);
			ax.execute("");
			integer=0;
		}else{
			integer = content == null ? 4 : 3;
		}
		return integer;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// pd was created in onPreExecute, which AsyncTask runs before this method.
		pd.dismiss();       //关闭加载对话框
		switch (result) {
		case 0:
			// The login values are published as static LoginTask fields, overwriting any values
			// left by an earlier session.
			LoginTask.flag = true;
			LoginTask.uid = id;
			LoginTask.type = type;
			LoginTask.url = url;
			LoginTask.name = name;
			LoginTask.phone = phone;
			LoginTask.quanmeiid=quanmeiid;
			LoginTask.file = file;
			LoginTask.vip = vip;
			LoginTask.rz = rz;
			LoginTask.sion = sion;
			LoginTask.sign = sign;
			LoginTask.tel = tel;
			LoginTask.rz = rz;
			Toast.makeText(cont, "登陆成功", Toast.LENGTH_SHORT).show();
			LoginTask.user_name = quanmeiid;    //传连接openfire用userid,pass=123456
			LoginTask.user_pass = "123456";
			activitySupport.saveLoginConfig(loginConfig); // 保存登录配置
			activitySupport.startService();
			// Case 0 is reached only when content was 1 or 3, so this equals call cannot hit null.
			if(content.equals("1")){
				Intent intent = new Intent();
				intent.setClass(cont, ThirdShare.class);
				intent.putExtra("name", name);
				cont.startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(cont, GroupActivity.class);
				cont.startActivity(intent);
			}
			break;

		case 3:
			Toast.makeText(cont,cont.getResources().getString(R.string.message_invalid_username_password),Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(cont,cont.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(cont,cont.getResources().getString(R.string.unrecoverable_error), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 1.得到LayoutInflater，并加载需要的布局//2.创建Dialog；3.设定Dialog的属性；4.显示Dialog
		View view = LayoutInflater.from(cont).inflate(R.layout.loading_view,null);
		pd = new Dialog(cont, R.style.MyDialogStyle);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText("登陆中...");
		pd.setContentView(view);
		pd.show();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * @function：以固定密码注册并登录openfire
	 */
	private Integer login(String username) {
		String password="123456";
		String err=new RegistXmpp().regist(username,password);
		Log.d("thirderr", err);
		try {
			XMPPConnection connection=null;
			if(err.equals("1")||err.equals("3")){//如果注册或者已经注册 ，则连接openfire
				connection = XmppConnectionManager.getInstance().getConnection();
				connection.login(username, password);
				OfflineMsgManager.getInstance(activitySupport).dealOfflineMsg(connection);
				connection.sendPacket(new Presence(Presence.Type.available));
				loginConfig.setUsername(username);
				loginConfig.setPassword(password);
				loginConfig.setOnline(true);
				return 0;
				}else{
					return 5;
				}

		} catch (Exception xee) {
			if (xee instanceof XMPPException) {
				XMPPException xe = (XMPPException) xee;
				final XMPPError error = xe.getXMPPError();
				int errorCode = 0;
				if (error != null) {
					errorCode = error.getCode();
				}
				return errorCode == 401 ?  3
						: errorCode == 403 ? 3 : 4;
			} else {
				return 5;
			}
		}
	}

}
