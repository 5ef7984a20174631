/*
 * Shows a paged, pull-to-refresh list of rows fetched from MyIp.fb_tg for the logged-in user's id,
 * and opens TgMess with a row's job id and images when one is tapped. onCreate wires up the
 * PullDownView and starts the first load. UseAsyn flattens one page in the background, then
 * onPostExecute appends it to tg_list and passes the whole list to showTg. Refresh resets tg_list
 * and the start page counter, and load-more increments start. The position saved when scrolling
 * stops is restored after each adapter rebuild.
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

import com.adapter.MyfbAdapter;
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

public class MyTg extends Activity {
	private RelativeLayout loadingLayout;
	private LinearLayout emptyLayout;
	private PullDownView pullDownView;
	private ScrollOverListView listview;
	/**
	 * Page number sent as p; it is 1 initially and after refresh, and is incremented before each
	 * load-more.
	 */
	private int start = 1;
	/**
	 * Base URL to which geneItems appends the page and id query.
	 */
	private String pnum = MyIp.fb_tg;
	/**
	 * Rows gathered since the last refresh; onPostExecute appends each page here.
	 */
	private List<HashMap<String, Object>> tg_list = null;
	private ImageLoader mImageLoader;
	/**
	 * Page count from the last response; it is set on the worker thread and read in onPostExecute.
	 */
	private String pages;
	/**
	 * First visible row, saved when the list comes to rest and reapplied after each adapter
	 * rebuild.
	 */
	private int scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_tg);
		loadingLayout = (RelativeLayout) findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);

		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(MyTg.this, 100, 2);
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
						// Replacing the list discards earlier pages, so this request's rows become
						// the whole content.
						tg_list = new ArrayList<HashMap<String, Object>>();
						start = 1;
						// This is the same query geneItems builds for page 1; this screen sends
						// the user as id, not uid.
						String infor = "&p=1&id" + "=" + LoginTask.uid;

						asyn = new UseAsyn();
						asyn.execute(MyIp.fb_tg + infor);

					}

					@Override
					public void onLoadMore() {
						// Increment before the request, so after page 2 the query becomes
						// "&p=3&id=<uid>".
						start++;

						geneItems();
					}

				});

		// The list must exist before the first result arrives, because onPostExecute appends to
		// it.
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
		// With start 3 and uid 42 this gives "&p=3&id=42", which is appended to pnum.
		String mess = "&p" + "=" + start + "&id" + "=" + LoginTask.uid;
		String url = pnum + mess;
		// Each request needs its own UseAsyn because an AsyncTask runs only once.
		asyn = new UseAsyn();
		asyn.execute(url);
	}

	/**
	 * Runs on the UI thread with all loaded rows; a non-empty list shows the list, and an empty
	 * one shows the empty panel.
	 */
	public void showTg(final List<HashMap<String, Object>> result) {

		if (result.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			MyfbAdapter adapter = new MyfbAdapter(result, this, mImageLoader);
			listview.setAdapter(adapter);
			listview.setSelection(scroll);
			// Rows are bound with the loader unlocked. The scroll listener below replaces the one
			// set in onCreate and only records the position, so the loader is not locked again
			// while scrolling.
			mImageLoader.unlock();
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						scroll = listview.getFirstVisiblePosition();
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
					Intent intent = new Intent(MyTg.this, TgMess.class);
					// The clicked position indexes into result; job_id and the row's own avatar
					// string ims are passed as jobid and images.
					intent.putExtra("jobid",
							result.get(arg2).get("job_id").toString());
					intent.putExtra("images",
							result.get(arg2).get("ims").toString());
					startActivity(intent);
				}
			});

		} else {
			pullDownView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Fetches one page in the background from the given URL and merges it into the list on the UI
	 * thread.
	 */
	class UseAsyn extends
			AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// a failed request yields no list
			if (result == null) {
				result = new ArrayList<HashMap<String, Object>>();
			}
			for (int i = 0; i < result.size(); i++) {
				tg_list.add(result.get(i));
			}

			showTg(tg_list);
			// A single reported page with rows means nothing more to fetch, so the footer is
			// removed and auto-fetch is turned off. Otherwise the view is told that loading ended
			// and whether the list is empty.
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

			// Shown before each request and hidden again by showTg.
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
			List<HashMap<String, Object>> tlist = null;
			try {
				// Connecting and reading both time out after 3000 ms. Any exception is printed,
				// and if it comes before tlist is created, the task returns null.
				HttpParams hp = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(hp, 3000);
				HttpConnectionParams.setSoTimeout(hp, 3000);
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();

				if (statusCode == 200) {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8").trim();
					Log.d(" result", result);
					// With a leading byte-order mark, only the text from the first '{' to the last
					// '}' is kept, so the JSON parser accepts it.
					if (result != null && result.startsWith("\uFEFF")) {

						result = (String) result.subSequence(
								result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}

					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					Log.d("tgobject", object.toString());
					// content is an object encoded as text; its rows, pages and userInfo are read
					// from it, and userInfo is itself parsed from text.
					JSONObject jobs = new JSONObject(content);

					String rows = jobs.getString("rows");
					pages = jobs.getString("pages");
					String user = jobs.getString("userInfo");
					JSONObject infor = new JSONObject(user);
					// Created before the loop, so a failure on a later row still returns the
					// earlier rows.
					tlist = new ArrayList<HashMap<String, Object>>();
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object3 = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The name, avatar URL and phone come from the single userInfo object, so
						// every row carries the same poster details.
						map.put("name", infor.get("nickname"));
						String imUrl = "";
						// An avatar path starting with "http" is used as is; anything else gets
						// the server base prefix. A path under four characters also gets the prefix.
						if (infor.getString("middle_avatar").startsWith("http")) {
							imUrl = infor.getString("middle_avatar");
						} else {
							imUrl = "http://www.app-server.example/"
									+ infor.getString("middle_avatar");
						}
						map.put("dianhua", infor.getString("phone"));
						map.put("ims", object3.getString("middle_avatar"));
						String start = object3.getString("setWorkTime");
						String end = object3.getString("work_date_end");

						// type indexes TgtypeActivity.type1; a bad number throws and ends the
						// loop.
						map.put("type",
								TgtypeActivity.type1[Integer.parseInt(object3
										.getString("type"))]);
						map.put("work_address",
								object3.getString("work_address"));
						// Characters 5 to 9 of each value are joined, so values shaped
						// yyyy-MM-dd... give "MM-dd~MM-dd"; a value shorter than ten characters
						// throws.
						map.put("time", start.substring(5, 10) + "~"
								+ end.substring(5, 10));
						map.put("huodongfang",
								object3.getString("huodongfang"));
						map.put("num", object3.getString("num"));
						map.put("job_id", object3.getString("id"));
						map.put("price_min", object3.getString("price_min"));
						// Stored as a Spanned from Html.fromHtml rather than as a String.
						map.put("yaoqiu",
								Html.fromHtml(object3.getString("yaoqiu")));
						map.put("addtime", object3.getString("addtime"));
						// The poster's avatar URL goes under image, while the row's own
						// middle_avatar was stored under ims.
						map.put("image", imUrl);
						tlist.add(map);
					}

				}

			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shuts down the per-request client on success and failure alike.
				httpClient.getConnectionManager().shutdown();
			}
			return tlist;
		}

	}

}
