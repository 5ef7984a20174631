/*
 * Downloads a JSON reply in the background and builds a list of avatar URLs from the userInfo of
 * the first three rows, one map with the key "image" per row. onPostExecute only calls the
 * superclass, so this class itself does nothing with the list once it is built.
 */
package com.mibelia;

import android.os.AsyncTask;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSingnIm extends
		AsyncTask<String, Integer, List<HashMap<String, Object>>> {

	@Override
	protected List<HashMap<String, Object>> doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		List<HashMap<String, Object>> im_list=new ArrayList<HashMap<String, Object>>();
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
				JSONObject imobject = new JSONObject(result);
				String imcontent = imobject.getString("content");
				// Both content and rows are JSON stored as strings inside the outer object, so
				// each level is parsed again from a string.
				JSONObject imjobs = new JSONObject(imcontent);  
				String imrows = imjobs.getString("rows");   
				
				JSONArray imarray = new JSONArray(imrows);  
				// Exactly three rows are read; if the array has fewer, getJSONObject throws, the
				// catch logs it, and the list returned at the end keeps only the maps added before
				// the failure, for example two maps for a two-row array.
				for (int i = 0; i < 3; i++) {
					JSONObject itemObject = imarray.getJSONObject(i);
					String user = itemObject.getString("userInfo");
					JSONObject userObject=new JSONObject(user);
					HashMap<String, Object> map=new HashMap<String, Object>();
					String image = null;
					// Avatar values that are not already absolute http URLs are treated as paths
					// and prefixed with the server base.
					if (userObject.getString("middle_avatar").startsWith("http")) {
						image = userObject.getString("middle_avatar");
					} else {
						image = "http://www.appserver.example/"
								+ userObject.getString("middle_avatar");
					}
					map.put("image",image);
					im_list.add(map);
					
				}
				return im_list;
			

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return im_list;
	}

	@Override
	protected void onPostExecute(List<HashMap<String, Object>> result) {
		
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
