/*
 * Loads one user's profile from the given URL and writes four of its fields into the TextViews
 * handed to the constructor. doInBackground performs the GET, strips a leading byte-order mark,
 * parses the "content" object and copies nine fields into a map. onPostExecute then shows the id,
 * signature, birthday and nickname. A failed request or a missing field leaves the map empty
 * rather than null.
 */
package com.mibelia;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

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

public class GetInsitInfor extends AsyncTask<String, Integer, HashMap<String, String>> {

	private TextView name, qm_id, sh, je;

	/**
	 * The parameter order differs from the field order; in onPostExecute je receives the sign and
	 * sh the birthday.
	 */
	public GetInsitInfor(TextView qm_id, TextView je, TextView sh, TextView name) {
		this.qm_id = qm_id;
		this.je = je;
		this.sh = sh;
		this.name = name;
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
				// The body is URL-decoded before parsing, so percent escapes and '+' become
				// characters; a malformed escape throws and the map stays empty.
				String result = URLDecoder.decode(strResult, "utf-8").trim();
				if (result != null && result.startsWith("\uFEFF")) {// 汉字编码格式
					int start = result.indexOf("{");
					int end = result.lastIndexOf("}");
					result = result.substring(start, end + 1);
				}
				JSONObject object = new JSONObject(result);

				String content = object.getString("content");

				Log.d("usercontent", content);
				JSONObject object1 = new JSONObject(content);

				// Every field is read before any is stored, so a missing key throws before the
				// first put and the map stays empty rather than partly filled.
				String qmh = object1.getString("quanmeiid");
				String name = object1.getString("nickname");
				String sex = object1.getString("sex");
				String sign = object1.getString("sign");
				String birthday = object1.getString("birthday");
				String image = object1.getString("middle_avatar");
				String renzheng = object1.getString("renzheng");
				String phone = object1.getString("phoneinfo");
				String user_type = object1.getString("user_type");
				gmap.put("quanmeiid", qmh);
				gmap.put("name", name);
				gmap.put("sex", sex);
				gmap.put("sign", sign);
				gmap.put("birthday", birthday);
				gmap.put("image", image);
				gmap.put("renzheng", renzheng);
				gmap.put("phone", phone);
				gmap.put("user_type", user_type);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return gmap;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		// doInBackground returns its map in every case. After a failure an empty map arrives here,
		// and each get below yields null.
		if (result != null) {
			qm_id.setText(result.get("quanmeiid"));
			je.setText(result.get("sign"));
			sh.setText(result.get("birthday"));
			name.setText(result.get("name"));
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
