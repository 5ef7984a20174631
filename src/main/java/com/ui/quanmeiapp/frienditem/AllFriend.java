/*
 * Shows the logged-in user's friends in a pull-to-refresh list, using the same loading flow as the
 * fans screen but a different address. onCreate sets up the views and the image loader but does
 * not fetch anything. The list loads only when a message with what 0 reaches the static fr_h
 * handler, which appends LoginTask.uid, or when the user pulls to refresh. fansTask downloads and
 * parses the JSON off the UI thread, and gethy shows the rows, or the empty view when the result
 * is null.
 */
package com.ui.quanmeiapp.frienditem;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.adapter.SelectYh;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.view.XListView;
import com.ui.quanmeiapp.view.XListView.IXListViewListener;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllFriend  extends Activity implements	IXListViewListener{
	
	private XListView listView;
	/**
	 * Holds only MyIp.friend until fr_h receives message 0, so a refresh before then requests the
	 * address without a uid.
	 */
	private String requestUrl=MyIp.friend;
	private Handler mHandler;
	private ImageLoader mImageLoader;
	private ProgressBar pbar;
	private LinearLayout loadingLayout,emptyLayout;
	/**
	 * Static, so other code can post message 0 to load or reload the list; it refers to the
	 * handler from the latest onCreate.
	 */
	public static Handler fr_h;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_fans);
		emptyLayout=(LinearLayout)findViewById(R.id.ql);
		loadingLayout=(LinearLayout)findViewById(R.id.ll);
		pbar=(ProgressBar)findViewById(R.id.bar);
		listView=(XListView)findViewById(R.id.hy_list);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(AllFriend.this,6,2);
		listView.setSelector(new ColorDrawable(0));
		// Calls lock on the image loader while the list moves and unlock when it settles, and
		// leaves other states alone.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState)  
				{
				case OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		fr_h=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					String num="&uid=" + LoginTask.uid;
					// Rebuilt from MyIp.friend on every message, so repeated messages never stack
					// uid parameters; uid 7 gives MyIp.friend + "&uid=7".
					requestUrl=MyIp.friend+num;
					geneItems(requestUrl);	
					break;

				default:
					break;
				}
				
				return false;
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("fddresummme", "resummme");
	}
	public void geneItems(String requestUrl) {
		fansTask asyn=new fansTask();
		asyn.execute(requestUrl);
	}	
	/**
	 * Stops both indicators and sets the refresh label to today's date, with no time of day.
	 */
	private void onLoad() {
		SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(date);
	}
	@Override
	public void onRefresh() {
		// After a 2 second delay, starts a fetch with the current requestUrl and stops the header
		// before the fetch ends.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems(requestUrl);
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		// Only clears the footer; pull-to-load was disabled with setPullLoadEnable(false).
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	/**
	 * Runs on the UI thread from onPostExecute. Null shows the empty view, and a non-null list,
	 * even an empty one, builds a new adapter and a new click listener each time.
	 */
	public void gethy(final List<HashMap<String, Object>> result){
		if (result != null) {
			loadingLayout.setVisibility(View.GONE);
			pbar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			final SelectYh adapter = new SelectYh(result, AllFriend.this,
					mImageLoader);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				// Rows whose type equals the string "1" open ArtistsHome; all others open
				// InstitutionsHome, each with the id passed as a string.
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// position 0 is the list header, so items start at 1
					if(result.get(arg2-1).get("type").equals("1")){
						Intent gotoArtistH = new Intent(AllFriend.this,
								ArtistsHome.class);
						gotoArtistH.putExtra("id", result.get(arg2-1).get("id").toString());
						startActivity(gotoArtistH);
					}else{
						Intent gotoGroupH = new Intent(AllFriend.this,
								InstitutionsHome.class);
						gotoGroupH.putExtra("id", result.get(arg2-1).get("id").toString());
						startActivity(gotoGroupH);
					}
					
				}
			});
		}else{
			loadingLayout.setVisibility(View.GONE);
			pbar.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	class fansTask extends AsyncTask<String, Integer, List<HashMap<String, Object>>>{

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			gethy(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			pbar.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pbar.setProgress(values[0]);
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient httpClient=new DefaultHttpClient();
			HttpGet httpGet=new HttpGet(params[0]);
			// null signals failure: a status other than 200, a parse error or a missing key all
			// reach gethy as null.
			List<HashMap<String,Object>> fs_list=null;
			try {
				//获得服务器响应的结果和状态码
		        HttpResponse httpResponse = httpClient.execute(httpGet);
		        int code = httpResponse.getStatusLine().getStatusCode();
		        
		        String strResult = null;
		        if (code == 200) {
			    	strResult =EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			        //进行URLDecoder解码
			        String result = URLDecoder.decode(strResult, "utf-8").trim();
			        //去除乱码
			        if(result != null && result.startsWith("\ufeff")){
			        	// A leading byte order mark is cut away by keeping only the outermost
			        	// braces. If no "{" is present, indexOf gives -1, substring throws, and
			        	// the result is null.
			        	result = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
			        }
	
			        JSONObject object = new JSONObject(result);
			        String content=object.getString("content");
			        Log.d("ffreeeee", object.toString());
			        // The content value is read as text and then parsed into an array of entries,
			        // each holding a userInfo object.
			        JSONArray array=new JSONArray(content);
			        fs_list = new ArrayList<HashMap<String, Object>>();
			        for (int i = 0; i < array.length(); i++) {
						JSONObject user=array.getJSONObject(i);
						String userInfo=user.getString("userInfo");
						JSONObject userDate=new JSONObject(userInfo);
						
						HashMap<String, Object> conutMap=new HashMap<String, Object>();
						String imageUrl;
						// Paths that do not start with "http" get the site root prefixed.
						if(userDate.getString("middle_avatar").startsWith("http")){
							imageUrl=userDate.getString("middle_avatar");
						}else{
							imageUrl="http://www.artsite.example/"+userDate.getString("middle_avatar");
						}
						
						conutMap.put("image", imageUrl);
						conutMap.put("id", userDate.get("id"));
						conutMap.put("sign", userDate.get("sign"));
						conutMap.put("type", userDate.get("user_type"));
						conutMap.put("sex", userDate.get("sex"));
						conutMap.put("hits", userDate.get("hits"));
						conutMap.put("renzheng", userDate.get("renzheng"));
						conutMap.put("birthday", userDate.get("birthday"));
						conutMap.put("name", userDate.get("nickname").toString());
						// Inserting at index i is the same as appending, because i always equals
						// the list's current size.
						fs_list.add(i,conutMap);
					}
			        return fs_list;
		        } 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shuts down the client's connection manager whether the method returns a list,
				// returns null or catches an exception.
				httpClient.getConnectionManager().shutdown();
			}
			return fs_list;
		}
		
	}
}
