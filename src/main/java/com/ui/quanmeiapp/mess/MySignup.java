/*
 * Shows a paged, pull-to-refresh list of rows fetched for the logged-in user from MyIp.sg_tg, and
 * opens TgMess with a row's jobid when one is tapped. onCreate wires up the PullDownView and
 * starts the first load. Each load runs a UseAsyn: its doInBackground downloads one page of JSON
 * and flattens it into maps, and its onPostExecute appends them to tg_list and hands the whole
 * list to showTg. Refresh and load-more share the start page counter and tg_list, with refresh
 * resetting both and load-more incrementing start. The scroll position saved while the list is
 * idle is restored each time showTg rebuilds the adapter.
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
import android.widget.RelativeLayout;

import com.adapter.SignupAdapter;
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

public class MySignup extends Activity {
	private RelativeLayout loadingLayout;
	private LinearLayout emptyLayout;
	private PullDownView pullDownView;
	private ScrollOverListView listview;
	/**
	 * Page number sent as p; it starts at 1, is reset to 1 by refresh and is incremented before
	 * each load-more.
	 */
	private int start = 1;
	private String sg_url = MyIp.sg_tg;
	/**
	 * All rows loaded since the last refresh; every finished request appends to it, and showTg is
	 * given the whole list.
	 */
	private List<HashMap<String, Object>> tg_list = null;
	private ImageLoader mImageLoader;
	private SignupAdapter adapter;
	/**
	 * Page count string from the last response; it is written in doInBackground and read in
	 * onPostExecute to decide whether more pages can exist.
	 */
	private String pages;
	/**
	 * First visible row, recorded when scrolling stops, so that rebuilding the adapter after a
	 * load keeps the user's place.
	 */
	private int scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mysignup);
		loadingLayout = (RelativeLayout) findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		// Lets the view request the next page by itself, which ends in onLoadMore.
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);

		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(MySignup.this, 100, 2);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// pause image loading while the list is moving
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		pullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						// A fresh list drops the rows loaded earlier, so this request's result
						// replaces the screen instead of being appended.
						tg_list = new ArrayList<HashMap<String, Object>>();
						start = 1;
						// This is the same URL geneItems would build with start at 1.
						String infor = "&p=1&uid" + "=" + LoginTask.uid;
						asyn = new UseAsyn();
						asyn.execute(MyIp.sg_tg + infor);
					}

					@Override
					public void onLoadMore() {
						// Increment first so that geneItems asks for the next page; after page 2,
						// start becomes 3 and the query is "&p=3&uid=<uid>".
						start++;
						geneItems();
					}

				});
		// The list must exist before the first task finishes, because onPostExecute appends to it.
		tg_list = new ArrayList<HashMap<String, Object>>();
		geneItems();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStart() {
		super.onStart();
	}

	private Handler mHandler;
	private UseAsyn asyn;

	private void geneItems() {
		// Builds the query suffix from the current page and the logged-in uid; with start 3 and
		// uid 42 it is "&p=3&uid=42", which is appended to sg_url.
		String mess = "&p" + "=" + start + "&uid" + "=" + LoginTask.uid;
		String url = sg_url + mess;
		// An AsyncTask instance runs only once, so each request gets a new UseAsyn.
		asyn = new UseAsyn();
		asyn.execute(url);
	}

	/**
	 * Called on the UI thread with the accumulated list; a non-empty list hides the loading panel
	 * and shows the list, while an empty one shows the empty panel instead.
	 */
	public void showTg(final List<HashMap<String, Object>> result) {

		if (result.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			// A new adapter is built on every load rather than updated, which is why the saved
			// scroll position is reapplied right after.
			adapter = new SignupAdapter(result, MySignup.this, mImageLoader);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listview.setSelection(scroll);
			// This replaces the listener set in onCreate. Once rows are shown, scrolling also
			// records the position while still locking the image loader.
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
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(MySignup.this, TgMess.class);
					// The clicked position indexes straight into result, the same list the adapter
					// was given.
					intent.putExtra("jobid", result.get(arg2).get("jobid")
							.toString());

					startActivity(intent);
				}
			});

		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);

		}

	}

	/**
	 * Downloads one page on a worker thread and applies it on the UI thread; its single argument
	 * is the full request URL.
	 */
	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);

			// a failed request yields no list
			if (result == null) {
				result = new ArrayList<HashMap<String, Object>>();
			}
			// Appending rather than replacing is what makes load-more grow the list; refresh
			// empties tg_list beforehand.
			for (int i = 0; i < result.size(); i++) {
				tg_list.add(result.get(i));
			}
			showTg(tg_list);
			// When the server reports a single page and rows came back, there is nothing more to
			// fetch, so the footer is removed and auto-fetch is turned off. Otherwise the view is
			// told the load finished, along with whether nothing is shown.
			if ("1".equals(pages) && result.size() != 0) {
				pullDownView.removeFooter();
				pullDownView.enableAutoFetchMore(false, 0);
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

			// Shown before every request; showTg hides it again.
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			// A new client is created per request and shut down in finally, whether parsing
			// succeeds or not.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			List<HashMap<String, Object>> tlist = null;
			try {
				// Both connecting and reading time out after 3000 ms; a timeout throws, is caught
				// below and leaves tlist null.
				HttpParams hp = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(hp, 3000); // 请求超时
				HttpConnectionParams.setSoTimeout(hp, 3000);
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {// 见httpstatus
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8").trim();
					// With a leading byte-order mark, only the text from the first '{' to the last
					// '}' is kept, so that JSONObject can parse it.
					if (result != null && result.startsWith("\uFEFF")) {

						result = (String) result.subSequence(
								result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}

					// The response nests JSON inside strings: content holds an object encoded as
					// text, whose rows and pages are read in turn, and each row's detail and jober
					// are again text parsed into objects.
					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					Log.d("singtgobject", object.toString());
					JSONObject jobs = new JSONObject(content);
					String rows = jobs.getString("rows");
					// tlist exists before the loop, so an exception on a later row still returns
					// the rows built so far; an error before this point returns null.
					tlist = new ArrayList<HashMap<String, Object>>();
					pages = jobs.getString("pages");

					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object2 = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						String detail = object2.getString("detail");
						JSONObject object3 = new JSONObject(detail);
						// The numeric type is an index into TgtypeActivity.type1; a non-numeric or
						// out-of-range value throws and ends parsing.
						map.put("type",
								TgtypeActivity.type1[Integer.parseInt(object3
										.getString("type"))]);
						map.put("work_address",
								object3.getString("work_address"));
						map.put("image", object3.getString("image"));
						String start = object3.getString("setWorkTime");
						String end = object3.getString("work_date_end");
						// A "0" in either value means no time is stored. Otherwise characters 5 to
						// 9 of each value are joined, so values shaped yyyy-MM-dd... give
						// "MM-dd~MM-dd".
						if (start.equals("0") || end.equals("0")) {
							map.put("time", "0");
						} else {
							map.put("time", start.substring(5, 10) + "~"
									+ end.substring(5, 10));
						}

						map.put("huodongfang",
								object3.getString("huodongfang"));
						map.put("price_min", object3.getString("price_min"));
						map.put("dianhua", object3.getString("dianhua"));
						// Html.fromHtml stores a Spanned, not a String, under yaoqiu.
						map.put("yaoqiu",
								Html.fromHtml(object3.getString("yaoqiu")));
						map.put("addtime", object3.getString("addtime"));
						map.put("jobid", object3.getString("id"));
						String jober = object2.getString("jober");
						JSONObject object4 = new JSONObject(jober);
						// Poster fields come from jober and are stored as returned by get, so they
						// may be numbers or strings.
						map.put("user_id", object4.get("id"));
						map.put("user_type", object4.get("user_type"));
						map.put("renzheng", object4.get("renzheng"));
						map.put("name", object4.get("nickname"));

						String imUrl = "";
						// An avatar path starting with "http" is used as is; anything else is
						// prefixed with the server base.
						if (object4.getString("middle_avatar").startsWith("http")) {
							imUrl = object4.getString("middle_avatar");
						} else {
							imUrl = "http://www.app-server.example/"
									+ object4.getString("middle_avatar");
						}
						map.put("isJoin", object3.getString("isJoin"));
						map.put("imageUrl", imUrl);
						// phoneinfo holds the poster's phone field, while dh holds its phoneinfo
						// field.
						map.put("phoneinfo", object4.getString("phone"));
						map.put("dh", object4.getString("phoneinfo"));

						tlist.add(map);
					}

				}
			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return tlist;
		}
	}
}
