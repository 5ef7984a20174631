/*
 * Lists the job postings of one user, given by the "to" extra, fetched page by page from a JSON
 * endpoint into a pull-to-refresh XListView. A request starts on the first onStart, on each
 * load-more (the next page) and on each refresh (page 1 after clearing). UseAsyn fetches and
 * parses one page off the main thread and appends it to tg_list, and showTg then rebuilds the
 * adapter over the whole accumulated list. The page counter start and tg_list are the state these
 * paths share. Image loading is paused while the list scrolls and resumed when it comes to rest.
 */
package com.ui.quanmeiapp.chat;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.adapter.MyfbAdapter;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TgtypeActivity;
import com.ui.quanmeiapp.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryTg extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {
	private ProgressBar pbar;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private Button backButton;
	private Handler mHandler;
	/**
	 * Page number of the latest request; geneItems increments it before building the URL, so the
	 * first request asks for page 1.
	 */
	private int start = 0;
	private ImageLoader mImageLoader;
	/** 数据源集合 */
	private List<HashMap<String, Object>> tg_list = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, List<HashMap<String, Object>>> url = new HashMap<String, List<HashMap<String, Object>>>();
	private UseAsyn asyn;
	/** 自定义的ListView对象 */
	private XListView listview;

	private String pnum = MyIp.fb_tg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hist_tg);
		pbar = (ProgressBar) findViewById(R.id.bar);
		loadingLayout = (LinearLayout) findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		backButton = (Button) findViewById(R.id.fh);
		listview = (XListView) findViewById(R.id.lv);
		mHandler = new Handler();
		backButton.setOnClickListener(this);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		mImageLoader = ImageLoader.getInstance(HistoryTg.this, 100, 2);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// Only the first start requests a page; later returns keep the list already loaded.
		super.onStart();
		if (asyn == null) {
			geneItems();
		}
	}

	private void geneItems() {
		start++;
		// For the third page of user u, this yields "&p=3&uid=u".
		String num = "&p=" + start + "&uid=" + getIntent().getStringExtra("to");
		asyn = new UseAsyn();
		asyn.execute(pnum + num);
	}

	/** 停止刷新 更新时间 */
	private void onLoad() {
		// This is called right after a request starts, not when it ends, so the refresh and
		// load-more indicators close before the data arrives. The label shows today's date as
		// yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		String date = sdf.format(new Date());
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// After a two-second delay, resets to page 1 and drops all rows before fetching, so the
		// list is rebuilt from scratch.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 1;
				tg_list.clear();
				String pnum = "&p=" + start + "&uid=" + getIntent().getStringExtra("to");
				asyn = new UseAsyn();
				asyn.execute(MyIp.fb_tg + pnum);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After a two-second delay, requests the next page; its rows are appended to those already
		// shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();

			}
		}, 2000);
	}

	/**
	 * Returns null when the status is not 200 or the request fails before parsing; otherwise it
	 * returns the rows parsed so far. Because tlist is created before the loop, an exception on a
	 * later row still returns the earlier rows of the page.
	 */
	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			List<HashMap<String, Object>> tlist = null;
			try {
				HttpParams hp = new BasicHttpParams();
				// Connection and read timeouts are both 3000 ms; a timeout lands in the catch
				// below and yields null.
				HttpConnectionParams.setConnectionTimeout(hp, 3000);
				HttpConnectionParams.setSoTimeout(hp, 3000);
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8").trim();
					Log.d(" result", result);
					// String.trim leaves a leading U+FEFF byte-order mark in place, so in that
					// case only the text from the first "{" to the last "}" is kept.
					if (result != null && result.startsWith("\uFEFF")) {
						result = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					Log.d("tgobject", object.toString());
					// content and rows are read as strings and parsed again, so this works whether
					// the server sends them as nested JSON or as JSON text.
					JSONObject jobs = new JSONObject(content);
					String rows = jobs.getString("rows");
					tlist = new ArrayList<HashMap<String, Object>>();
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object3 = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", object3.get("nickname"));
						// The type field is an index into TgtypeActivity.type1; a non-numeric or
						// out-of-range value throws and stops parsing at this row.
						map.put(
								"type",
								TgtypeActivity.type1[Integer
										.parseInt(object3.getString("type"))]);
						map.put("work_address",
								object3.getString("work_address"));
						String imUrl;
						// An avatar path not starting with "http" is prefixed with the host (a job
						// without applicants has an empty one).
						if (object3.getString("middle_avatar").startsWith("http")) {
							imUrl = object3.getString("middle_avatar");
						} else {
							imUrl = "http://www.app-host.example/"
									+ object3.getString("middle_avatar");
						}

						String start = object3.getString("setWorkTime");
						String end = object3.getString("work_date_end");
						String gv = object3.getString("image");
						// Takes characters 5 to 10 of each date, so two yyyy-MM-dd values give
						// MM-dd~MM-dd.
						map.put("time", start.substring(5, 10) + "~"
								+ end.substring(5, 10));
						map.put("huodongfang",
								object3.getString("huodongfang"));
						map.put("num", object3.getString("num"));
						map.put("job_id", object3.getString("id"));
						map.put("price_min", object3.getString("price_min"));
						map.put("dianhua", object3.getString("dianhua"));
						map.put("yaoqiu",
								Html.fromHtml(object3.getString("yaoqiu")));
						map.put("addtime", object3.getString("addtime"));
						map.put("image", imUrl);
						map.put("ims", gv);

						tlist.add(map);
					}
					return tlist;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also runs after the return above, so the client's connections are shut down on
				// every path.
				httpClient.getConnectionManager().shutdown();
			}
			return tlist;
		}

		@Override
		protected void onPostExecute(final List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// A failed page adds nothing, but showTg still runs, so the rows already loaded come
			// back or the empty view appears.
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					tg_list.add(result.get(i));
				}
			}
			showTg(tg_list);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Every request, including load-more, hides the list and shows the loading layout
			// until showTg runs.
			listview.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pbar.setProgress(values[0]);
		}
	}

	public void showTg(final List<HashMap<String, Object>> result) {
		if (result.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// A new adapter over the whole list is set each time, which resets the scroll
			// position. setSelection then jumps to twelve rows before the end, for example
			// position 12 with 24 rows.
			MyfbAdapter adapter = new MyfbAdapter(result, this, mImageLoader);
			listview.setAdapter(adapter);
			listview.setSelection(tg_list.size() - 12);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(HistoryTg.this, TgMess.class);
					intent.putExtra("jobid",
							result.get(arg2 - 1).get("job_id").toString());
					startActivity(intent);
				}

			});
		} else {
			// Reached when no row has been loaded at all, including after a refresh whose request
			// failed.
			listview.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
}
