/*
 * Shows the followers of the logged-in user in a pull-to-refresh list, loading them from the
 * server on a background task. onCreate appends the current uid to the fans address and starts
 * fansTask at once; the task fetches and parses the JSON and passes the rows to gethy on the UI
 * thread. gethy then switches between the loading, list and empty views and opens a profile screen
 * when a row is tapped. The static fs_h handler lets other code reload the list with the current
 * LoginTask.uid by sending message 0.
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

public class AllFans  extends Activity implements	IXListViewListener{
	
	private XListView listView;
	/**
	 * Starts as the bare fans address. onCreate appends the uid once, and fs_h rebuilds it from
	 * MyIp.fsAll, so the parameter is never added twice.
	 */
	private String requestUrl=MyIp.fsAll;
	private Handler mHandler;
	private ImageLoader mImageLoader;
	private ProgressBar pbar;
	private LinearLayout loadingLayout,emptyLayout;
	/**
	 * Static, so it always holds the handler built by the most recent onCreate.
	 */
	public static Handler fs_h;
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
		String num="&uid=" + LoginTask.uid;
		requestUrl+=num;
		// This runs before mImageLoader is set. That is allowed because only onPreExecute runs
		// synchronously here, and onPostExecute, which builds the adapter, is posted to the main
		// thread after onCreate returns.
		geneItems(requestUrl);
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(AllFans.this,6,2);
		listView.setSelector(new ColorDrawable(0));
		// Calls lock on the image loader while the list is flung or dragged, and unlock once it
		// comes to rest; any other state is ignored.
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
		fs_h=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// With uid 42, requestUrl becomes MyIp.fsAll + "&uid=42".
					String num="&uid=" + LoginTask.uid;
					requestUrl=MyIp.fsAll+num;
					geneItems(requestUrl);	
					break;

				default:
					break;
				}
				
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing here.
				return false;
			}
		});
	}
	public void geneItems(String requestUrl) {
		fansTask asyn=new fansTask();
		asyn.execute(requestUrl);
	}	
	/**
	 * Ends both header and footer animations and stamps the refresh time with the date only, with
	 * no time of day.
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
		// After 2 seconds, starts a new fetch and then stops the refresh header right away,
		// without waiting for the task. The task's onPreExecute then shows the loading view until
		// gethy runs.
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
		// Makes no request and only clears the footer after 2 seconds; pull-to-load is turned off
		// in onCreate.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	/**
	 * A null result means the request failed or the response could not be parsed, and shows the
	 * empty view. An empty but non-null list shows the list with no rows.
	 */
	public void gethy(final List<HashMap<String, Object>> result){
		if (result != null) {
			loadingLayout.setVisibility(View.GONE);
			pbar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			final SelectYh adapter = new SelectYh(result, AllFans.this,
					mImageLoader);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				// Only a type equal to the string "1" opens ArtistsHome; every other value opens
				// InstitutionsHome. Both screens receive the row's id as a string extra.
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// position 0 is the list header, so items start at 1
					if(result.get(arg2-1).get("type").equals("1")){
						Intent gotoArtistH = new Intent(AllFans.this,
								ArtistsHome.class);
						gotoArtistH.putExtra("id", result.get(arg2-1).get("id").toString());
						startActivity(gotoArtistH);
					}else{
						Intent gotoGroupH = new Intent(AllFans.this,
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
	
	/**
	 * Each geneItems call makes a new task, because an AsyncTask can execute only once.
	 */
	class fansTask extends AsyncTask<String, Integer, List<HashMap<String, Object>>>{

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			gethy(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Hides the list and shows the spinner before every fetch, including refreshes.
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
			// Stays null unless the whole response parses. Any status other than 200, and any
			// exception, returns null to gethy.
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
			        	result = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
			        }
	
			        JSONObject object = new JSONObject(result);
			        String content=object.getString("content");
			        Log.d("fsobject", object.toString());
			        // "content" is read as a string and parsed again as an array, and each
			        // "userInfo" is likewise parsed again as an object.
			        JSONArray array=new JSONArray(content);
			        fs_list = new ArrayList<HashMap<String, Object>>();
			        for (int i = 0; i < array.length(); i++) {
						JSONObject user=array.getJSONObject(i);
						String userInfo=user.getString("userInfo");
						JSONObject userDate=new JSONObject(userInfo);
						
						HashMap<String, Object> conutMap=new HashMap<String, Object>();
						String imageUrl;
						// Avatars beginning with "http" are used as they are, and others are
						// prefixed with the site root.
						if(userDate.getString("middle_avatar").startsWith("http")){
							imageUrl=userDate.getString("middle_avatar");
						}else{
							imageUrl="http://www.artsite.example/"+userDate.getString("middle_avatar");
						}
						
						conutMap.put("image", imageUrl);
						// get stores the raw JSON values. A missing nickname, or any other key
						// read with getString or get, throws, and the whole list is lost.
						conutMap.put("id", userDate.get("id"));
						conutMap.put("type", userDate.get("user_type"));
						conutMap.put("sign", userDate.get("sign"));
						conutMap.put("sex", userDate.get("sex"));
						conutMap.put("hits", userDate.get("hits"));
						conutMap.put("renzheng", userDate.get("renzheng"));
						conutMap.put("birthday", userDate.get("birthday"));
						conutMap.put("name", userDate.get("nickname").toString());
						fs_list.add(conutMap);
					}
			        return fs_list;
		        } 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return after a successful parse.
				httpClient.getConnectionManager().shutdown();
			}
			return fs_list;
		}
		
	}
}
