/*
 * Fetches a paged user list over HTTP and shows it in a pull-down list that also fetches more on
 * its own. onCreate starts page 1 through geneItems. Each artistsTask downloads one page off the
 * UI thread and turns its rows into maps. Its onPostExecute appends them to myr_list, and gethy
 * then rebuilds the adapter over the whole list and restores the saved scroll position. The fields
 * start, pages and scroll carry state between fetches: the page number sent as &p=, the latest
 * response's "pages" value, and the first visible row.
 */
package com.ui.quanmeiapp.frienditem;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.SelectYh;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.PullDownView.OnPullDownListener;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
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

/**
 * Lists users from MyIp.tj one page at a time. Each page's rows are appended to myr_list, and
 * tapping a row opens ArtistsHome or InstitutionsHome (by the row's type) for that user's id.
 */
public class AddFriendMain extends Activity implements OnClickListener {

	private PullDownView pullDownView;
	private ScrollOverListView listview;
	private Button fh;
	private TextView ss;
	/**
	 * Page number sent as the p parameter; onLoadMore raises it by one before each fetch and
	 * onRefresh resets it to 1.
	 */
	private int start = 1;
	private SelectYh adapter;
	/**
	 * Written by doInBackground from each parsed response and read in onPostExecute to decide
	 * whether to drop the footer; it keeps its last value when a fetch fails.
	 */
	private String pages;
	private String yr_url = MyIp.tj;
	private ImageLoader mImageLoader;
	private LinearLayout ql;
	private RelativeLayout ll;
	/**
	 * Every row fetched since the last refresh, in page order; gethy hands this whole list to a
	 * new adapter each time.
	 */
	private List<HashMap<String, Object>> myr_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * First visible row saved when scrolling stops, so gethy can put the list back there after
	 * swapping in a new adapter; e.g. idle at row 23, then loading page 3 reopens at row 23 rather
	 * than row 0.
	 */
	private int scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_main);

		ql = (LinearLayout) findViewById(R.id.ql);
		ll = (RelativeLayout) findViewById(R.id.ll);
		fh = (Button) findViewById(R.id.fh);
		ss = (TextView) findViewById(R.id.ss);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);

		// The first fetch starts before mImageLoader is created; this works because the task's
		// result only reaches gethy, which reads mImageLoader, on a later UI-thread turn after
		// onCreate returns.
		geneItems();

		mImageLoader = ImageLoader.getInstance(this, 6, 2);

		// Pauses image loading while the list moves and resumes it when it rests; gethy later
		// replaces this listener with one that also records the scroll position.
		listview.setOnScrollListener(new OnScrollListener() {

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

		pullDownView.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
				// A fresh list stops the refreshed rows from being appended to the old ones. The
				// page number goes back to 1.
				myr_list = new ArrayList<HashMap<String, Object>>();
				start = 1;
				String num = "&p=" + start;
				String url = yr_url + num;
				artistsTask asyn = new artistsTask();
				asyn.execute(new String[] { url });
			}
			

			@Override
			public void onLoadMore() {
				// The page number goes up before the fetch, so the first load-more after onCreate
				// asks for &p=2.
				start = start + 1;
				geneItems();
			}
		});

		fh.setOnClickListener(this);
		ss.setOnClickListener(this);

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.ss:
			Intent intent = new Intent(AddFriendMain.this, AddFriend.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Builds the URL from the current start, e.g. start 3 gives MyIp.tj + "&p=3", and runs it on a
	 * new task because an AsyncTask instance can be executed only once.
	 */
	private void geneItems() {
		String num = "&p=" + start;
		String url = yr_url + num;
		artistsTask asyn = new artistsTask();
		asyn.execute(new String[] { url });
		
	}

	/**
	 * Swaps in a new adapter over the full list on every call rather than updating the old one; a
	 * null list hides the list view and shows the ql view instead.
	 */
	public void gethy(final List<HashMap<String, Object>> result) {

		if (result != null) {
			ql.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			adapter = new SelectYh(result, this, mImageLoader); 
			listview.setAdapter(adapter);
			// Without this the new adapter would show the top of the list after every page.
			listview.setSelection(scroll);
			listview.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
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
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// The tap position indexes result directly, with no offset. A type of "1" is an artist.
					Intent intent = new Intent(AddFriendMain.this, result.get(arg2).get("type").equals("1") ? ArtistsHome.class : InstitutionsHome.class);
					intent.putExtra("id", result.get(arg2).get("id").toString());
					startActivity(intent);

				}
			});
		} else {
			myr_list = null;
			ql.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
			pullDownView.setVisibility(View.GONE);

		}

	}

	class artistsTask extends
			AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// doInBackground never returns null here (an empty list on failure or non-200 status),
			// so on failure this loop simply adds nothing.
			for (int i = 0; i < result.size(); i++) {
				myr_list.add(result.get(i));
			}
			gethy(myr_list);
			adapter.notifyDataSetChanged();
			// When pages is "1" and rows came back, the footer is removed and no load-more
			// completion is signalled; otherwise refresh and load-more are both told they
			// finished, each passing whether the list is empty.
			if ("1".equals(pages) && result.size() != 0) {
				pullDownView.removeFooter();
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(myr_list.isEmpty());
			} else {
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(myr_list.isEmpty());
				pullDownView.notifyDidLoadMore(myr_list.isEmpty());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the ll view for the duration of the fetch; gethy hides it again.
			ll.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			List<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();
			try {
				HttpParams hp = new BasicHttpParams();
				// Both connecting and waiting for data are limited to 5000 ms; a timeout lands in
				// the catch below and yields an empty page.
				HttpConnectionParams.setConnectionTimeout(hp, 5000);
				HttpConnectionParams.setSoTimeout(hp, 5000);
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					String stresult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					// The whole body is URL-decoded before JSON parsing, so any '+' in it becomes
					// a space and %xx sequences are unescaped.
					String result = URLDecoder.decode(stresult, "utf-8").trim();
					// A leading byte order mark (U+FEFF) would make JSONObject fail, so the text
					// is cut to the span from the first '{' to the last '}'.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
					JSONObject object = new JSONObject(result);
					String rows = object.getString("rows");
					pages = object.getString("pages");
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object3 = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						HashMap<String, Object> url_map = new HashMap<String, Object>();
						map.put("id", object3.get("id"));
						map.put("name", object3.get("nickname"));
						map.put("sign", object3.get("sign"));
						map.put("sex", object3.get("sex"));
						map.put("hits", object3.get("hits"));
						// type carries the server's user_type, which onItemClick compares with
						// "1".
						map.put("type", object3.get("user_type"));
						map.put("renzheng", object3.get("renzheng"));
						map.put("birthday", object3.get("birthday"));
						String imUrl = "";
						// Avatars not starting with "http" are relative paths and get the media
						// host prefixed.
						if (object3.getString("middle_avatar").startsWith("http")) {
							imUrl = object3.getString("middle_avatar");
						} else {
							imUrl = "http://www.media-host.example/"
									+ object3.getString("middle_avatar");
						}
						map.put("image", imUrl);
						url_map.put("image", imUrl);

						mlist.add(map);

					}
					return mlist;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				// Runs on every path, including after the return above, so the client is always
				// shut down.
				httpClient.getConnectionManager().shutdown();
			}
			// Reached on non-200 status or any exception; mlist then holds whatever rows were
			// parsed before the failure, often none.
			return mlist;
		}

	}

}
