/*
 * Changes the user's avatar. In the background it uploads the bitmap through GetMapUrl.mapUrl,
 * posts the returned address and the user id as form fields middle_avatar and id to the first
 * execute argument, and reads the error field of the JSON reply. Only when that field equals
 * success is a local account row written through MyAccountDb, built from the static LoginTask
 * login values plus the new address. A loading dialog is shown in onPreExecute and dismissed in
 * onPostExecute; the returned string is not otherwise used here.
 */
package com.mibelia;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.mine.MyAccountDb;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 设置头像更换
 */
public class PostAvatar extends AsyncTask<String, Integer, String> {
	private Context cont;
	private Bitmap map;
     private String id;

     private Dialog dl;
	public PostAvatar(Context cont,Bitmap map,String id){
		this.cont=cont;
		this.map=map;
		this.id=id;
	}
	@Override
	protected String doInBackground(String... params) {
		HttpPost httpPost=new HttpPost(params[0]);
		List<NameValuePair> paramas=new ArrayList<NameValuePair>();	
		GetMapUrl mapurl=new GetMapUrl();
		String url = mapurl.mapUrl(cont, MyIp.czp, map);
		paramas.add(new BasicNameValuePair("middle_avatar", url));
		paramas.add(new BasicNameValuePair("id",id));
		// The row is prepared before the request so that it can be written after the try block,
		// and it holds whatever values LoginTask has at this moment.
		MyAccountDb db=new MyAccountDb(cont,"minec.db",null,1);
		   ContentValues value=new ContentValues();
		   value.put("name", LoginTask.phone);
		   value.put("pass", LoginTask.user_pass);
		   value.put("url", url);
		   value.put("nickname", LoginTask.name);
		   value.put("userid", LoginTask.quanmeiid);
		   value.put("usertype", LoginTask.type);
		String error = null; 
		try {
			httpPost.setEntity(new  UrlEncodedFormEntity(paramas,"UTF-8"));
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode()==200){
				String sc =EntityUtils.toString(httpResponse.getEntity());
				
				if (sc != null && sc.startsWith("\ufeff")) { 
					sc = sc.substring(sc.indexOf("{"),sc.lastIndexOf("}") + 1); }
				
			    JSONObject j_obj=new JSONObject(sc);
			     error=j_obj.getString("error");
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
		// error stays null on a non-200 status or any exception, and with the constant first,
		// equals returns false instead of throwing.
		if("success".equals(error)){
			db.addYh(value);
		}
		return error;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dl.dismiss();
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 1.得到LayoutInflater，并加载需要的布局//2.创建Dialog；3.设定Dialog的属性；4.显示Dialog
		View view = LayoutInflater.from(cont).inflate(R.layout.loading_view, null);
		dl = new Dialog(cont,R.style.MyDialogStyle);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText("提交中...");
		dl.setContentView(view);
		dl.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
