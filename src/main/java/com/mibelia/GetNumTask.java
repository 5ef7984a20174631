/*
 * Downloads a JSON reply in the background, reads three counters from its nested content object
 * and shows two of them in the two TextViews given to the constructor. doInBackground hands a map
 * to onPostExecute, and an empty map stands for any failure.
 */
package com.mibelia;

import android.os.AsyncTask;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetNumTask extends AsyncTask<String, Integer, HashMap<String, String>> {
	
	private TextView hitsView;
	private TextView fansView;

	public GetNumTask(TextView hitsView, TextView fansView) {
		this.hitsView=hitsView;
		this.fansView=fansView;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		// Only params[0] is used, and it is read outside the try, so execute must get at least one
		// URL.
		HttpGet httpGet = new HttpGet(params[0]);
		HashMap<String, String> gmap=new HashMap<String, String>();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if (statusCode == HttpStatus.SC_OK) {// 如果状态码为200,就是正常返回
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				String result = URLDecoder.decode(strResult, "utf-8").trim();//解码 URI    
				// A body starting with a byte-order mark is cut to the span from the first '{' to
				// the last '}', dropping anything outside the outermost braces.
				if (result != null && result.startsWith("\ufeff")) {
					result = result
							.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);

				}
				
				JSONObject object = new JSONObject(result);
				String content = object.getString("content");
				JSONObject object1 = new JSONObject(content);
				String hits=object1.getString("hits");
				String fans=object1.getString("fensi");
				String follow=object1.getString("guanzhu");
				// All three strings are read before any put, so the map ends up with all three
				// keys or none.
				gmap.put("rq", hits);
					gmap.put("fs", fans);
					gmap.put("gz", follow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return gmap;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		if(result.size()!=0){
			hitsView.setText(result.get("rq"));
			fansView.setText(result.get("fs"));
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
