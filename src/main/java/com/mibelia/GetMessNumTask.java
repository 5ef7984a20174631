/*
 * Fetches per-category counts from the given URL and shows three of them as badges, hiding any
 * whose count is "0". doInBackground parses the reply's "content" object into a map keyed by short
 * names. onPostExecute updates the views, signals GroupActivity.gh and keeps the "type0" count in
 * the static tt. It matches GetInNum, except that t1 shows the "type2" count and the signal
 * ignores the "type11" count.
 */
package com.mibelia;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ui.quanmeiapp.GroupActivity;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetMessNumTask extends AsyncTask<String, Integer, HashMap<String, String>> {

	public static String tt = "0";
	/**
	 * t1, t2 and t3 show the "type2", "type8" and "type11" counts, in that order.
	 */
	private TextView t1, t2, t3;

	public GetMessNumTask(TextView t1, TextView t2, TextView t3) {
		this.t1 = t1;
		this.t2 = t2;
		this.t3 = t3;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		HashMap<String, String> gmap = new HashMap<String, String>();

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				String result = URLDecoder.decode(strResult, "utf-8").trim();
				// trim leaves U+FEFF in place, so a reply that starts with it is cut to the span
				// from the first '{' to the last '}'.
				if (result != null && result.startsWith("\uFEFF")) {
					int start = result.indexOf("{");
					int end = result.lastIndexOf("}");
					result = result.substring(start, end + 1);
				}
				JSONObject object = new JSONObject(result);
				Log.d("xxxxxxllllllll", result);
				String content = object.getString("content");
				JSONObject object1 = new JSONObject(content);

				// This local tt shadows the static field; the static one changes only in
				// onPostExecute.
				String tt = object1.getString("type0");
				String sh = object1.getString("type2");
				String bm = object1.getString("type3");
				String qm = object1.getString("type7");
				String pl = object1.getString("type8");
				String pj = object1.getString("type11");
				gmap.put("tt", tt);
				gmap.put("sh", sh);
				gmap.put("bm", bm);
				gmap.put("pl", pl);
				gmap.put("qm", qm);
				gmap.put("pj", pj);
			}
		} catch (Exception e) {
			// Any failure, including a missing key, returns the map empty because every read comes
			// before the first put.
			e.printStackTrace();
		}
		return gmap;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		// An empty map skips every update. Otherwise all six keys are present, so get never
		// returns null here.
		if (result.size() != 0) {

			if (result.get("sh").equals("0")) {
				t1.setVisibility(View.INVISIBLE);
			} else {
				t1.setVisibility(View.VISIBLE);
				t1.setText(result.get("sh"));
			}
			if (result.get("qm").equals("0")) {

			}
			if (result.get("pj").equals("0")) {
				t3.setVisibility(View.INVISIBLE);
			} else {
				t3.setVisibility(View.VISIBLE);
				t3.setText(result.get("pj"));
			}
			if (result.get("pl").equals("0")) {
				t2.setVisibility(View.INVISIBLE);
			} else {
				t2.setVisibility(View.VISIBLE);
				t2.setText(result.get("pl"));
			}
			// Only pl and sh decide the message: sh "0", pl "0", pj "4" still sends 0.
			if (result.get("pl").equals("0") && result.get("sh").equals("0")) {
				GroupActivity.gh.sendEmptyMessage(0);
			} else {
				GroupActivity.gh.sendEmptyMessage(2);
			}

			tt = result.get("tt");

		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
	}

}
