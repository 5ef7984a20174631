package com.mibelia;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks how many jobs are newer than "times" (tg_s) and shows the new-jobs badge when there are
 * any, hides it when there are none. Reply: {"error":"success","content":"<count>"}. A failed
 * request leaves the badge as it is.
 */
public class MyNewTg extends AsyncTask<String, Integer, String> {
	private Context cont;
	private ImageView im;

	public MyNewTg(Context cont, ImageView im) {
		this.cont = cont;
		this.im = im;
	}

	@Override
	protected String doInBackground(String... params) {
		String num = null;
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(params[0]));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"), "utf-8").trim();
				if (result.startsWith("\ufeff")) {
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
				}
				JSONObject obj = new JSONObject(result);
				if ("success".equals(obj.getString("error"))) {
					num = obj.getString("content");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null || im == null) {
			return;
		}
		int n = 0;
		try {
			n = Integer.parseInt(result.trim());
		} catch (NumberFormatException e) {
		}
		im.setVisibility(n > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
