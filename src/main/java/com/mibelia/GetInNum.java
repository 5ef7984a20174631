/*
 * Fetches a set of per-category counts from the URL given to execute and shows three of them as
 * badges. doInBackground runs the GET off the UI thread, strips a leading byte-order mark, parses
 * the outer JSON and then its "content" value, and copies six counts into a map under short keys.
 * onPostExecute then sets each badge's text, or hides the badge when its count is "0", tells
 * GroupActivity.gh whether any of the three is nonzero, and stores the "type0" count in the static
 * tt. Any failure yields an empty map, which onPostExecute skips.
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

public class GetInNum extends AsyncTask<String, Integer, HashMap<String, String>> {

	public static String tt = "0";
	/**
	 * t1, t2 and t3 show the "type3", "type8" and "type11" counts, in that order.
	 */
	private TextView t1, t2, t3;

	public GetInNum(TextView t1, TextView t2, TextView t3) {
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
			// Only a 200 reply fills the map; any other status returns it empty.
			if (statusCode == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				String result = URLDecoder.decode(strResult, "utf-8").trim();
				// trim drops only characters up to U+0020, so a leading U+FEFF survives it. It is
				// cut here by keeping the text from the first '{' to the last '}'. With no '{',
				// the substring call throws and the map comes back empty.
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
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the client's connections are released after
			// every request.
			httpClient.getConnectionManager().shutdown();
		}
		return gmap;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		// An empty map means the request or the parsing failed, and the views and tt are left
		// untouched. A nonempty map holds all six keys, so the get calls below never return null.
		if (result.size() != 0) {

			// Counts are compared as text, so only the exact string "0" counts as zero.
			if (result.get("bm").equals("0")) {
				t1.setVisibility(View.INVISIBLE);
			} else {
				t1.setVisibility(View.VISIBLE);
				t1.setText(result.get("bm"));
			}
			if (result.get("qm").equals("0")) {

			}
			if (result.get("pl").equals("0")) {
				t2.setVisibility(View.INVISIBLE);
			} else {
				t2.setVisibility(View.VISIBLE);
				t2.setText(result.get("pl"));
			}
			if (result.get("pj").equals("0")) {
				t3.setVisibility(View.INVISIBLE);
			} else {
				t3.setVisibility(View.VISIBLE);
				t3.setText(result.get("pj"));
			}
			// Message 0 is sent only when all three shown counts are "0". Otherwise 2 is sent; for
			// example bm "0", pl "3", pj "0" sends 2.
			if (result.get("pl").equals("0") && result.get("bm").equals("0")&&result.get("pj").equals("0")) {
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
