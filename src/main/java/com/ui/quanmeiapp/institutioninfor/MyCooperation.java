/*
 * Lists users page by page in a pull-down list. Each artistsTask fetches one page from MyIp.gw for
 * the logged-in user, parses the rows into maps and appends them to myr_list. It then hands the
 * whole list to gethy, which rebuilds the adapter and restores the saved scroll position. start is
 * the page number: pull-down resets it to 1 and clears the list, load-more increments it, and
 * pages from each response decides whether the load-more footer is removed.
 */
package com.ui.quanmeiapp.institutioninfor;

import ImageManager.ImageLoader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adapter.GwAdapter;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.search.SearchPage;
import com.ui.quanmeiapp.view.PullDownView;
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

//机构合作
public class MyCooperation extends ActivitySupport implements View.OnClickListener{

	private PullDownView pullDownView;

	private ScrollOverListView listview;
	private GwAdapter adapter;
	private ArrayAdapter<String> padapter;
	/**
	 * start is sent as the p parameter and begins at 1. scrollPosition is the first visible row
	 * saved when scrolling stops, and it is reapplied after each adapter rebuild.
	 */
	private  int start=1,scrollPosition;
	private  Handler mHandler;
	private  String pages="1";
	/**
	 * Accumulates every loaded page; refresh clears it, and each task appends its rows before
	 * display.
	 */
	private   List<HashMap<String,Object>> myr_list=new ArrayList<HashMap<String,Object>>();
	private Dialog dialog;
	private static int refreshCnt = 0;
	private ImageLoader mImageLoader;
	private  String listUrl =MyIp.gw;
	private LinearLayout emptyLayout;
	private LinearLayout searchBar;
	private RelativeLayout loadingLayout;
	private artistsTask asyn;
	private View view;
	private Button  backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cp);

		emptyLayout=(LinearLayout) findViewById(R.id.ql);

		searchBar=(LinearLayout)findViewById(R.id.ss);

		loadingLayout = (RelativeLayout) findViewById(R.id.ll);
		backButton =(Button) findViewById(R.id.fh);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		// Auto-fetch starts on so that reaching the end of the list calls onLoadMore; it is turned
		// off once a response reports a single page.
		pullDownView.enableAutoFetchMore(true, 0);

		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);

		// The first page is requested before mImageLoader is assigned below. The task's result
		// reaches gethy only later on the main thread, after onCreate has returned.
		this.geneItems();

		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(this,6, 2);
		// 监听滚动状态
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// The loader is locked during a touch scroll or fling and unlocked when the
					// list comes to rest.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						mImageLoader.unlock();
						break;

					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						mImageLoader.lock();
						break;

					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						mImageLoader.lock();
						break;
				}
			}
		});
		// 下拉和加载更多
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// Refresh clears the accumulated rows and restarts at page 1, so the reloaded page
				// replaces what was shown instead of adding to it.
				myr_list.clear();
				start=1;
				String uid="&p=1"+"&uid="+LoginTask.uid;
				String url=listUrl+uid;
				artistsTask asyn =new artistsTask();
				asyn.execute(new String[]{url});
			}

			@Override
			public void onLoadMore() {
				// start is incremented before geneItems builds the URL, so the first load-more
				// after page 1 requests p=2.
				start++;
				geneItems();
			}

		});
		backButton.setOnClickListener(this);
		searchBar.setOnClickListener(this);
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
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
			case R.id.ss:
				intent=new Intent(MyCooperation.this,SearchPage.class);
				startActivity(intent);
				break;

		}
	}
	private void geneItems() {
		// For example, with start 3 and uid 42 the suffix is "&p=3&uid=42", appended to listUrl.
		String uid="&p="+start+"&uid="+LoginTask.uid;

		String url=listUrl+uid;

		artistsTask asyn =new artistsTask();

		asyn.execute(new String[]{url});

	}
	public void gethy(final List<HashMap<String, Object>> result){

		// The empty layout shows only when no page has produced rows; otherwise a fresh GwAdapter
		// is built over all accumulated rows.
		if (result.size()!=0){
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);

			adapter = new GwAdapter(result, MyCooperation.this, mImageLoader);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// A new adapter starts at the top, so the saved position is reapplied to keep the list
			// where the user left it.
			listview.setSelection(scrollPosition);
			// This replaces the listener set in onCreate. Scrolling records the position and still
			// locks and unlocks the image loader.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						scrollPosition = listview.getFirstVisiblePosition();
						mImageLoader.unlock();
					} else {
						mImageLoader.lock();
					}
				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
										long arg3) {
					Intent intent=new Intent(MyCooperation.this,ArtistsHome.class);
					// result is myr_list itself, so the clicked position indexes the same rows the
					// adapter was built from.
					intent.putExtra("id", result.get(arg2).get("id").toString());
					startActivity(intent);
				}
			});
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.GONE);
		}

	}
	class artistsTask extends AsyncTask<String, Integer, List<HashMap<String,Object>>>{


		@Override
		protected void onPostExecute(
				List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// A null result means the request or parsing threw. The list keeps its rows, and the
			// pull-down view is told that refresh and load-more have ended.
			if (result == null) {
				loadingLayout.setVisibility(View.GONE);
				pullDownView.notifyDidRefresh(myr_list.isEmpty());
				pullDownView.notifyDidLoadMore(myr_list.isEmpty());
				return;
			}
			for (int i = 0; i < result.size(); i++)
				myr_list.add(result.get(i));
			gethy(myr_list);

			// When pages is "1" and rows arrived, there is nothing more to fetch, so the footer is
			// removed and auto-fetch is turned off. Every other case only reports the load and
			// refresh as done. pages was written by doInBackground before this runs.
			if(pages.equals("1")&&result.size()!=0)
			{
				pullDownView.removeFooter();
				pullDownView.enableAutoFetchMore(false, 0);
				pullDownView.notifyDidRefresh(myr_list.isEmpty());
			}
			else
			{
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(myr_list.isEmpty());
				pullDownView.notifyDidLoadMore(myr_list.isEmpty());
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

		@SuppressWarnings("unchecked")
		@Override
		protected List<HashMap<String, Object>> doInBackground(
				String...params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			List<HashMap<String,Object>> mlist=new ArrayList<HashMap<String, Object>>();
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Connecting and reading each time out after 5000 ms; a timeout throws, and the
				// task returns null.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				get.setParams(httpParameters);
				HttpResponse httpResponse = client.execute(get);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// A status other than 200 skips parsing and returns an empty list, which adds
				// nothing to myr_list.
				if(statusCode==200){
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					// The whole body is URL-decoded before JSON parsing, so a plus sign becomes a
					// space, and a percent sign not followed by two hex digits makes decode throw.
					String ss = URLDecoder.decode(result,"utf-8").trim();
					Log.d("gwww", ss);
					// When the text starts with a byte order mark, everything outside the first
					// "{" and the last "}" is dropped, so JSONObject receives a bare object.
					if (ss != null && ss.startsWith("\ufeff")){
						ss = ss.substring(ss.indexOf("{"),ss.lastIndexOf("}")+1);
					}

					// content, and each row's userInfo, are read with getString and parsed again.
					// This works whether they arrive as nested objects or as JSON text, and a
					// missing key throws and fails the whole page.
					JSONObject obj =new JSONObject(ss);

					String con=obj.getString("content");

					JSONObject obj1 =new JSONObject(con);
					pages=obj1.getString("pages");

					String rows=obj1.getString("rows");

					JSONArray array =new JSONArray(rows);

					for (int j =0;j<array.length();j++){

						JSONObject obj2 =array.getJSONObject(j);

						String object=obj2.getString("userInfo");

						JSONObject obj3 =new JSONObject(object);
						HashMap<String,Object>  map=new HashMap<String, Object>();
						HashMap<String,Object> url_map =new HashMap<String, Object>();
						// get throws for any missing field, so one incomplete user row makes the
						// task return null.
						map.put("id", obj3.get("id"));
						map.put("name",obj3.get("nickname"));
						map.put("sign", obj3.get("sign"));
						map.put("sex", obj3.get("sex"));
						map.put("dh",obj3.get("phone"));
						map.put("hits",obj3.get("hits"));
						map.put("type",obj3.get("user_type"));
						map.put("renzheng",obj3.get("renzheng"));
						map.put("birthday",obj3.get("birthday"));
						String imUrl ;
						// An avatar path starting with "http" is used as is, and any other path
						// gets the media host prefix.
						if(obj3.getString("middle_avatar").startsWith("http")){
							imUrl=obj3.getString("middle_avatar");
						}else{
							imUrl="http://www.media-host.example/"+obj3.getString("middle_avatar");
						}
						map.put("image",imUrl);
						url_map.put("image",imUrl);
						mlist.add(map);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The connection manager is shut down on every path, including the null return
				// from the catch.
				client.getConnectionManager().shutdown();
			}
			return mlist;
		}

	}
}
