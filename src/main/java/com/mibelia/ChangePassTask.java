package com.mibelia;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sets a new password by phone: params are the URL (sj_xg&phone=) and the password, which goes in
 * the body. Reply {"error":"success"}. The calling screen closes at once, so the result is told
 * with the application context.
 */
public class ChangePassTask extends AsyncTask<String, Integer, String> {
	private Context cont;

	public ChangePassTask(Context cont) {
		this.cont = cont.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... params) {
		String error = null;
		try {
			HttpPost httpPost = new HttpPost(params[0]);
			httpPost.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("pass", params[1])), "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"), "utf-8").trim();
				if (result.startsWith("\ufeff")) {
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
				}
				error = new JSONObject(result).getString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if ("success".equals(result)) {
			Toast.makeText(cont, "密码修改成功！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(cont, "密码修改失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
