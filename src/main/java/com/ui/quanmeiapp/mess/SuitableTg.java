/*
 * Shows a paged list of entries fetched as JSON over HTTP, with pull-to-refresh and load-more.
 * onCreate and the pull listener call geneItems or start UseAsyn directly with a page number in
 * the URL. UseAsyn parses one page into maps off the main thread, then appends them to tg_list and
 * has showTg rebuild the adapter over the whole accumulated list. The page counter start, the
 * shared tg_list and the saved scroll position tie these calls together; refresh resets the first
 * two before fetching page 1.
 */
package com.ui.quanmeiapp.mess;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.adapter.TgAdapter;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TgtypeActivity;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SuitableTg extends Activity {
	private List<HashMap<String, Object>> tg_list;
	private LinearLayout emptyLayout;
	private RelativeLayout loadingLayout;
	/**
	 * One-based page number sent as the p parameter; incremented before each load-more request.
	 */
	private int start = 1;
	private TgAdapter adapter;
	private Handler mHandler;
	private ImageLoader mImageLoader;
	private PullDownView pullDownView;
	private ScrollOverListView listview;
	private UseAsyn asyn;
	private String pages;
	/**
	 * First visible row, saved when scrolling stops so showTg can restore it after swapping in a
	 * new adapter.
	 */
	private int scroll;
	private ProgressBar pbar;
	/**
	 * Last full URL built by geneItems.
	 */
	private String pnum = MyIp.sh_tg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suitable_tg);
		pbar = (ProgressBar) findViewById(R.id.bar);
		tg_list = new ArrayList<HashMap<String, Object>>();
		loadingLayout = (RelativeLayout) findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		// This listener only pauses image loading during touch scrolls and flings; showTg replaces
		// it once data arrives.
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(this, 100, 2);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// A new list, rather than appending, makes page 1 replace the old rows, and start
				// = 1 makes the next load-more ask for page 2.
				tg_list = new ArrayList<HashMap<String, Object>>();
				start = 1;
				String num = "&p=" + 1 + "&uid=" + LoginTask.uid;
				asyn = new UseAsyn();
				asyn.execute(new String[] { MyIp.sh_tg + num });
			}

			@Override
			public void onLoadMore() {
				start += 1;
				geneItems();
			}
		});
		geneItems();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Appends p and uid as extra query parameters to the base URL, so that URL must already hold a
	 * query string.
	 */
	private void geneItems() {
		String num = "&p=" + start + "&uid=" + LoginTask.uid;
		pnum = MyIp.sh_tg + num;
		asyn = new UseAsyn();
		asyn.execute(new String[] { pnum });

	}

	/**
	 * Runs one page request; doInBackground returns the parsed rows and onPostExecute merges them
	 * on the main thread.
	 */
	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			for (int i = 0; i < result.size(); i++) {
				tg_list.add(result.get(i));
			}
			showTg(tg_list);
			// If pages is anything but "1", or the page brought no rows, the view is told loading
			// finished and may fetch again. Otherwise the footer is removed and auto-fetch
			// switched off. pages is written by doInBackground before this runs.
			if (!"1".equals(pages) || result.size() == 0) {
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
				pullDownView.notifyDidLoadMore(tg_list.isEmpty());
			} else {
				pullDownView.removeFooter();
				pullDownView.enableAutoFetchMore(false, 0);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			List<HashMap<String, Object>> tlist = new ArrayList<HashMap<String, Object>>();
			try {
				HttpParams hp = new BasicHttpParams();
				// Connect and read each time out after 3000 ms; a timeout throws, is caught below,
				// and an empty list comes back.
				HttpConnectionParams.setConnectionTimeout(hp, 3000);
				HttpConnectionParams.setSoTimeout(hp, 3000);
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);

				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// For any other status no parsing happens and the empty list is returned, so
				// showTg shows the empty layout when nothing was loaded before.
				if (statusCode == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					result = result.trim();
					Log.d(" rrrrrrresult", result);
					// drop a leading BOM and keep only the JSON object
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
					}
					JSONObject object = new JSONObject(result);
					// The content field is itself a JSON string holding an object with rows (a
					// JSON array string) and pages.
					String category_type_en = object.getString("content");
					JSONObject object_lei = new JSONObject(category_type_en);
					String name1 = object_lei.getString("rows");
					tlist = new ArrayList<HashMap<String, Object>>();
					pages = object_lei.getString("pages");
					JSONArray array = new JSONArray(name1);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object3 = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The numeric type field indexes TgtypeActivity.type1. A non-numeric or
						// out-of-range value throws, which ends the loop, and only the rows parsed
						// before it are returned.
						map.put("type", TgtypeActivity.type1[Integer.parseInt(object3.getString("type"))]);
						map.put("work_address", object3.getString("work_address"));
						String user_name = object3.getString("userInfo");
						JSONObject object4 = new JSONObject(user_name);
						map.put("name", object4.get("nickname"));
						map.put("renzheng", object4.get("renzheng"));
						map.put("user_id", object4.get("id"));
						map.put("user_type", object4.get("user_type"));
						String url1;
						// Avatar paths that are not absolute get the site's base URL put in front.
						if (object4.getString("middle_avatar").startsWith("http")) {
							url1 = object4.getString("middle_avatar");
						} else {
							url1 = "http://www.media-app.example/" + object4.getString("middle_avatar");
						}
						map.put("isJoin", object3.getString("isJoin"));

						String time = object3.getString("setWorkTime");
						String time_end = object3.getString("work_date_end");
						// Takes characters 5 to 9 of each time string and joins the two slices
						// with a tilde. A string shorter than 10 characters throws and stops
						// parsing, as above.
						map.put("time", time.substring(5, 10) + "~" + time_end.substring(5, 10));
						object3.getString("image");
						map.put("huodongfang", object3.getString("huodongfang"));
						map.put("price_min", object3.getString("price_min"));
						map.put("dianhua", object3.getString("dianhua"));
						map.put("yaoqiu", Html.fromHtml(object3.getString("yaoqiu")));
						map.put("addtime", object3.getString("addtime"));
						map.put("num", object3.getString("num"));
						map.put("jobid", object3.getString("id"));
						map.put("imageUrl", url1);
						map.put("image", object3.getString("image"));
						map.put("isJoin", object3.getString("isJoin"));
						map.put("phoneinfo", object4.getString("phone"));
						tlist.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager on every path frees the per-request client;
				// a new one is made on each call.
				httpClient.getConnectionManager().shutdown();
			}
			return tlist;
		}
	}

	public void showTg(final List<HashMap<String, Object>> result) {
		if (result.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			// A fresh adapter is built over the whole list on each page, so setSelection(scroll)
			// is needed to keep the user's place.
			adapter = new TgAdapter(result, SuitableTg.this, mImageLoader);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listview.setSelection(scroll);
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						scroll = listview.getFirstVisiblePosition();
						mImageLoader.unlock();
					} else {
						mImageLoader.lock();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(SuitableTg.this, TgMess.class);
					// result is the tg_list object passed at this call. The clicked position's
					// jobid is forwarded to TgMess.
					intent.putExtra("jobid", result.get(arg2).get("jobid").toString());
					startActivity(intent);
				}
			});
		} else {
			// Reached only when the accumulated list is empty, not merely the latest page.
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);
		}
	}
}
