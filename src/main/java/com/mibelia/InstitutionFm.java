/*
 * Fetches a cover image for a profile page and sets it as the background of the given layout.
 * doInBackground reads the userFile path from the JSON reply, loads it through UrlCacheMap and
 * converts the bitmap to a Drawable off the UI thread. onPostExecute only applies the result.
 */
package com.mibelia;

import ImageManager.ImageChang;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InstitutionFm extends AsyncTask<String, Integer, Drawable>{

	private UrlCacheMap uc=new UrlCacheMap();
	private Context context;
	private RelativeLayout zp;
	
	
	public InstitutionFm(Context context,RelativeLayout zp){
		this.context=context;
		this.zp=zp;
	}
	
	@Override
	protected Drawable doInBackground(String... p) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(p[0]);
		Drawable fm_map=null;
		HashMap<String, Object> info=new HashMap<String,Object>();
		try {
			HttpParams hp = new BasicHttpParams();
			// Connecting and reading each time out after 5000 ms; a timeout is caught below, and
			// no cover is returned.
			HttpConnectionParams.setConnectionTimeout(hp, 5000);
			HttpConnectionParams.setSoTimeout(hp, 5000);
			httpGet.setParams(hp);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				String result=URLDecoder.decode(strResult,"utf-8").trim();
				Log.d(" InstitutionsActivity",result);
				if (null != result && result.startsWith("\ufeff")) {
					result = result.substring(result.indexOf("{"),result.lastIndexOf("}") + 1);
				}
				JSONObject object = new JSONObject(result);
				object.getString("content");
				String fm_url="http://www.app-host.example/"+object.getString("userFile");
				// The value "none" marks a missing cover, so fm_map stays null and the layout
				// keeps its current background.
				if(!object.getString("userFile").equals("none")){
					fm_map=new ImageChang().BitmapConvertToDrawale(uc.CacheMap(fm_url, context));
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return fm_map;
	}
	
	@Override
	protected void onPostExecute(Drawable result) {
		super.onPostExecute(result);
		// Null stands for every failure: a bad status, a parse error, a timeout or no cover.
		if(result!=null){
			zp.setBackgroundDrawable(result);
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
