/*
 * Downloads one user's profile as JSON in the background, reads fourteen fields into a twelve-key
 * string map, and on the UI thread fills the seven TextViews passed to the constructor. The map is
 * the only link between doInBackground and onPostExecute: it is empty when the status is not 200
 * or any step throws, and onPostExecute then leaves the views alone. The HTTP client is created
 * per run and its connection manager is shut down in a finally block on every path.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetUserInfor extends AsyncTask<String, Integer, HashMap<String, String>> {
	
	private TextView quanmeiIdView;
	private TextView measureView;
	private TextView signView;
	private TextView heightView;
	private TextView birthdayView;
	private TextView weightView;
	private TextView nameView;

	public GetUserInfor(TextView quanmeiIdView, TextView measureView,
			TextView signView, TextView heightView, TextView birthdayView,
			TextView weightView, TextView nameView) {
		this.quanmeiIdView=quanmeiIdView;
		this.measureView=measureView;
		this.signView=signView;
		this.heightView=heightView;
		this.birthdayView=birthdayView;
		this.weightView=weightView;
		this.nameView=nameView;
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
				// The whole body is percent-decoded before parsing, and a leading byte-order mark
				// is then removed by keeping only the outermost braces.
				String result = URLDecoder.decode(strResult, "utf-8").trim();//解码 URI    
				if (result != null && result.startsWith("\ufeff")) {
					result = result
							.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);

				}
				
				JSONObject object = new JSONObject(result);
				String content = object.getString("content");
				Log.d("usercontent", content);
				JSONObject object1 = new JSONObject(content);
				
				// Every getString throws if its key is missing, and all reads happen before the
				// first put, so a partial profile yields an empty map rather than a half-filled
				// one.
				String qmh=object1.getString("quanmeiid");
				String name=object1.getString("nickname");
				String sex=object1.getString("sex");
				String sign=object1.getString("sign");
				String birthday=object1.getString("birthday");
				String image=object1.getString("middle_avatar");
				String renzheng=object1.getString("renzheng");
				String phone=object1.getString("phoneinfo");
				String height=object1.getString("height");
				String weight=object1.getString("weight");
				String chest=object1.getString("chest");
				String waist=object1.getString("waist");
				String buttocks=object1.getString("buttocks");
				String user_type=object1.getString("user_type");

				gmap.put("quanmeiid", qmh);
				gmap.put("name", name);
				gmap.put("sex", sex);
				gmap.put("sign", sign);
				gmap.put("birthday", birthday);
				gmap.put("image", image);
				gmap.put("renzheng", renzheng);
				gmap.put("phone", phone);
				gmap.put("height", height);
				gmap.put("weight", weight);
				// The three measurements are joined with hyphens, so chest "88", waist "60" and
				// buttocks "90" give "88-60-90".
				gmap.put("sw", chest+"-"+waist+"-"+buttocks);
				gmap.put("user_type", user_type);
				
			
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return gmap;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		if(result!=null && !result.isEmpty()){
			quanmeiIdView.setText(result.get("quanmeiid"));
			measureView.setText(result.get("sw"));
			signView.setText(result.get("sign"));
			// Height and weight gain unit suffixes only at display time, so a stored "170" shows
			// as "170cm" and "55" as "55kg"; the other five views take their values unchanged.
			heightView.setText(result.get("height")+"cm");
			weightView.setText(result.get("weight")+"kg");
			birthdayView.setText(result.get("birthday"));
			nameView.setText(result.get("name"));
			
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
