/*
 * Shows a paged list of evaluation rows for one user, fetched as JSON over HTTP and filtered by a
 * category sent as the chengdu parameter. The intent supplies the uid, an avatar URL and an rz
 * value. Tab clicks, pull-to-refresh and load-more set start and category, then call geneItems,
 * which launches a UseAsyn task. The task parses rows into maps on a background thread. Its
 * onPostExecute appends them to tg_list, rebuilds the list through showTg and writes the
 * per-category totals into the tab labels. Only the task last stored in asyn may update the
 * screen.
 */
package com.ui.quanmeiapp.mine;

import ImageManager.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.GoodEvaAdapter;
import com.mibelia.UrlCacheMap;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.tools.SelectBgmap;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TypeTg;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.PullDownView.OnPullDownListener;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class GoodEva extends ActivitySupport {
	private PullDownView pullDownView;
	private ScrollOverListView listview;
	/**
	 * Always the most recently started task; onPostExecute compares itself against this field to
	 * drop results of older requests.
	 */
	private UseAsyn asyn;
	/**
	 * Page count taken from the last successfully parsed response. It starts at "1" and decides in
	 * onPostExecute whether loading more stays enabled.
	 */
	private String pages = "1";
	private String uid, totalCount1;
	private Button backButton;
	private GoodEvaAdapter adapter;
	private TextView tabText1, tabText2, tabText3, tabText4, qbTab, yxTab, lxTab, sxTab;
	private Handler mHandler;
	private ImageLoader mImageLoader;
	/**
	 * First visible row, saved when scrolling stops and restored after each adapter rebuild, so
	 * appending a page keeps the user's place.
	 */
	private int scroll;
	private LinearLayout tabLayout1, tabLayout2, tabLayout3, tabLayout4, emptyLayout;
	private TextView bottomLabel;
	private RelativeLayout loadingLayout;
	private ImageView tabIcon1, tabIcon2, tabIcon3, tabIcon4, rzBadge;
	private CircleImageView avatar;
	private String totalCount5;
	/**
	 * Page number sent as the p parameter: reset to 1 by a tab click or refresh, and raised by one
	 * on each load-more.
	 */
	private int start = 1;
	private String requestUrl = MyIp.r_eval, totalCount2, totalCount3, totalCount4;
	/**
	 * Filter value sent as chengdu. Before any tab is chosen it still holds its initial value.
	 */
	private String category = "";
	/**
	 * Rows from every page loaded so far for the current filter; each result is appended here, and
	 * the whole list is what showTg displays.
	 */
	private List<HashMap<String, Object>> tg_list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_eva);
		// Without a connection init never runs, so no views are bound, no listeners are set and no
		// request is made for this activity instance.
		if (NetWork.IsHaveInternet(getApplicationContext())) {
			init();
		} else {
			Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		loadingLayout = (RelativeLayout) findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		tabLayout1 = (LinearLayout) findViewById(R.id.ly1);
		tabLayout2 = (LinearLayout) findViewById(R.id.ly2);
		tabLayout3 = (LinearLayout) findViewById(R.id.ly3);
		tabLayout4 = (LinearLayout) findViewById(R.id.ly4);
		avatar = (CircleImageView) findViewById(R.id.v1);
		rzBadge = (ImageView) findViewById(R.id.v2);
		backButton = (Button) findViewById(R.id.fh);
		tabText1 = (TextView) findViewById(R.id.t1);
		tabText2 = (TextView) findViewById(R.id.t2);
		tabText3 = (TextView) findViewById(R.id.t3);
		tabText4 = (TextView) findViewById(R.id.t4);
		bottomLabel = (TextView) findViewById(R.id.bl);
		qbTab = (TextView) findViewById(R.id.qb);
		yxTab = (TextView) findViewById(R.id.yx);
		lxTab = (TextView) findViewById(R.id.lx);
		sxTab = (TextView) findViewById(R.id.sx);
		tabIcon1 = (ImageView) findViewById(R.id.iv1);
		tabIcon2 = (ImageView) findViewById(R.id.iv2);
		tabIcon3 = (ImageView) findViewById(R.id.iv3);
		tabIcon4 = (ImageView) findViewById(R.id.iv4);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		// Footer auto-fetch starts enabled; onPostExecute turns it off once the response reports a
		// single page with rows.
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setFadingEdgeLength(0);

		mHandler = new Handler();
		uid = getIntent().getStringExtra("uid");
		// The avatar bitmap comes from the URL passed in the intent, and the rz extra picks the
		// badge image through SelectBgmap.
		Bitmap map = new UrlCacheMap().CacheMap(getIntent().getStringExtra("url"), this);
		avatar.setImageBitmap(map);
		SelectBgmap s = new SelectBgmap();
		s.changrzBg(getIntent().getStringExtra("rz"), rzBadge);
		mImageLoader = ImageLoader.getInstance(this, 5, 2);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the list is dragged or flinging and resumed when
				// it stops, so loading does not compete with scrolling.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		pullDownView.setOnPullDownListener(new OnPullDownListener() {
			@Override
			public void onRefresh() {
				// Refresh asks again for page 1 with the current chengdu filter.
				tg_list.clear();
				start = 1;
				geneItems();
			}

			@Override
			public void onLoadMore() {
				// Load-more keeps the current filter and rows and only advances the page, so the
				// next result is appended to tg_list.
				start = start + 1;
				geneItems();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				finish();

			}

		});
		tabLayout1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				seleTexts(GoodEva.this, tabText1, qbTab, tabText2, tabText3, tabText4, yxTab, lxTab, sxTab);
				selectIm(tabIcon1, tabIcon2, tabIcon3, tabIcon4);
				category = "0";
				// Each tab starts again at page 1. Clearing first keeps the new filter's rows from
				// being appended to the old ones.
				start = 1;
				tg_list.clear();
				geneItems();

			}

		});
		tabLayout2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The first two views passed are highlighted, so each tab passes its own count
				// text and label first and the other six are reset.
				seleTexts(GoodEva.this, tabText2, sxTab, tabText1, tabText3, tabText4, yxTab, lxTab, qbTab);
				selectIm(tabIcon2, tabIcon3, tabIcon1, tabIcon4);
				// The category values pair with the totals shown in onPostExecute: this tab
				// (category 3) shows total3, tab 3 (category 2) shows total2, tab 4 (category 1)
				// shows total1, and tab 1 (category 0) shows total0.
				category = "3";
				start = 1;
				tg_list.clear();
				geneItems();
            }

		});
		tabLayout3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				seleTexts(GoodEva.this, tabText3, lxTab, tabText2, tabText1, tabText4, yxTab, qbTab, sxTab);
				selectIm(tabIcon3, tabIcon2, tabIcon4, tabIcon1);
				category = "2";
				start = 1;
				tg_list.clear();
				geneItems();

			}

		});
		tabLayout4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				seleTexts(GoodEva.this, tabText4, yxTab, tabText2, tabText3, tabText1, lxTab, qbTab, sxTab);
				selectIm(tabIcon4, tabIcon1, tabIcon3, tabIcon2);
				category = "1";
				start = 1;
				tg_list.clear();
				geneItems();

			}

		});
		// Initial load, with start at 1 and the category field as initialized.
		geneItems();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can record when this screen is shown and
		// left.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStart() {
		super.onStart();

	}

	private void geneItems() {
		// Builds the query from the current state; for example start 2 and category "3" produce
		// "&p=2&uid=<uid>&chengdu=3" appended to MyIp.r_eval.
		String num = "&p=" + start + "&uid=" + uid + "&chengdu=" + category;
		requestUrl = MyIp.r_eval + num;
		// A new task is created each time because an AsyncTask can be executed only once;
		// replacing asyn makes any still-running earlier task's result ignored.
		asyn = new UseAsyn();
		asyn.execute(requestUrl);
	}

	public void showTg(final List<HashMap<String, Object>> result) {
		// result is tg_list, so this branch runs whenever any page so far produced rows; an empty
		// list shows the empty layout instead.
		if (result.size() != 0) {

			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			// A new adapter is built over the whole accumulated list on each result, which resets
			// the list position; the setSelection call then puts back the saved row.
			adapter = new GoodEvaAdapter(result, GoodEva.this, mImageLoader);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listview.setSelection(scroll);
			// This replaces the listener set in init; it still locks the image loader during
			// scrolls.
			listview.setOnScrollListener(new OnScrollListener() {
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

			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent i = new Intent(GoodEva.this, TgMess.class);
					// The click position indexes the same list given to the adapter, and its jobid
					// is passed to TgMess.
					i.putExtra("jobid", result.get(arg2).get("jobid").toString());
					startActivity(i);

				}
			});
		} else {
			loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            pullDownView.setVisibility(View.GONE);
        }

	}

	/**
	 * Colors ts1 and ts2 with the red resource and the other six with the wit resource; the
	 * caller's argument order decides which tab looks selected.
	 */
	private void seleTexts(Context context, TextView ts1, TextView ts2, TextView ts3, TextView ts4, TextView ts5,
			TextView ts6, TextView ts7, TextView ts8) {
		ts1.setTextColor(context.getResources().getColor(R.drawable.red));
		ts2.setTextColor(context.getResources().getColor(R.drawable.red));
		ts3.setTextColor(context.getResources().getColor(R.drawable.wit));
		ts4.setTextColor(context.getResources().getColor(R.drawable.wit));
		ts5.setTextColor(context.getResources().getColor(R.drawable.wit));
		ts6.setTextColor(context.getResources().getColor(R.drawable.wit));
		ts7.setTextColor(context.getResources().getColor(R.drawable.wit));
		ts8.setTextColor(context.getResources().getColor(R.drawable.wit));
	}

	/**
	 * Shows only the first icon and hides the other three, marking the chosen tab.
	 */
	private void selectIm(ImageView im1, ImageView im2, ImageView im3, ImageView im4) {
		im1.setVisibility(View.VISIBLE);
		im2.setVisibility(View.GONE);
		im3.setVisibility(View.GONE);
		im4.setVisibility(View.GONE);
	}

	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			List<HashMap<String, Object>> tlist = new ArrayList<HashMap<String, Object>>();
			try {
				HttpParams hp = new BasicHttpParams();
				// Both connect and read time out after 3000 ms; a timeout throws and is caught
				// below, giving an empty result.
				HttpConnectionParams.setConnectionTimeout(hp, 3000);
				HttpConnectionParams.setSoTimeout(hp, 3000);
				get.setParams(hp);
				HttpResponse response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					String resultS = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
					Log.d(" result", resultS);
					if (resultS != null && resultS.startsWith("\ufeff")) {
						// 遇到BOM则只保留第一个{到最后一个}之间的内容
						resultS = resultS.substring(resultS.indexOf("{"), resultS.lastIndexOf("}") + 1);
					}
					JSONObject result_obj = new JSONObject(resultS);
					String body = result_obj.getString("content");
					JSONObject content_obj = new JSONObject(body);
					// These totals and pages are stored in activity fields here and only read in
					// onPostExecute. On a failed request they keep the values from the last
					// successful one.
					totalCount1 = content_obj.getString("total0");
					totalCount2 = content_obj.getString("total1");
					totalCount3 = content_obj.getString("total2");
					totalCount4 = content_obj.getString("total3");
					totalCount5 = content_obj.getString("total4");
					String items = content_obj.getString("rows");
					pages = content_obj.getString("pages");
					JSONArray arr = new JSONArray(items);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jo = arr.getJSONObject(i);
						HashMap<String, Object> ah = new HashMap<String, Object>();
						ah.put("uid", jo.get("uid").toString());
						// The same uid value is stored under both "uid" and "juid".
						ah.put("juid", jo.get("uid").toString());
						ah.put("jobid", jo.get("jobid").toString());
						ah.put("content", jo.get("content").toString());
						ah.put("chengdu", jo.get("chengdu").toString());
						ah.put("pingjia", jo.get("pingjia").toString());
						String body1 = jo.getString("userInfo");
						JSONObject userInfo = new JSONObject(body1);
						String tg_url;
						// Avatars not starting with "http" are treated as site-relative paths and
						// prefixed with the site root.
						if (userInfo.getString("middle_avatar").startsWith("http")) {
							tg_url = userInfo.getString("middle_avatar");
						} else {
							tg_url = "http://www.media-app.example/" + userInfo.getString("middle_avatar");
						}
						ah.put("tg_url", tg_url);
						ah.put("name", userInfo.get("nickname"));
						ah.put("sign", userInfo.get("sign"));
						ah.put("sex", userInfo.get("sex"));
						ah.put("dh", userInfo.get("phoneinfo"));
						ah.put("hits", userInfo.get("hits"));
						ah.put("type", userInfo.get("user_type"));
						ah.put("renzheng", userInfo.get("renzheng"));
						ah.put("birthday", userInfo.get("birthday"));
						String job_infor = jo.getString("jobInfo");
						JSONObject jobInfo = new JSONObject(job_infor);
						// The numeric type string is parsed and used as an index into
						// TypeTg.type1; a non-numeric or out-of-range value throws and ends
						// parsing for the remaining rows.
						String tt = TypeTg.type1[Integer.parseInt(jobInfo.getString("type"))];
						ah.put("tg_type", tt);
						String start = jobInfo.getString("setWorkTime");
						String end = jobInfo.getString("work_date_end");
						// Keeps characters 5 through 9 of each time string and joins them with
						// "~". A string shorter than 10 characters throws, which also ends the
						// loop.
						ah.put("time", start.substring(5, 10) + "~" + end.substring(5, 10));
						ah.put("price_min", jobInfo.getString("price_min"));
						ah.put("work_address", jobInfo.getString("work_address"));
						ah.put("addtime", jobInfo.getString("addtime"));
						tlist.add(ah);

					}
					return tlist;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client is shut down on every path, including the early return inside the
				// try.
				client.getConnectionManager().shutdown();
			}
			return tlist;
		}

		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// Only the most recently started request is shown.
			if (this != asyn) {
				return;
			}
			// Rows are appended rather than replacing tg_list; tab clicks and refresh clear the
			// list before the request so a new filter starts fresh.
			for (int i = 0; i < result.size(); i++) {
				tg_list.add(result.get(i));
			}
			showTg(tg_list);
			tabText1.setText(totalCount1);
			tabText2.setText(totalCount4);
			tabText3.setText(totalCount3);
			tabText4.setText(totalCount2);
			bottomLabel.setText(totalCount5);
			// A response reporting one page with rows removes the footer and stops auto-fetch. Any
			// other case, including an empty result, re-enables fetching and notifies the view
			// that refresh and load-more are finished.
			if (pages.equals("1") && result.size() != 0) {
				pullDownView.removeFooter();
				pullDownView.enableAutoFetchMore(false, 0);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
			} else {
				pullDownView.enableAutoFetchMore(true, 0);
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
				pullDownView.notifyDidLoadMore(tg_list.isEmpty());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides both the list and the empty view while the request runs; showTg later hides
			// the loading view again.
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

}
