/*
 * Submits an announcement. doInBackground posts the FbTg fields, plus the non-null entries of map
 * joined by commas as "image", as a UTF-8 form to the given URL. onPostExecute closes the loading
 * dialog and shows a failure toast, or shows a success toast and finishes the hosting Activity.
 * Success means only an HTTP 200; the reply body is never read.
 */
package com.mibelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.FbTg;
import com.ui.quanmeiapp.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class FbtgTask extends AsyncTask<String, Integer, String> {
	String url;
	Dialog dl =null;
	Context cont;
	FbTg tg;
	/**
	 * Image strings to attach. Null entries are skipped, and an empty list sends no image field at
	 * all.
	 */
	List<String> map;

	public FbtgTask(Context cont,FbTg tg,List<String> map) {
		this.cont = cont;
		this.tg=tg;
		this.map =map;
	}

	@Override
	protected String doInBackground(String... params) {
		String pa = null;
		HttpPost httpPost = new HttpPost(params[0]);
		List<NameValuePair> paramas = new ArrayList<NameValuePair>();
		paramas.add(new BasicNameValuePair("uid", tg.getUid()));
		paramas.add(new BasicNameValuePair("work_address", tg.getWork_address()));
		paramas.add(new BasicNameValuePair("type", tg.getType()));
		paramas.add(new BasicNameValuePair("price_min", tg.getPrice_min()));
		paramas.add(new BasicNameValuePair("setWorkTime", tg.getSetWorkTime()));
		paramas.add(new BasicNameValuePair("work_date_end", tg.getWork_date_end()));
		paramas.add(new BasicNameValuePair("yaoqiu", tg.getYaoqiu()));
		// If the list is non-empty but every entry is null, url stays null and the image field is
		// left out.
		if(map.size()!=0){
			for (int i=0;i<map.size();i++) {
				if(map.get(i)!=null){
					// For entries "a", null, "b" the loop builds "null,a,b", so the field sent is
					// "a,b".
					url =url+","+map.get(i);
				}
			}
			// url starts as null, so the leading "null," is cut off
			if (url != null) paramas.add(new BasicNameValuePair("image", url.substring(5)));
		}
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramas, HTTP.UTF_8));

			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.d("sucsess", "sucsess");
				// Only the status code decides the outcome; the server's reply body is ignored.
				pa = "sucsess";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pa;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// dl was created in onPreExecute, which always runs before this on the UI thread.
		dl.dismiss();
		// Null means a non-200 status or an exception. On success, cont must be an Activity for
		// the cast that finishes the screen.
		if (result == null) {
			Toast.makeText(cont, "通告提交失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(cont, "通告已提交成功！", Toast.LENGTH_SHORT).show();
		((Activity)cont).finish();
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
