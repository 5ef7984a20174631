/*
 * Fetches a user's profile in the background and, on the UI thread, shows the nickname, loads the
 * avatar into a CircleImageView and makes the avatar open that user's home page. onPreExecute puts
 * a placeholder drawable in the avatar first, so it shows that while the request runs.
 * doInBackground passes a four-key map to onPostExecute; an empty map means the fetch or parse
 * failed, and then the placeholder stays and no click listener is set here.
 */
package com.mibelia;

import ImageManager.ImageChang;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.view.CircleImageView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Getph extends AsyncTask<String, Integer, HashMap<String, String>> {
	
	private Context context;
	private CircleImageView avatarView;
	private TextView nameView;

	public Getph(CircleImageView avatarView, TextView nameView, Context context) {
		this.avatarView=avatarView;
		this.nameView=nameView;
		this.context=context;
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
				
				JSONObject object = new JSONObject(result);
				String content = object.getString("content");
				Log.d("usercontent", content);
				JSONObject object1 = new JSONObject(content);
				
				// The four reads come before any put, so the map holds all four keys or none;
				// onPostExecute relies on that when it dereferences each key.
				String name=object1.getString("nickname");
				String image=object1.getString("middle_avatar");
				String type=object1.getString("user_type");
				String id=object1.getString("id");
				gmap.put("image", image);
				gmap.put("name",name);
				gmap.put("type", type);
				gmap.put("id", id);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return gmap;
	}

	@Override
	protected void onPostExecute(final HashMap<String, String> result) {
		if(result.size()!=0){
			nameView.setText(result.get("name").toString());
			String imUrl;
			
			// A stored avatar that does not start with "http" is taken as a path relative to the
			// server base and prefixed with it.
			if (result.get("image").toString().startsWith("http")) {
				imUrl = result.get("image").toString();
			} else {
				 imUrl = "http://www.appserver.example/"
						+ result.get("image").toString();
			}
			// The drawable comes from a direct call on UrlCacheMap with the URL and context,
			// converted through ImageChang and set at once on the UI thread; the URL is also
			// stored as the view's tag.
			UrlCacheMap uc = new UrlCacheMap();
			avatarView.setTag(imUrl);
			avatarView.setImageDrawable(new ImageChang().BitmapConvertToDrawale(uc
						.CacheMap(imUrl, context)));
			
			// The listener captures the final result map, so a tap uses this run's type and id;
			// any type other than "1", including an unexpected value, goes to the institution
			// page.
			avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// user type "1" opens the artist home page, others the institution page
					if(result.get("type").equals("1")){
						Intent intent=new Intent(context,ArtistsHome.class);
						intent.putExtra("id", result.get("id").toString());
						context.startActivity(intent);
					}else{
						Intent intent=new Intent(context,InstitutionsHome.class);
						intent.putExtra("id", result.get("id").toString());
						context.startActivity(intent);
						
					}
					
				}
			});
			
		}
		
		
		
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		avatarView.setImageResource(R.drawable.w_tx);
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
