/*
 * Asks the server whether the current user follows someone and shows the answer on a button's
 * icon. doInBackground reduces the JSON reply to an "is" flag plus the raw error value, and
 * onPostExecute picks one of two drawables from it.
 */
package com.mibelia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.quanmeiapp.R;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class IsAttentionTask extends AsyncTask<String, Integer, HashMap<String,String>>{

	 Context cont ;
	 TextView cb;
	 ImageView im;
	
	public IsAttentionTask(Context cont,TextView cb,ImageView im){
		this.cb=cb;
		this.cont=cont;
		this.im=im;
	}
	
	@Override
	protected HashMap<String,String> doInBackground(String... p) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(p[0]);
		// Defaults to "1" and is replaced only when the server reports error as "false", so a
		// reply with an error is shown the same as a "1" answer.
		String is_guanzhu="1";
		HashMap<String,String> map=null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				String result=URLDecoder.decode(strResult,"utf-8").trim();
				if (null != result && result.startsWith("\ufeff")) {
					result = result.substring(result.indexOf("{"),result.lastIndexOf("}") + 1);
				}
				map=new HashMap<String,String>();
				JSONObject object = new JSONObject(result);
				Log.d("reusltAttention",result);
				String error=object.getString("error");
				if(error.equals("false")){
					  String content=object.getString("content");
					  JSONObject object1 = new JSONObject(content);
					  is_guanzhu=object1.getString("is_guanzhu");
				}
				map.put("is", is_guanzhu);
				map.put("error", error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null after a non-200 status or a failure before the map is created; a JSON failure after
		// that leaves the map empty.
		return map;
	}

	@Override
	protected void onPostExecute(HashMap<String,String> result) {
		super.onPostExecute(result);
		// A null map and an empty map (no "is" key) both leave the views unchanged.
		if(result==null||result.get("is")==null){
			return;
		}
		// The text is the same in both branches; only the image separates "1" (hm_gzan) from any
		// other value (hm_ygzan).
		if(result.get("is").equals("1")){
			cb.setText("关注");
			im.setImageResource(R.drawable.hm_gzan);
		}else{
			cb.setText("关注");
			im.setImageResource(R.drawable.hm_ygzan);
		}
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
