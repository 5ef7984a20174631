/*
 * A paged user search screen. The search text in the static content field and the page number
 * start are built into a GET request on MyIp.syh. SelectyhTask downloads and parses the JSON off
 * the main thread. onPostExecute appends each page to the static yh_list, and getYh rebuilds the
 * list from all rows fetched so far. Pull-down refresh asks for page 1 again and load-more asks
 * for the next page. A new query arrives through the static handler, which exists only after
 * onStart.
 */
package com.ui.quanmeiapp.search;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.RelativeLayout;

import com.adapter.SelectYh;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.PullDownView.OnPullDownListener;
import com.ui.quanmeiapp.view.ScrollOverListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class SearchYh extends Activity {
	private PullDownView pullDownView;
	private SelectYh adapter;
	private ScrollOverListView listview;
	/**
	 * Accumulates every page fetched for the current search; each finished task appends to it. A
	 * list is created by the empty-result branch of getYh, or when the first page arrives.
	 */
	public static List<HashMap<String, Object>> yh_list = null;
	/**
	 * Holds the "pages" value from the latest response, written by the background task;
	 * onPostExecute compares it with "1" to decide whether to stop fetching more.
	 */
	private String pages = "0";
	/**
	 * One-based page number sent as the p parameter: reset to 1 by refresh and by a new query, and
	 * raised by one on each load-more.
	 */
	private int start = 1;
	/**
	 * This same loader is handed to every SelectYh adapter; scrolling locks it and going idle
	 * unlocks it.
	 */
	private ImageLoader mImageLoader;
	private SelectyhTask asyn;                                  //查询用户线程
	private LinearLayout ql;                                    //图  
	private RelativeLayout ll;                                  //数据加载
	
	/**
	 * First visible row, recorded when the list goes idle; getYh restores it after each rebuild so
	 * an appended page does not jump to the top. Example: stopped at row 18, page 2 arrives,
	 * setSelection(18).
	 */
	private int scroll;                                         //刷新定位
	/**
	 * Created in onStart and replaced each time the activity starts; other code posts a message
	 * whose obj becomes the new search text.
	 */
	public static Handler handler = null;
	/**
	 * The raw query, passed through Uri.encode into the name parameter of every request.
	 */
	public static String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchyh);
		
		ql = (LinearLayout) findViewById(R.id.ql);
	    ll = (RelativeLayout) findViewById(R.id.ll);
	    pullDownView = (PullDownView)findViewById(R.id.lv);                 //刷新控件
	    // Auto-fetching is turned off again in onPostExecute once the server reports a single
	    // page.
	    pullDownView.enableAutoFetchMore(true, 0);
	    listview = pullDownView.getListView();
	    listview.setDividerHeight(0);
	    listview.setBackgroundResource(R.drawable.main_bg);
	    listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
	    mImageLoader = ImageLoader.getInstance(this, 6, 2);   //管理ListView 获取网络图片
	    // Used only until the first non-empty result: getYh installs its own listener, which also
	    // records scroll.
	    listview.setOnScrollListener(new OnScrollListener() {                     //设置滚动事件监听
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
					case OnScrollListener.SCROLL_STATE_FLING ://用户在手指离开屏幕之前，由于滑了一下，视图能依靠惯性继续滑动   
					mImageLoader.lock();
					break;
					case OnScrollListener.SCROLL_STATE_IDLE  ://视图已经停止滚动
					mImageLoader.unlock();
					break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ://手指轻轻的触摸着屏幕 移动视图选择,手指还在屏幕上，还没有离开。
					mImageLoader.lock();
					break;
				}
			}
			                     //当视图已经改变，回调这个方法
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		pullDownView.setOnPullDownListener(new OnPullDownListener() {
						@Override                               //回调接口（刷新执行动作）
			public void onRefresh() {
				// Refresh drops the accumulated rows, resets start and requests page 1.
				yh_list.clear();
				start = 1;
				// Same URL shape as geneItems, with p fixed at 1 instead of reading start.
				String arg = "&p=" + "1" + "&name=" + Uri.encode(content);
				String tg_url = MyIp.syh + arg;
				asyn=new SelectyhTask();
				asyn.execute(tg_url);
			}
						@Override
			public void onLoadMore() {
				// Increment before building the URL, so after page 1 the request ends in
				// "&p=2&name=...".
				start = start + 1;
				geneItems();
			}
		});
		// The first request uses whatever content already holds, since the field is static and
		// outlives this activity.
		geneItems();                                         
	}
	@Override
	protected void onDestroy() {                             //调用 getInstance方法后   需要 mImageLoader = null 然后 在调用 getInstance
		super.onDestroy();
		mImageLoader = null;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// A new query must clear the paging state before fetching; otherwise the new rows would be
		// appended after the old query's rows.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (msg != null) {
					start = 1;
					yh_list.clear();
					content = msg.obj.toString();
					geneItems();
					Log.d("content", content);
				}
				return false;
			}
		});
	}
	/**
	 * Each call creates a fresh task because an AsyncTask instance can be executed only once.
	 */
	private void geneItems() {
		String arg = "&p=" + start + "&name=" + Uri.encode(content);
		String tg_url = MyIp.syh + arg;
		asyn=new SelectyhTask();
		asyn.execute(tg_url);
	}
	/**
	 * Receives the whole accumulated list, not just the latest page. With rows it shows the list;
	 * with none it shows the empty view ql and hides the list.
	 */
	public void getYh(final List<HashMap<String, Object>> result) {
		boolean able = (result != null) && (result.size() != 0);
			if (able) {
				ql.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
				pullDownView.setVisibility(View.VISIBLE);
				// A new adapter is built over all accumulated rows on every page. setSelection
				// then restores the last idle position.
				adapter = new SelectYh(result, SearchYh.this, mImageLoader);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listview.setSelection(scroll);
				listview.setOnScrollListener(new OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
							scroll = listview.getFirstVisiblePosition();    //刷新定位
							mImageLoader.unlock();
						} else {
							mImageLoader.lock();
						}
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
					}
				});
				//list点击事件跳转页面（影视艺人 or 机构） 
				listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// type holds whatever jo.get returned, so only the String "1" matches
						// here. Any other value, including a numeric 1, opens InstitutionsHome.
						if (result.get(arg2).get("type").equals("1")) {
							Intent it = new Intent(SearchYh.this, ArtistsHome.class);
							it.putExtra("id", result.get(arg2).get("id").toString());
							SearchYh.this.startActivity(it);
						}else {
							Intent it = new Intent(SearchYh.this, InstitutionsHome.class);
							it.putExtra("id", result.get(arg2).get("id").toString());
							SearchYh.this.startActivity(it);
						}
					}
				});
			}else {
				// The empty branch gives yh_list a fresh list, shows ql and hides both the loading
				// view ll and the list.
				yh_list = new ArrayList<HashMap<String, Object>>();
				ql.setVisibility(View.VISIBLE);
				ll.setVisibility(View.GONE);
				pullDownView.setVisibility(View.GONE);
			}
	}
	                                   //查询用户线程
	class SelectyhTask extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		/**
		 * Always returns a non-null list. It is empty on a non-200 status or an early failure, so
		 * onPostExecute can iterate without a null check.
		 */
		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			
			List<HashMap<String, Object>> in_list = new ArrayList<HashMap<String, Object>>();
			try {
				HttpClient getClient = new DefaultHttpClient();
				HttpGet getReqeust = new HttpGet(params[0]);
				HttpParams httpParams = new BasicHttpParams();  
				// Both the connect and read timeouts are 5000 ms; a timeout throws and falls into
				// the catch below.
				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);   //设置请求超时  
				HttpConnectionParams.setSoTimeout(httpParams, 5000);           //设置等待数据超时  
				getReqeust.setParams(httpParams);                              //设置实例的参数
				HttpResponse getResponse = getClient.execute(getReqeust);
				int code = getResponse.getStatusLine().getStatusCode();
				if (code == 200) {
					HttpEntity getData = getResponse.getEntity();
					String result = EntityUtils.toString(getData, HTTP.UTF_8);
					// The body is read as UTF-8, then URL-decoded and trimmed before JSON parsing.
					String output = URLDecoder.decode(result, "utf-8").trim();
					Log.d(" InstitutionsActivity", output);
					if (output != null && output.startsWith("\ufeff")) {
						
						output = output.substring(output.indexOf("{"), output.lastIndexOf("}") + 1);
					}
					JSONObject str = new JSONObject(output);        //服务器返回的JSON数据                   
					String rows = str.getString("rows");
					JSONArray type_arr = new JSONArray(rows);
					
					// This writes the activity's field from the worker thread; it is read later in
					// onPostExecute on the main thread.
					pages = str.getString("pages");       
					for (int i = 0; i < type_arr.length(); i++) {
						JSONObject jo = type_arr.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// JSON keys are renamed here: nickname becomes name, user_type becomes
						// type and middle_avatar becomes image. The click listener reads type and
						// id.
						map.put("id", jo.get("id"));
						map.put("name", jo.get("nickname"));
						map.put("sign", jo.get("sign"));
						map.put("sex", jo.get("sex"));
						map.put("hits", jo.get("hits"));
						map.put("type", jo.get("user_type"));
						map.put("renzheng", jo.get("renzheng"));
						map.put("birthday", jo.get("birthday"));
						String url;
						// Absolute avatar URLs are kept; relative ones are prefixed with the site
						// root.
						if (jo.getString("middle_avatar").startsWith("http")) {
							url = jo.getString("middle_avatar");
							
						}else {
							url = "http://www.app.example/" + jo.getString("middle_avatar");
						}
						map.put("image", url);
						in_list.add(map);
					}
					return in_list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return in_list;
		}
		@Override
		protected void onPostExecute( List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			if (yh_list == null) {
				yh_list = new ArrayList<HashMap<String, Object>>();
			}
			for (int i = 0; i < result.size(); i++) {
				yh_list.add(result.get(i));
			}
			getYh(yh_list);
			// Only a single-page result with rows removes the footer and stops auto-fetch.
			// Otherwise, e.g. pages "3", the view is told loading finished and load-more stays
			// available.
			if (pages.equals("1") && result.size() != 0) {          //加载全部数据
				pullDownView.removeFooter();
				pullDownView.enableAutoFetchMore(false, 0);
				pullDownView.notifyDidRefresh( yh_list.isEmpty() );	
			}else {                                                 //自适应设置加载
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh( yh_list.isEmpty() );	
				pullDownView.notifyDidLoadMore( yh_list.isEmpty() );
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The empty view is hidden before every request, so it shows again only if getYh gets
			// no rows.
			ql.setVisibility(View.GONE);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
	}
}
