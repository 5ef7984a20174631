/*
 * Loads one user's profile over HTTP, fills a profile header view with it, then makes two layouts
 * clickable. doInBackground turns the JSON content into a flat string map. onPostExecute uses the
 * constructor's tag to choose between the full profile ("1": background image, age and sex
 * styling) and the short one (certification badge, avatar, name). The chat click reads the static
 * LoginTask.flag when it is clicked, so login state at that moment decides between the login
 * screen and a chat.
 */
package com.mibelia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.entity.MyUserView;
import com.tools.SelectBgmap;
import com.tools.StringUtil;
import com.ui.quanmeiapp.LoginActivity;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.mine.GoodEva;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HomeFile extends AsyncTask<String, Integer, HashMap<String, String>>{

	private MyUserView mv;
	private Context context;
	private String tag;
	private SelectBgmap sl;
	private LinearLayout lt,hp;
	public HomeFile(MyUserView mv,Context context,String tag,
			LinearLayout lt,LinearLayout hp){
		this.mv=mv;
		this.tag=tag;
		this.context=context;
		this.lt=lt;
		this.hp=hp;
		sl=new SelectBgmap();
	}
	
	
	
	@Override
	protected HashMap<String, String> doInBackground(String... p) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(p[0]);
		// Never null: all getString calls come before the first put, so the map either has all
		// thirteen keys or is empty after a non-200 status or any missing field.
		HashMap<String, String> gmap =new HashMap<String,String>();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// The whole body is URL-decoded before the byte-order-mark check and JSON parsing,
				// so percent escapes in it are turned back into characters.
				String result=URLDecoder.decode(strResult,"utf-8").trim();
				if (null != result && result.startsWith("\ufeff")) {
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
				}
				JSONObject object = new JSONObject(result);
				String content=object.getString("content");
				Log.d("usercontent",content);
				JSONObject object1 =new JSONObject(content);
				String qmh=object1.getString("quanmeiid");
				String name=object1.getString("nickname");
				String sex=object1.getString("sex");
				String sign=object1.getString("sign");
				String birthday=object1.getString("birthday");
				String image;
				// An http avatar is kept as is; anything else is prefixed with the site root.
				if(object1.getString("middle_avatar").startsWith("http")){
					image=object1.getString("middle_avatar");	
				}else{
					image="http://www.app-host.example/"+object1.getString("middle_avatar");	
				}
				
				String renzheng=object1.getString("renzheng");
				String phone=object1.getString("phone");
				String height=object1.getString("height");
				String weight=object1.getString("weight");
				String user_type=object1.getString("user_type");
				String file = object1.getString("file");
				String userid = object1.getString("id");
				gmap.put("quanmeiid", qmh);
				gmap.put("name", name);
				gmap.put("sex",sex);
				gmap.put("sign",sign);
				gmap.put("birthday",birthday);
				gmap.put("image",image);
				gmap.put("renzheng",renzheng);
				gmap.put("phone",phone);
				gmap.put("height",height);
				gmap.put("weight",weight);
				gmap.put("user_type",user_type);
				gmap.put("file",file);
				gmap.put("userid",userid);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return gmap;
	}
	
	@Override
	protected void onPostExecute(final HashMap<String, String> result) {
		// Emptiness is the failure signal here, because doInBackground returns an empty map rather
		// than null.
		if(result!=null && !result.isEmpty()){
		      if(tag.equals("1")){
		    	  if(result.get("file").toString().equals("")||result.get("file").toString()==null){
		    		  
		    	  }else{
		    		  // A non-empty file value is a relative path to the background image; it is
		    		  // resolved against the site root and loaded through UrlCacheMap.
		    		  String im_url="http://www.app-host.example/"+result.get("file").toString();
		    		  mv.getH_bg().setBackgroundDrawable(new BitmapDrawable(new UrlCacheMap().CacheMap(im_url, context)));
		    		  }
		    
		    	new SelectBgmap().changrzBg(result.get("renzheng").toString(),mv.getV2());
				mv.getV1().setImageBitmap(new UrlCacheMap().CacheMap(result.get("image").toString(), context));
				mv.getName().setText(result.get("name").toString());
				mv.getSign().setText(result.get("sign").toString());
				
				// The age (computed by SelectBgmap.getAge from the birthday string) and the
				// sex-based styling of that field apply only when user_type is "1".
				if(result.get("user_type").toString().equals("1")){
					mv.getBir().setText(String.valueOf(new SelectBgmap().getAge(result.get("birthday").toString())));
					sl.changageBg(result.get("sex").toString(), mv.getBir());
				}
		    	  
		      }else{
		    	    new SelectBgmap().changrzBg(result.get("renzheng").toString(),mv.getV2());
		    	    
					mv.getV1().setImageBitmap(new UrlCacheMap().CacheMap(result.get("image").toString(), context));
					mv.getName().setText(result.get("name").toString());
				
		      }
			lt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Users who are not logged in are sent to LoginActivity instead of the chat.
					if (LoginTask.flag == false) {
						 Intent intent=new Intent(context,LoginActivity.class);
						 context.startActivity(intent);
					} else {
						Intent intent = new Intent(
								context,
								ChatActivity.class);
						intent.putExtra("name",
								result.get("name")
								.toString());
						intent.putExtra(
								"user_type",
								result.get("user_type")
								.toString());
						intent.putExtra(
								"user_id",
								result.get("userid")
								.toString());
						intent.putExtra(
								"image",
								result.get("image")
								.toString());
						// The chat target is derived from the profile's phone number by
						// StringUtil.getJidByName.
						intent.putExtra(
								"to",
								StringUtil.getJidByName(result.get("phone")
										.toString()));
						context.startActivity(intent);
					}
				}
			});
			// The evaluation screen receives the avatar URL, certification value and user id of
			// the profile shown.
			hp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(
							context, GoodEva.class);
					it.putExtra("url",
							result.get("image")
							.toString());
					it.putExtra("rz",
							result.get("renzheng")
							.toString());
					it.putExtra("uid",
							result.get("userid")
							.toString());
					context.startActivity(it);
				}
			});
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
