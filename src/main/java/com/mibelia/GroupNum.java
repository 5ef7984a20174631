/*
 * Fetches per-type counts in the background, toggles a single indicator icon from the type7 count
 * and publishes the type0 count through the static field tt. This tt is a separate static from the
 * one in GroupInNum, shared by all GroupNum instances, starts at "0" and is written only on the UI
 * thread in onPostExecute.
 */
package com.mibelia;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GroupNum extends AsyncTask<String, Integer, HashMap<String, String>> {
	public static String tt="0";
	private ImageView qmIcon;

	public GroupNum(ImageView qmIcon) {
		this.qmIcon=qmIcon;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		HashMap<String, String> gmap=new HashMap<String, String>();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if (statusCode == HttpStatus.SC_OK) {// 如果状态码为200,就是正常返回
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				String result = URLDecoder.decode(strResult, "utf-8").trim();//解码 URI    
				if (result != null && result.startsWith("\ufeff")) {
					result = result
							.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
					
				}
				
				// A body that fails to parse, or lacks content or any of the five type keys,
				// throws before the first put and leaves the map empty.
				JSONObject object = new JSONObject(result);
				Log.d("xxxxxxllllllll", result);
				String content = object.getString("content");
				JSONObject object1 = new JSONObject(content);
				String tt=object1.getString("type0");
				String sh=object1.getString("type2");
				String bm=object1.getString("type3");
				String qm=object1.getString("type7");
				String pl=object1.getString("type8");
				
				gmap.put("tt", tt);
				gmap.put("sh", sh);
				gmap.put("bm", bm);
				gmap.put("pl", pl);
				gmap.put("qm", qm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return gmap;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		
		if(result.size()!=0){
			// Only the exact string "0" hides the icon; any other count, such as "3", makes it
			// visible.
			if(result.get("qm").equals("0")){
				qmIcon.setVisibility(View.INVISIBLE);
			}else{
				qmIcon.setVisibility(View.VISIBLE);
			}
			
			
			// When the request failed the map is empty and this assignment is skipped, so tt keeps
			// the last successful value.
			tt=result.get("tt");
			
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
