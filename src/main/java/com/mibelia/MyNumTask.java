/*
 * Fetches a user's hit, follower, following and positive-review counts with an HTTP GET to the
 * first execute argument and shows them in four TextViews. doInBackground returns a map keyed rq,
 * fs, gz and hp, which stays empty on any non-200 status or exception. onPostExecute fills the
 * views only when that map has entries, so a failed request leaves their previous text in place.
 */
package com.mibelia;

import android.os.AsyncTask;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @function：加载用户资料点击数，粉丝数，关注数和好评数
 */
public class MyNumTask extends AsyncTask<String, Integer, HashMap<String, String>>{
   private  TextView rq,fs,gz,hp;
	public MyNumTask( TextView  rq,TextView  fs,TextView  gz,TextView hp){
		this.rq=rq;
		this.fs=fs;
		this.gz=gz;
		this.hp=hp;
	}
	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		HttpClient  httpClient = new DefaultHttpClient();	
		HttpGet httpGet = new HttpGet(params[0]);	
		HashMap<String, String> gmap = new HashMap<String, String>();
		try {
			HttpResponse  httpResponse=httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				// The whole body is URL-decoded before JSON parsing, so percent-escapes inside
				// values become plain characters. trim does not strip a leading U+FEFF, so the
				// next check cuts the text from the first brace to the last.
				String sc =URLDecoder.decode (EntityUtils.toString(httpResponse.getEntity(), "UTF-8"),"utf-8").trim();	
				if (sc != null&& sc.startsWith("\ufeff")) { 
					sc = sc.substring(sc.indexOf("{"),sc.lastIndexOf("}") + 1); 
					}
				JSONObject j_obj = new JSONObject(sc);
				// content holds a JSON object encoded as a string, so it is parsed a second time;
				// all four getString calls run before any put, so a missing key throws and leaves
				// the map empty.
				String content = j_obj.getString("content");
				JSONObject j_content=new JSONObject(content);
				String rq=j_content.getString("hits");
				String fs=j_content.getString("fensi");
				String gz=j_content.getString("guanzhu");
				String hp=j_content.getString("commentGood");
				gmap.put("rq", rq);
				gmap.put("fs", fs);
				gmap.put("gz", gz);
				gmap.put("hp", hp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gmap;
	}

@Override
	protected void onPostExecute(HashMap<String, String> result) {
		if(result.size()!=0){
			rq.setText(result.get("rq"));
			fs.setText(result.get("fs"));
			gz.setText(result.get("gz"));
			hp.setText(result.get("hp"));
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
