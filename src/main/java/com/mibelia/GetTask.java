/*
 * Runs one HTTP GET off the main thread with the URL passed to execute. It returns the reply body
 * as UTF-8 text, or null when the request or the read throws.
 */
package com.mibelia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fire-and-forget GET (logout, report, visit count, confirm cooperation). The reply is only
 * logged.
 */
public class GetTask extends AsyncTask<String, Integer, String> {
	private Context cont;

	public GetTask(Context cont) {
		this.cont = cont;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// Only params[0] is read. Each call builds its own DefaultHttpClient, so tasks share
			// no connection state.
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(params[0]));
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.d("GetTask", params[0] + " -> " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
