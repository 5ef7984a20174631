package com.mibelia;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Tells the server that one kind of notice count has been seen (qc_num&uid=&type=), so that
 * ts_num reports 0 for it. The callers hide the badge themselves; the reply is only logged.
 */
public class ClearNum extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(params[0]));
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.d("ClearNum", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
