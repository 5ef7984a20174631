/*
 * Loads an artist's picture list into a grid. doInBackground sends a GET to the URL passed to
 * execute, with 5-second connect and read timeouts. Each item of the JSON "content" array becomes
 * a map holding a thumbnail URL under "image", and every item's tel_file is appended to a
 * comma-separated string. onPostExecute stores the count in the static size, binds the maps to the
 * grid through MyImage, and makes each click open GalleryUrlActivity with the clicked position and
 * that string.
 */
package com.mibelia;

import ImageManager.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.adapter.MyImage;
import com.ui.quanmeiapp.homepage.GalleryUrlActivity;
import com.ui.quanmeiapp.view.MyGridview;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetArtistMap extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
	private Context context;
	private ImageLoader mImageLoader;
	private MyImage adapter;
	private MyGridview lv;
	/**
	 * Collects tel_file values as the comma list handed to the gallery; it is complete only once
	 * doInBackground has finished.
	 */
	private String  al;
	/**
	 * Static, so it holds the count from the most recent successful load by any instance.
	 */
	public static int size ;
	public GetArtistMap(Context context,ImageLoader mImageLoader,MyGridview lv) {
		this.context = context;
		this.mImageLoader =mImageLoader;
		this.lv =lv;
	}

	@Override
	protected  List<HashMap<String, Object>> doInBackground(String... params) {
		// Null tells onPostExecute the load failed; an empty list means a 200 reply with no items.
		List<HashMap<String, Object>> mlist = null ;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		try{
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			httpGet.setParams(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int result = httpResponse.getStatusLine().getStatusCode();
			if(result == HttpStatus.SC_OK){
				// The list exists before parsing starts, so an error partway through returns the
				// items read so far instead of null.
				mlist = new ArrayList<HashMap<String,Object>>();
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				strResult =  URLDecoder.decode(strResult, "utf-8");
				Log.d(" result", strResult);
				// A leading byte-order mark breaks JSONObject, so the body is cut to its outermost
				// braces first.
				if (strResult != null && strResult.startsWith("\ufeff")) {
					strResult = strResult.substring(strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1);
				}
				JSONObject jsonObject = new JSONObject(strResult);
				String data = jsonObject.getString("content");
				JSONArray jsonArray = new JSONArray(data);
				for(int i = 0;i<jsonArray.length();i++){
				     JSONObject obj = jsonArray.getJSONObject(i);
				     HashMap<String, Object> map = new HashMap<String, Object>();
				     // Thumbnail URLs are always the fixed host followed by small_middle_file; no
				     // check for an absolute URL is made.
				     String url = "http://www.media-host.example/"+obj.getString("small_middle_file");
				     String qx_url =obj.getString("tel_file");
				     map.put("image", url);
				     String id =obj.getString("id");
				     // al grows in the same order as mlist, so grid positions line up with list
				     // entries: two items give "null,u0,u1".
				     al=al+","+qx_url;
				    mlist.add(map);
				}
				return mlist;
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
		return mlist;
	}
	@Override
	protected void onPostExecute(List<HashMap<String, Object>> result) {
		super.onPostExecute(result);
		if (result == null) {
			return;
		}
		 
        // Recorded before binding, so readers of size see the new count once the adapter is set.
        size= result.size();
        adapter = new MyImage(
                result, context, mImageLoader);
        lv.setAdapter(adapter);

		// A transparent selector hides the grid's default press highlight.
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent mIntent = new Intent(context,GalleryUrlActivity.class);
						// arg2 is the clicked item's adapter position, which matches that
						// picture's place in the comma list sent as "image".
						mIntent.putExtra("position", arg2);
						
						// al starts as null, so the leading "null," is cut off
						mIntent.putExtra("image", al.substring(5));
						context.startActivity(mIntent);
					}

				});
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
