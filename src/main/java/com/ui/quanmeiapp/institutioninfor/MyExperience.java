/*
 * Loads a user's list of entries from a remote endpoint and shows them in a list, or shows the
 * layout ql when there are none. onStart, and any message with what 0 sent to the static handler
 * hd, both reset fx_list and call geneItems, which cancels any running UseAsyn and starts a new
 * one. UseAsyn fetches and parses JSON off the main thread. Its onPostExecute then appends the
 * rows to fx_list, and showTg switches between the list and ql. While the list is touched or
 * flung, the image loader is locked, and it is unlocked once scrolling stops.
 */
package com.ui.quanmeiapp.institutioninfor;

import ImageManager.ImageLoader;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;

import com.adapter.ExperenceAdapter;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.view.MyListview;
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

public class MyExperience extends ActivitySupport implements OnClickListener {




	private LinearLayout ql;

	private ExperenceAdapter adapter;

	/**
	 * The one task in flight. geneItems cancels it before starting the next, and a cancelled
	 * AsyncTask does not run onPostExecute, so an older response is not appended after a reset.
	 */
	private UseAsyn asyn;
	/** 判断当前第几页 开始为1 */
	private int start = 1;
	/** 链接*/
	private String pnum = MyIp.get_fx;
	
	/** 列表 */
	private List<HashMap<String, Object>> fx_list = null;
	
	private MyListview listview;
	
	private String userid;
	
	private Handler mHandler;

	private ImageLoader mImageLoader;
	
	/**
	 * Static so code outside this activity can reach the handler; a message with what 0 reloads
	 * the list from scratch.
	 */
	public static Handler hd;

	private Handler ownHd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_experience);
		
		ql= (LinearLayout) findViewById(R.id.ql);
		listview=(MyListview) findViewById(R.id.lv);
		listview.setSelector(new ColorDrawable(0));
		userid = getIntent().getStringExtra("id");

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
		
		// Both fields refer to the same handler, which lets onDestroy tell whether hd still
		// belongs to this instance.
		hd=ownHd=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					fx_list = new ArrayList<HashMap<String, Object>>();
					geneItems();
					break;

				default:
					break;
				}
				return false;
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
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may have assigned hd since, and clearing it only when it still equals
		// ownHd leaves that instance's handler in place.
		if (hd != null && hd == ownHd) {
			hd.removeCallbacksAndMessages(null);
			hd = null;
		}
		ownHd = null;
	}

	@Override
	protected void onStart() {
		super.onStart();

		
		// onStart runs each time the activity comes back to the foreground, so the list is rebuilt
		// from page 1 every time rather than kept.
		fx_list = new ArrayList<HashMap<String, Object>>();
		geneItems();
	}

	/**
	 * 线程加载
	 */
	private void geneItems() {
		// For example, start 1 and userid "7" append "&p=1&uid=7" to MyIp.get_fx.
		String num = "&p=" + start + "&uid=" + userid;
		String url = pnum + num;
		
		if (asyn != null) {
			asyn.cancel(true);
		}
		asyn = new UseAsyn();
		asyn.execute(url);
	}

	// 异步线程加载
	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		
		@Override
		protected List<HashMap<String, Object>> doInBackground(String... arg) {

			// tlist starts empty and is returned on every failure path, so onPostExecute can
			// iterate it without a null check. An exception partway through the rows returns the
			// rows parsed so far.
			List<HashMap<String, Object>> tlist = new ArrayList<HashMap<String, Object>>();
			
			HttpClient httpClient = new DefaultHttpClient();
			try {

				HttpGet httpGet = new HttpGet(arg[0]);
				
				// 请求超时
				HttpParams hp = new BasicHttpParams();
				// Both the connect and the read timeout are 3000 ms, so a stalled server ends in
				// an exception and an empty result.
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
						// trim does not remove a leading U+FEFF byte order mark, so when one is
						// present the text is cut from the first "{" to the last "}" before
						// parsing.
						if (result.startsWith("\uFEFF"))
						 {
						 result = result.substring(result.indexOf("{"),
						 result.lastIndexOf("}") + 1);
						 }
						JSONObject object = new JSONObject(result);
						// content and rows are read as strings and parsed again, which works
						// whether the server nests real JSON values or JSON encoded as strings.
						String content = object.getString("content");
						Log.d("tgobject", object.toString());
							JSONObject jobs = new JSONObject(content);
							String rows = jobs.getString("rows");
							// The value is discarded, but getString still throws if pages is
							// missing, which sends the whole page to the catch with no rows.
							jobs.getString("pages");
							JSONArray array = new JSONArray(rows);
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								
								map.put("id", item.get("id"));
								map.put("content", item.get("content"));
								map.put("addtime", item.get("addtime"));
								// The JSON key images is stored under the map key image.
								map.put("image", item.get("images"));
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
		
			// fx_list was reset just before geneItems, so after this loop it holds only the latest
			// load.
			for (int i = 0; i < result.size(); i++) {
				fx_list.add(result.get(i));
			}
			
			showTg(fx_list);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ql.setVisibility(View.GONE);
			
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
			ql.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// A new adapter is built on every load, which resets the list to its top.
			adapter = new ExperenceAdapter(result, this, mImageLoader,listview,"2");
			listview.setAdapter(adapter);
	
			Log.d("position11111111", String.valueOf(result.size()));
			

		} else {
			
			// An empty result, including any failed request, shows ql instead of the list.
			listview.setVisibility(View.GONE);
			ql.setVisibility(View.VISIBLE);
			

		}
	}

	@Override
	public void onClick(View arg0) {

	}
}
