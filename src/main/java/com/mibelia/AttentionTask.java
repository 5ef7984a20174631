/*
 * Sends a follow request as a GET to the URL passed to execute, with a loading dialog shown
 * meanwhile. The response body is only decoded and logged. onPostExecute then starts an
 * IsAttentionTask with the same TextView and ImageView, querying MyIp.is_gzh with LoginTask.uid
 * and this id, and closes the dialog.
 */
package com.mibelia;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AttentionTask extends AsyncTask<String, Integer, String> {
	Context cont;
	private Dialog dl;
	TextView cb;
	/**
	 * Id of the other user; reused as guanzhu_id in the follow-up query.
	 */
	String id;
	ImageView im;

	public AttentionTask(Context cont, TextView cb, String id, ImageView im) {
		this.cont = cont;
		this.cb = cb;
		this.id = id;
		this.im = im;
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = null;
		String err = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body is URL-decoded after reading, so percent escapes and "+" signs turn
				// into literal characters before the byte-order-mark trim.
				strResult = URLDecoder.decode(EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8"), "utf-8").trim();
				if (strResult != null && strResult.startsWith("\ufeff")) {
					strResult = strResult.substring(
							strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1);
				}
				Log.d("rerere", strResult);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return err;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The follow-up check runs whatever happened to the request, since the result passed in is
		// not consulted.
		IsAttentionTask is_gzh = new IsAttentionTask(cont, cb, im);
		is_gzh.execute(MyIp.is_gzh + "&uid=" + LoginTask.uid + "&guanzhu_id="
				+ id);
		// Closed after the next task is launched; that task runs on its own and does not use this
		// dialog.
		dl.dismiss();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		View vs = LayoutInflater.from(cont).inflate(R.layout.loading_view, null);
		dl = new Dialog(cont, R.style.MyDialogStyle);
		TextView tv = (TextView) vs.findViewById(R.id.tv);
		tv.setText("提交中...");
		dl.setContentView(vs);
		dl.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
