/*
 * Shows the users the logged-in user follows, loaded only on request. Nothing is fetched in
 * onCreate; fetching starts only when a message with what 0 reaches the static at_h handler, which
 * adds LoginTask.uid to the URL and calls geneItems. Each fansTask shows the progress view, then
 * downloads and parses the "content" array off the UI thread. gethy then shows either a new
 * adapter over the rows or the empty view ql when the result is null. Pull-to-refresh reruns the
 * same URL after a 2-second delay.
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
import com.umeng.analytics.MobclickAgent;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllAttention extends Activity implements IXListViewListener {

	private XListView hy;
	private ImageLoader mImageLoader;
	/**
	 * Starts as the bare MyIp.gzAll URL and gains the &uid suffix once message 0 arrives;
	 * onRefresh reuses whatever it holds.
	 */
	private String pnum = MyIp.gzAll;
	private ProgressBar pbar;
	private LinearLayout ql;
	private LinearLayout ll;
	private Handler mHandler;
	/**
	 * Static so code outside this instance can post to it; it points at this activity's atHandler
	 * from onCreate until onDestroy.
	 */
	public static Handler at_h;
	private Handler atHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_fans);
		ql  = (LinearLayout) findViewById(R.id.ql);
		ll = (LinearLayout) findViewById(R.id.ll);
		pbar = (ProgressBar) findViewById(R.id.bar);
		hy = (XListView) findViewById(R.id.hy_list);
		hy.setXListViewListener(this);
		// Load-more is off, so the list shows one response at a time and is refreshed whole.
		hy.setPullLoadEnable(false);
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(this, 6, 2);
		hy.setSelector(new ColorDrawable(0));
		hy.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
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
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		at_h = atHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					// The uid suffix is put on pnum and kept there, so the URL onRefresh
					// reuses already carries it.
					String num = "&uid="+ LoginTask.uid;
					pnum = MyIp.gzAll + num;
					geneItems(pnum);
					
					break;
				
				default:
					break;
				}
				return false;
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points at this instance's handler, so an activity
		// created later keeps its own.
		if (at_h == atHandler) {
			at_h = null;
		}
	}

	public void geneItems(String url) {
		fansTask asyn = new fansTask();
		asyn.execute(new String[] { url });
	}

	/**
	 * Stops both refresh and load-more indicators and stamps today's date as yyyy-MM-dd; callers
	 * run it right after starting a task, so the indicator stops before the download finishes.
	 */
	private void onLoad() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		hy.stopRefresh();
		hy.stopLoadMore();
		hy.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms, then refetches from pnum; if message 0 has not arrived yet, that is the
		// URL without uid.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				geneItems(pnum);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Rebuilds the uid URL the same way message 0 does and reloads the whole list
				// rather than a next page.
				String num = "&uid="+ LoginTask.uid;
				pnum = MyIp.gzAll + num;
				fansTask asyn = new fansTask();
				asyn.execute(new String[] { pnum });
				onLoad();
			}
		}, 2000);
	}

	public void gethy(final List<HashMap<String, Object>> result) {
		if(result !=null){
			ll.setVisibility(View.GONE);
			pbar.setVisibility(View.GONE);
			hy.setVisibility(View.VISIBLE);
			ql.setVisibility(View.GONE);
			// A new adapter is set on each load, so the list reflects only the latest response.
			final SelectYh adapter = new SelectYh(result, this, mImageLoader);
			hy.setAdapter(adapter);
			hy.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Tap positions are one higher than result indexes here: position 1 opens
					// result.get(0). A type of "1" opens ArtistsHome, anything else
					// InstitutionsHome.
					if(result.get(arg2-1).get("type").equals("1")){
						Intent intent = new Intent(AllAttention.this,ArtistsHome.class);
						intent.putExtra("id", result.get(arg2-1).get("id").toString());
						startActivity(intent);
					}else{
						Intent intent = new Intent(AllAttention.this,InstitutionsHome.class);
						intent.putExtra("id", result.get(arg2-1).get("id").toString());
						startActivity(intent);
					}
					
				}
			});
		}else{
			ll.setVisibility(View.GONE);
			pbar.setVisibility(View.GONE);
			hy.setVisibility(View.GONE);
			ql.setVisibility(View.VISIBLE);		
		}

	}

	class fansTask extends
			AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			gethy(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list and shows ll with the progress bar until gethy picks a view.
			hy.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
			pbar.setVisibility(View.VISIBLE);
			ql.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pbar.setProgress(values[0]);
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			// Stays null unless a 200 response parses up to the "content" array, and a null result
			// makes gethy show ql.
			List<HashMap<String, Object>> mlist = null;
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					String result = URLDecoder.decode(strResult, "utf-8").trim();
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					Log.d("attttttttttt", object.toString());
					JSONArray array = new JSONArray(content);
					mlist = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object3 = array.getJSONObject(i);
						// Each entry wraps the user in a userInfo field, unlike the flat rows of
						// the paged user list.
						String user = object3.getString("userInfo");
						JSONObject object4 = new JSONObject(user);
						HashMap<String, Object> map = new HashMap<String, Object>();
						String imUrl = "";
						// Same rule as above: relative avatar paths get the media host prefixed,
						// and values shorter than 4 characters are treated as relative.
						if(object4.getString("middle_avatar").startsWith("http")){
							imUrl = object4.getString("middle_avatar");
						}else{
							imUrl = "http://www.media-host.example/" + object4.getString("middle_avatar");
						}
						map.put("image",imUrl);
						map.put("id", object4.get("id"));
						map.put("sign", object4.get("sign"));
						map.put("type", object4.get("user_type"));
						map.put("sex", object4.get("sex"));
						map.put("hits", object4.get("hits"));
						map.put("renzheng", object4.get("renzheng"));
						map.put("birthday", object4.get("birthday"));
						// name is stored as a String, while the other fields keep whatever type
						// the JSON gave.
						map.put("name", object4.get("nickname").toString());
						mlist.add(map);
					}
					return mlist;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			// Reached on non-200 status, which returns null, or on an exception; if the exception
			// came after the list was created, the rows added so far are returned.
			return mlist;
		}
	}
}
