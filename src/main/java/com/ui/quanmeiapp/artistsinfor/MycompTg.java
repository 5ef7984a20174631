/*
 * Fetches a paged JSON list from the server for the logged-in user and shows it in a pull-down
 * list whose rows open a detail screen. onCreate requests page 1 through geneItems; load-more
 * raises start and requests the next page, while refresh resets start to 1 and replaces tg_list.
 * Each UseAsyn task parses one page off the main thread into row maps and writes the page count
 * into the shared pages field. Its onPostExecute appends the rows to tg_list, and showTg then
 * rebuilds the adapter from the whole list. Image loading is locked while the list scrolls and
 * unlocked when it goes idle.
 */
package com.ui.quanmeiapp.artistsinfor;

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

import com.adapter.CompTgAdapter;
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

public class MycompTg extends Activity {

	/**
	 * Progress view made visible by each task's onPreExecute and hidden again by showTg.
	 */
	private RelativeLayout loadingLayout;
	/**
	 * Shown in place of the list when tg_list is empty.
	 */
	private LinearLayout emptyLayout;

	/**
	 * One-based page number sent as the p parameter; reset to 1 by refresh and raised by one on
	 * each load-more.
	 */
	private int start = 1;
	/**
	 * Page count from the last parsed response, written on the background thread and read in
	 * onPostExecute; null until a response parses that far.
	 */
	private String pages;
	private String sg_url = MyIp.yqr_tg;

	/**
	 * Rows accumulated across pages; refresh assigns a new list instead of clearing this one.
	 */
	private List<HashMap<String, Object>> tg_list = new ArrayList<HashMap<String, Object>>();

	private PullDownView pullDownView;

	private CompTgAdapter adapter;

	private ScrollOverListView listview;

	/**
	 * Holds the most recently started task; starting a new one does not cancel the previous one.
	 */
	private UseAsyn asyn;
	private Handler mHandler;
	private ImageLoader mImageLoader;
	/**
	 * First visible position saved when scrolling stops; showTg restores it after rebuilding the
	 * adapter, so appending a page does not jump back to the top.
	 */
	private int scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysignup);
		loadingLayout = (RelativeLayout) findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		// Auto fetch is switched off in onPostExecute once a response reports pages equal to "1".
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
		// Starts the first request with start = 1 before mImageLoader is assigned; showTg reads
		// mImageLoader only in onPostExecute, which runs on the main thread after onCreate has
		// returned.
		geneItems();
		mHandler = new Handler();
		// Shared loader passed to every CompTgAdapter built in showTg.
		mImageLoader = ImageLoader.getInstance(this, 100, 2);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Touch scrolling and fling both lock the loader; only the idle state unlocks it.
				switch (arg1) {
				// 停止滚动
				case SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				// 手指拖动
				case SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				// 惯性滚动
				case SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				default:
					break;
				}

			}
		});
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onLoadMore() {
				// Example: after pages 1 and 2 have loaded, start becomes 3 and the request
				// carries p=3.
				start++;
				geneItems();
			}

			@Override
			public void onRefresh() {
				// A new empty list is assigned before the request, so the page-1 rows returned by
				// the task are not appended after the old rows.
				tg_list = new ArrayList<HashMap<String, Object>>();
				start = 1;
				// Built on MyIp.yqr_tg directly, the same value sg_url holds.
				String content = "&p=1&uid=" + LoginTask.uid;
				asyn = new UseAsyn();
				asyn.execute(MyIp.yqr_tg + content);
			}
		});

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

	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// 请求失败时没有结果
			if (result == null) {
				result = new ArrayList<HashMap<String, Object>>();
			}
			for (int i = 0; i < result.size(); i++) {
				tg_list.add(result.get(i));
			}
			showTg(tg_list);
			// A single-page response with rows removes the footer and stops auto fetch; every
			// other case, including an empty or failed page, only reports refresh and load-more to
			// pullDownView. Example: pages "3" with 10 rows takes the else branch and leaves
			// load-more active.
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

			HttpResponse httpResponse;
			try {
				HttpParams hp = new BasicHttpParams();
				// Connect and read timeouts of 3000 ms each.
				HttpConnectionParams.setConnectionTimeout(hp, 3000);
				HttpConnectionParams.setSoTimeout(hp, 3000);
				httpGet.setParams(hp);
				httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();

				if (statusCode == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8").trim();

					// A body that starts with a byte order mark is cut down to the span from the
					// first { to the last }.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
					}

					// content is read as text and parsed again, so it may hold a nested object or
					// a JSON string; rows, detail and jober are handled the same way.
					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					Log.d("singtgobject", object.toString());
					JSONObject jobs = new JSONObject(content);
					String rows = jobs.getString("rows");
					tlist = new ArrayList<HashMap<String, Object>>();
					// Assigned before the rows are parsed, so a failure inside the loop still
					// leaves this page count in place.
					pages = jobs.getString("pages");
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object2 = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();

						String detail = object2.getString("detail");

						map.put("pingjia", object2.getString("pingjia"));
						JSONObject object3 = new JSONObject(detail);
						// The numeric type field indexes TgtypeActivity.type1; a value outside
						// that array throws and ends the parse.
						map.put("type", TgtypeActivity.type1[Integer.parseInt(object3
								.getString("type"))]);
						map.put("work_address", object3.getString("work_address"));
						String start = object3.getString("setWorkTime");
						String end = object3.getString("work_date_end");
						// Otherwise substring(5, 10) keeps five characters of each value and joins
						// them with ~; a value shorter than 10 characters throws. A "0" on either
						// side stores "0" instead.
						if (start.equals("0") || end.equals("0")) {
							map.put("time", "0");
						} else {
							map.put("time", start.substring(5, 10) + "~"
									+ end.substring(5, 10));
						}
						map.put("huodongfang", object3.getString("huodongfang"));
						map.put("price_min", object3.getString("price_min"));
						map.put("dianhua", object3.getString("dianhua"));
						// Stored as the Spanned returned by Html.fromHtml, not as a String.
						map.put("yaoqiu", Html.fromHtml(object3.getString("yaoqiu")));
						map.put("addtime", object3.getString("addtime"));
						map.put("jobid", object3.getString("id"));
						String jober = object2.getString("jober");
						JSONObject object4 = new JSONObject(jober);
						// user_id and juid both hold the jober id.
						map.put("user_id", object4.get("id"));
						map.put("user_type", object4.get("user_type"));
						map.put("renzheng", object4.get("renzheng"));
						map.put("name", object4.get("nickname"));
						map.put("juid", object4.get("id"));
						String imageUrl = null;
						// An avatar that does not start with "http" is treated as a path on the
						// image host.
						if (object4.getString("middle_avatar").startsWith("http")) {
							imageUrl = object4.getString("middle_avatar");
						} else {
							imageUrl = "http://www.image-host.example/"
									+ object4.getString("middle_avatar");
						}
						map.put("isJoin", object3.getString("isJoin"));
						map.put("imageUrl", imageUrl);
						// Key phoneinfo takes the phone field, while key dh takes the phoneinfo
						// field.
						map.put("phoneinfo", object4.getString("phone"));
						map.put("dh", object4.getString("phoneinfo"));
						tlist.add(map);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tlist;
		}
	}

	/**
	 * Example: with start 2 the URL is sg_url followed by &p=2&uid= and the logged-in uid.
	 */
	private void geneItems() {

		String content = "&p=" + start + "&uid=" + LoginTask.uid;
		String url = sg_url + content;
		asyn = new UseAsyn();
		asyn.execute(url);
	}

	@SuppressWarnings("unchecked")
	public void showTg(final List<HashMap<String, Object>> result) {

		// An empty list hides the list and shows the empty view.
		if (result.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			adapter = new CompTgAdapter(result, this, mImageLoader);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listview.setSelection(scroll);
			// This replaces the listener set in onCreate; it still locks and unlocks image
			// loading.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					if (arg1 == SCROLL_STATE_IDLE) {
						// Saved so that the next showTg returns to this row.
						scroll = listview.getFirstVisiblePosition();
						mImageLoader.unlock();
					} else {
						mImageLoader.lock();
					}

				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(MycompTg.this, TgMess.class);
					// arg2 is the clicked position and indexes the list this listener captured;
					// only jobid is passed on to TgMess.
					intent.putExtra("jobid", result.get(arg2).get("jobid").toString());
					startActivity(intent);
				}
			});
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);
		}
	}
}
