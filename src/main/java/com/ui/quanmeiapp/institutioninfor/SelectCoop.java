/*
 * Shows a paged list of rows, each with a job id, address, time range and price, for one user
 * whose name, image and phone come from the launching intent. onCreate reads the extras and loads
 * page 1 through geneItems. It also wires the pull-down view, so that refresh reloads page 1 into
 * a new list and load-more fetches the next page. UseAsyn turns each downloaded row into a map for
 * SelectCoopAdapter and records the page count in pages. onPostExecute appends the rows to
 * tg_list, redraws through showTg, and updates the pull-down view's footer and state.
 */
package com.ui.quanmeiapp.institutioninfor;

import ImageManager.ImageLoader;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adapter.SelectCoopAdapter;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgtypeActivity;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCoop extends ActivitySupport{
	
	
	private LinearLayout ql;

	private UseAsyn asyn;
	/** 返回按钮 */
	private Button fh;
	
	/**
	 * name, image and dh come from the intent and are copied into every row map, so all rows carry
	 * the same poster details.
	 */
	private String name;
	private String image;
	private String dh;
	
	/** 判断当前第几页 开始为1 */
	private int start = 1;
	/**
	 * Shown by onPreExecute while a page loads; showTg hides it in both of its branches.
	 */
	private RelativeLayout ll;

	/** 页数 */
	private String pages;

	/** 下拉上拉 */
	private PullDownView pullDownView;

	private ScrollOverListView listview;


	private String pnum = MyIp.m_sc;
	/** 列表 */
	private List<HashMap<String, Object>> tg_list = null;
	private String uid;
	/**
	 * The first visible position, saved when scrolling stops and restored by showTg after each new
	 * adapter.
	 */
	private int scroll;
	private Handler mHandler;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_coop);

		ll = (RelativeLayout) findViewById(R.id.ll);
		ql = (LinearLayout) findViewById(R.id.ql);

		fh = (Button) findViewById(R.id.fh);
	
		pullDownView = (PullDownView) findViewById(R.id.lv);
		pullDownView.enableAutoFetchMore(true, 0);

		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
	    mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(this, 100, 2);
		listview.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

		pullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						tg_list = new ArrayList<HashMap<String, Object>>();

					    
						// Refresh always asks for page 1 and starts a fresh list, and start
						// is reset to match.
						start = 1;
						// Uses the same query shape as geneItems, with the page written in as 1.
						String num = "&p="+1+ "&juid="+ LoginTask.uid + "&uid="+uid;
						String url = pnum + num;

												asyn = new UseAsyn();
												asyn.execute(url);

					}

					@Override
					public void onLoadMore() {

						// Incremented before the fetch, so with start at 1 the first load-more
						// requests page 2.
						start++;
					
						geneItems();
					}
				});
		// The extras are read before the first geneItems call because both the URL and every row
		// map use them.
		uid =	getIntent().getStringExtra("uid");
		image =	getIntent().getStringExtra("image");
		name =	getIntent().getStringExtra("name");
		dh =	getIntent().getStringExtra("dh");
		
		tg_list = new ArrayList<HashMap<String, Object>>();
		
		
		// The first page is loaded here rather than in onStart, so coming back to the activity
		// keeps the list and the scroll position.
		geneItems();
		
		fh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置事件捕捉
	 */

	public void onResume() {
	
		super.onResume();
		MobclickAgent.onResume(this);
	
	}


	public void onPause() {
	
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	
	}

	/**
	 * 线程加载
	 */
	private void geneItems() {
		// For example, start 2, LoginTask.uid "5" and uid "9" append "&p=2&juid=5&uid=9" to
		// MyIp.m_sc.
		String num = "&p=" + start + "&juid="+ LoginTask.uid + "&uid=" + uid;
		String url = pnum + num;
		
		asyn = new UseAsyn();
		asyn.execute(url);
	}

	// 异步线程加载
	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... arg) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(arg[0]);
			// tlist stays null on a non-200 status or when the request or the outer JSON fails;
			// onPostExecute treats null as no new rows.
			List<HashMap<String, Object>> tlist = null;
			try {
				
				// 请求超时
				HttpParams hp = new BasicHttpParams();
				org.apache.http.params.HttpConnectionParams
				        .setConnectionTimeout(hp, 3000);
				        // 读取超时
				org.apache.http.params.HttpConnectionParams
				        .setSoTimeout(hp, 3000);
				        // 设置超时
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);

				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					result=result.trim();
					Log.d(" result", result);
					if (result!=null) {
						if (result.startsWith("\uFEFF"))
						 {
						 result = result.substring(result.indexOf("{"),
						 result.lastIndexOf("}") + 1);
						 }
						JSONObject object = new JSONObject(result);
						String content = object.getString("content");
						Log.d("tgobject", object.toString());
							JSONObject jobs = new JSONObject(content);
							String rows = jobs.getString("rows");
							pages = jobs.getString("pages");
							// Created only after pages and rows are read, so an exception inside
							// the row loop returns the rows parsed so far. A null image extra
							// therefore returns an empty list.
							tlist = new ArrayList<HashMap<String, Object>>();

							JSONArray array = new JSONArray(rows);
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", name);
								String imUrl;
								// image comes from the intent. Values
								// starting with "http" or "https" pass through, and anything else
								// is treated as a path and prefixed with the site root.
								if (image.startsWith("http")) {
									imUrl=image;
								}else{
									
									imUrl="http://www.app-host.example/"+image;
								}
								map.put("phoneinfo", dh);
								// These locals shadow the page counter start only inside this
								// loop.
								String start=	item.getString("setWorkTime");
								String end=	item.getString("work_date_end");
								//时间处理
								map.put("type",TgtypeActivity.type1[Integer.parseInt(item.getString("type"))]);
								map.put("work_address",item.getString("work_address"));
								// Takes characters 5 to 9 of each timestamp. For a value shaped
								// YYYY-MM-DD hh:mm that is MM-DD, joined as "MM-DD~MM-DD". A
								// string shorter than 10 characters throws.
								map.put("time",start.substring(5, 10)+"~"+end.substring(5, 10));
								map.put("huodongfang",item.getString("huodongfang"));
								map.put("user_id",uid);
								map.put("price_min",item.getString("price_min"));
								map.put("jobid",item.getString("job_id"));
								// Html.fromHtml turns the markup into styled text, so this map
								// value is a Spanned rather than a String.
								map.put("yaoqiu",Html.fromHtml(item.getString("yaoqiu")));
								map.put("addtime", item.getString("addtime"));
								map.put("image", item.getString("image"));
								map.put("imageUrl", imUrl);
								 
								 
								
								tlist.add(map);
							}
							return tlist;
						}
				} 
			} catch (Exception e) {
				e.printStackTrace();
				return tlist;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return tlist;

		}

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
		
			// result is null when the request failed
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					tg_list.add(result.get(i));
				}
			}
			
			showTg(tg_list);
		
			// When the server reports one page and this load returned rows, the footer is removed
			// and notifyDidLoadMore is not called. In every other case, all three notify calls
			// receive whether tg_list is empty.
			if ("1".equals(pages) && result != null && result.size() != 0) {
				pullDownView.removeFooter();
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
			} else {
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
				pullDownView.notifyDidLoadMore(tg_list.isEmpty());
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			ll.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

	}

	/**
	 * 数据加载成功之后调用
	 */
	public void showTg(List<HashMap<String, Object>> result) {
		// 判断加载成功与否
		if (result.size() != 0) {
			
			ll.setVisibility(View.GONE);
			ql.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			// A new adapter on every load resets the list, so the setSelection call below puts the
			// user back at the saved position after a page is appended.
			SelectCoopAdapter adapter = new SelectCoopAdapter(result, this, mImageLoader);
			listview.setAdapter(adapter);
			
			
			 
			listview.setSelection(scroll);
			// Replaces the listener set in onCreate; it still locks the image loader while
			// scrolling and records the first visible position when idle.
			listview.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						   scroll = listview.getFirstVisiblePosition();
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
		} else {
		
			pullDownView.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			// An empty tg_list, including after a failed first load, shows ql and hides the list.
			ql.setVisibility(View.VISIBLE);
		
		}
	}

}
