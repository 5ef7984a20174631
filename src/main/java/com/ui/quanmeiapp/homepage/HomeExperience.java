/*
 * Shows a list of entries, fetched over HTTP, for the user whose id arrives in the launching
 * intent. onStart and the static handler hd (message 0) both reset fx_list and call geneItems,
 * which builds the paged URL and runs UseAsyn. Its background step parses the JSON rows into maps,
 * and onPostExecute appends them to fx_list and passes the list to showTg. showTg then shows
 * either the list, through a fresh ExperenceAdapter, or the ql placeholder when nothing came back.
 */
package com.ui.quanmeiapp.homepage;

import ImageManager.ImageLoader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import java.util.Map;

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

public class HomeExperience extends ActivitySupport implements View.OnClickListener {

	private LinearLayout ql;

	private ExperenceAdapter adapter;

	private MyListview listview;

	private String userid;

	private ImageLoader mImageLoader;

	private Handler mHandler;

	private UseAsyn asyn;

	/**
	 * Page number sent as the p parameter; it starts at 1 and is not changed here, so every
	 * request asks for page 1.
	 */
	private int start = 1;

	private String pnum = MyIp.get_fx;
	/**
	 * Collects rows across requests and must be non-null when a UseAsyn finishes, which is why
	 * each fetch path assigns a new list before calling geneItems.
	 */
	private List<HashMap<String, Object>> fx_list = null;

	/**
	 * Static so other code can make this screen reload by sending message 0; any other message
	 * code is ignored, and returning false leaves it unhandled.
	 */
	public static Handler hd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_experience);
		ql = (LinearLayout) findViewById(R.id.ql);
		listview = (MyListview) findViewById(R.id.lv);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		userid = getIntent().getStringExtra("id");

		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(this, 100, 2);
		// 设置OnScrollListener
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is locked while the finger drags or the list flings and unlocked
				// once scrolling stops.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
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
		
		hd = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					fx_list = new ArrayList<HashMap<String,Object>>();
					geneItems();
					break;

				}
				return false;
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
		// Runs on every start, including a return to this screen, so the list is rebuilt from
		// scratch rather than repeating rows already shown.
		fx_list = new ArrayList<HashMap<String,Object>>();
		geneItems();
	}
	
	private void geneItems() {
		// With start 1 and userid "42", for example, the suffix is "&p=1&uid=42", appended to the
		// base address held in pnum.
		String num = "&p=" + start + "&uid=" + userid;

		String url = pnum + num;
		asyn = new UseAsyn();
		asyn.execute(url);
	}

	public void showTg(List<HashMap<String, Object>> result) {
		// An empty list, which is also what a failed request on a fresh list leaves, hides the
		// list and shows the ql placeholder instead.
		if (result.size() != 0) {
			ql.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// A new adapter is built on each call rather than updating the old one, so the list
			// always reflects all of fx_list.
			adapter = new ExperenceAdapter(result, HomeExperience.this,
					mImageLoader, listview, "1");
			listview.setAdapter(adapter);
			Log.d("position11111111", String.valueOf(result.size()));

		} else {
			listview.setVisibility(View.GONE);
			ql.setVisibility(View.VISIBLE);
		}

	}

	class UseAsyn extends
			AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// result is null when the request failed
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					fx_list.add(result.get(i));
				}
			}
			// showTg runs even when result is null, so a failed fetch still sets which of list and
			// placeholder is visible.
			showTg(fx_list);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the placeholder while loading; showTg decides again what to show once the task
			// ends.
			ql.setVisibility(View.GONE);
		};

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(
				String... params) {
			HttpClient hc = new DefaultHttpClient();
			HttpGet hg = new HttpGet(params[0]);
			List<HashMap<String, Object>> tlist = null;
			try {
				
				HttpParams hp = new BasicHttpParams();
				// Both the connect wait and the read wait are capped at 3000 ms; a timeout lands
				// in the catch block and yields null.
				HttpConnectionParams.setConnectionTimeout(hp, 3000);
				HttpConnectionParams.setSoTimeout(hp, 3000);
				hg.setParams(hp);
				HttpResponse hr = hc.execute(hg);

				// Any status other than 200 skips parsing and returns null.
				if (hr.getStatusLine().getStatusCode() == 200) {

					String result = EntityUtils.toString(hr.getEntity(),
							"UTF-8").trim();

					Log.d(" result", result);

					// JSONObject cannot parse text that starts with a byte order mark, so the text
					// is cut down to the span from the first opening brace to the last closing
					// brace.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}

					// The payload is nested: the outer object holds content as a JSON string, and
					// that string holds rows as another JSON string, so each level is parsed
					// again.
					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					Log.d("tgobject", object.toString());

					JSONObject jobs = new JSONObject(content);
					String rows = jobs.getString("rows");

					jobs.getString("pages");

					tlist = new ArrayList<HashMap<String, Object>>();
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object3 = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Each row keeps four fields, and the source key images is stored under
						// image. get throws if a key is missing, which ends the loop in the catch
						// block.
						map.put("id", object3.get("id"));
						map.put("content", object3.get("content"));
							map.put("addtime", object3.get("addtime"));
							map.put("image", object3.get("images"));
						tlist.add((HashMap<String, Object>) map);

					}
					
					return tlist;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			// tlist is null if the failure came before parsing started; if a later row fails, the
			// rows already added are returned.
			return tlist;
		}

	}

	@Override
	public void onClick(View arg0) {

	}



}
