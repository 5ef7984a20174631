/*
 * Shows a paged, filterable list of artists fetched as JSON over HTTP, with pull-to-refresh and
 * automatic loading of further pages. Each fetch goes through geneItems or onRefresh, which build
 * a query from the page counter start and the filter codes t_num and s_num, and then run an
 * artistsTask. The task parses the rows in the background, and its result step appends them to
 * myr_list and redraws the list through gethy. A full-screen filter dialog, built on first use and
 * reused afterwards, changes the filter codes and restarts from page one. Scrolling locks the
 * shared image loader and the idle state unlocks it.
 */
package com.ui.quanmeiapp;

import ImageManager.ImageLoader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.SelectYh;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.homepage.ArtistsHome;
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

public class ArtistsItemActivity extends ActivitySupport implements OnClickListener{
	public static String[] first_ch = { "全部", "女", "男"};
	public static String[] type1 = { "全部","平面模特", "会展礼仪", "演员", "走秀模特", "内衣模特", "车展模特", "其他"};
	public static String[] mr = { "默认排序", "人气从高到低", "人气从低到高"};
	/**
	 * 1-based page number sent as the p parameter. onRefresh and the dialog's confirm reset it to
	 * 1, onLoadMore adds one, and a failed load while rows are shown subtracts it back.
	 */
	private int start = 1;
	private Button backButton;
	private PopupWindow popupWindow;
	private View view;
	private Dialog dialog;
	private TextView filterButton,maleTab,femaleTab,defaultSortTab,lowToHighSortTab,highToLowSortTab;
	private ImageView mapButton;
	private String yr_url = MyIp.hot_yr;
	private ArrayAdapter<String> padapter;
	private Handler mHandler;
	/**
	 * Rows from every page loaded since the last reset, in arrival order. A new list object is
	 * made on refresh or filter confirm, and the adapter is rebuilt from it after each page.
	 */
	private List<HashMap<String, Object>> myr_list;
	private PullDownView pullDownView;
	private ScrollOverListView listview;
	private artistsTask asyn;
	private RelativeLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ImageLoader mImageLoader;
	/**
	 * First visible row, saved when scrolling stops. gethy restores it after replacing the
	 * adapter, so appending a page does not jump back to the top.
	 */
	private int scroll;
	private static int refreshCnt = 0;
	private SelectYh adapter;
	private int imagecount = 12;
	/**
	 * Value of the response's pages field. The background step of the latest task writes it, and
	 * onPostExecute reads it to choose how the footer is updated.
	 */
	private String pages = "1";
	/**
	 * Filter codes sent as sex and sort. They start at 0 and keep the last tab tapped in the
	 * dialog, even when it is closed with the cancel button.
	 */
	private int t_num = 0,s_num = 0;
	private int p_num = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artists_itemview);
		myr_list = new ArrayList<HashMap<String, Object>>();
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		loadingLayout = (RelativeLayout)findViewById(R.id.ll);
		backButton = (Button)findViewById(R.id.fh);
		
		filterButton = (TextView)findViewById(R.id.sx_bt);
		mapButton = (ImageView)findViewById(R.id.qh);
		
		pullDownView = (PullDownView)findViewById(R.id.lv);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setSelector(new ColorDrawable(Color.parseColor("#e0e0e0")));
		listview.setFadingEdgeLength(0);
		// The first page is requested before the image loader is created. onPostExecute runs on
		// the main thread only after onCreate has returned, so the loader exists by the time gethy
		// uses it.
		geneItems();
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(this, 6, 2);
		listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and flinging both lock the loader; only the idle state unlocks
				// it.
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

				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		pullDownView.setOnPullDownListener(new OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				// A new list is built so the fetched page replaces the rows shown instead of
				// extending them.
				myr_list = new ArrayList<HashMap<String, Object>>();
				// Refresh clears the list and starts again from page 1.
				start = 1;
				String se = "&p="+start+"&sex="+t_num+"&sort="+s_num;
				String str1 = yr_url+se;
				artistsTask asyn = new artistsTask();
				asyn.execute(str1);
			}
			
			@Override
			public void onLoadMore() {
				// After pages 1 and 2, a load-more requests p=3. If that request fails,
				// onPostExecute sets start back to 2.
				start = start+1;
				geneItems();
			}
		});
		backButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
    }
	@Override
	public void onResume() {
		super.onResume();
		validateInternet();
		MobclickAgent.onResume(this);
	}

	@Override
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
		case R.id.sx_bt:
			// The dialog is built once and later taps reuse it, so the highlighted tabs and the
			// filter codes stay as they were left.
			if(dialog == null)
				popupwindow();
			else{
				dialog.show();
			}
			break;
		case R.id.qh:
			// Switches to the map screen and finishes this activity, so it is not left on the back
			// stack.
			Intent in = new Intent(ArtistsItemActivity.this,ArtistsMapActivity.class);
			startActivity(in);
			finish();
			break;
		default:
			break;
		}
	}
	public void popupwindow(){
		view = ArtistsItemActivity.this.getLayoutInflater().inflate(R.layout.choose_rm_type, null);
		dialog = new Dialog(ArtistsItemActivity.this,R.style.Dialog_Fullscreen);
		Window window = dialog.getWindow();
		//设置弹出框没有标题
		window.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置位置
		window.setGravity(Gravity.TOP);
		lp.x = 0; // 新位置X坐标
		// Offsets and size scale with Infor.height. For a height of 1200, the dialog sits 48
		// pixels from the top and is 400 pixels high.
		lp.y = Infor.height/25; // 新位置Y坐标
		// 高度
		lp.height = Infor.height/3; // 高度
		
		// 将属性设置给窗体
		window.setAttributes(lp);
		dialog.show();
		TextView chbt = (TextView)view.findViewById(R.id.ch_bt);
		chbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView wcbt = (TextView)view.findViewById(R.id.wc_bt);
		wcbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm restarts at page 1 with an empty list and the current filter codes.
				myr_list = new ArrayList<HashMap<String, Object>>();
				start = 1;
				geneItems();
				dialog.dismiss();
			}
		});
		maleTab = (TextView) view.findViewById(R.id.by);
		femaleTab = (TextView) view.findViewById(R.id.gr);
		maleTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tab stores its code and recolours itself red and the other tab black. The
				// code takes effect on the next request that is built.
				t_num = 2;
				seleTexts(maleTab,femaleTab);
			}
		});
		femaleTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t_num = 1;
				seleTexts(femaleTab,maleTab);
			}
		});
		defaultSortTab = (TextView) view.findViewById(R.id.mr);
		lowToHighSortTab = (TextView) view.findViewById(R.id.dg);
		highToLowSortTab = (TextView) view.findViewById(R.id.gd);
		defaultSortTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sort codes are 0, 2 and 3 as set below. The tapped tab is passed first to
				// seleTextt so that it is the one shown in red.
				s_num = 0;
				seleTextt(defaultSortTab,lowToHighSortTab,highToLowSortTab);
			}
		});
		highToLowSortTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				s_num = 3;
				seleTextt(highToLowSortTab,defaultSortTab,lowToHighSortTab);
			}
		});
		lowToHighSortTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				s_num = 2;
				seleTextt(lowToHighSortTab,highToLowSortTab,defaultSortTab);
			}
		});
		
	}
	/**
	 * Builds the query by appending to yr_url. With start 2, t_num 1 and s_num 3, the suffix is
	 * &p=2&sex=1&sort=3.
	 */
	private void geneItems() {
		String se = "&p="+start+"&sex="+t_num+"&sort="+s_num;
		String str1 = yr_url+se;
		artistsTask asyn = new artistsTask();
		asyn.execute(str1);
	}
	/**
	 * Rebuilds the adapter over the whole accumulated list each time a page arrives, then restores
	 * the saved scroll position.
	 */
	public void gethy(final List<HashMap<String, Object>> result){
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		pullDownView.setVisibility(View.VISIBLE);
		adapter = new SelectYh(result, this, mImageLoader);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setSelection(scroll);
		
		// This replaces the listener set in onCreate; it still locks and unlocks the image loader
		// and keeps the first visible position at idle.
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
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
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent in = new Intent(ArtistsItemActivity.this,ArtistsHome.class);
				// arg2 is the tapped position, used directly as an index into the list passed in;
				// its id is handed to the artist home screen.
				in.putExtra("id",result.get(arg2).get("id").toString());
				startActivity(in);
			}
		});
	}
	/**
	 * Runs one page request. doInBackground fetches and parses on a worker thread and returns null
	 * on any failure; onPostExecute merges the page into myr_list on the main thread.
	 */
	class artistsTask extends AsyncTask<String, Integer, List<HashMap<String, Object>>>{
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// null means the request failed. With rows already shown, the page counter is rolled
			// back so the next load-more retries the same page; otherwise the failure falls
			// through as an empty page.
			if(result == null){
				if(myr_list.size()!=0){
					start = start-1;
					loadingLayout.setVisibility(View.GONE);
					pullDownView.notifyDidLoadMore(false);
					return;
				}
				result = new ArrayList<HashMap<String, Object>>();
			}
			if(result.size()!=0){
				for(int i=0;i<result.size();i++){
		    		myr_list.add(result.get(i));
		    	}
		    	gethy(myr_list);
		    	// When pages is "1" the footer is removed. Otherwise the load-more state is also
		    	// reported as finished.
		    	if(pages.equals("1")){
		    		pullDownView.removeFooter();
		    		pullDownView.notifyDidDataLoad(false);
		    		pullDownView.notifyDidRefresh(myr_list.isEmpty());
		    	}else{
		    		pullDownView.notifyDidDataLoad(false);
		    		pullDownView.notifyDidRefresh(myr_list.isEmpty());
		    		pullDownView.notifyDidLoadMore(myr_list.isEmpty());
		    	}
			}else if(myr_list.size()!=0){
				// An empty page after the last one keeps the rows shown; there is no more to load.
				loadingLayout.setVisibility(View.GONE);
				pullDownView.notifyDidDataLoad(true);
			}else{
				// Nothing at all (or a failed request before any rows are shown) shows the empty
				// layout instead of the list.
				emptyLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				pullDownView.setVisibility(View.GONE);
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
			List<HashMap<String, Object>> mlist = new ArrayList<HashMap<String,Object>>();
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpParams params_de = new BasicHttpParams();
				// Connecting and reading each time out after 5000 ms; a timeout throws and leads
				// to the null result.
				HttpConnectionParams.setConnectionTimeout(params_de, 5000);  
				HttpConnectionParams.setSoTimeout(params_de, 5000);
				httpGet.setParams(params_de);
				HttpResponse response = httpClient.execute(httpGet);
				int reponseCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 skips parsing and returns null.
				if (reponseCode == 200) {
					String responseJson = EntityUtils.toString(response.getEntity(),"UTF-8");
					// The whole body is URL-decoded before parsing, so percent sequences become
					// characters and plus signs become spaces.
					String decode = URLDecoder.decode(responseJson,"utf-8").trim();
					if(decode != null){
						// 去掉BOM头，只保留JSON部分
						if(decode.startsWith("\uFEFF")){
							// trim does not remove a leading byte-order mark, so the text is cut
							// from the first { to the last } to leave only the JSON object.
							decode = decode.substring(decode.indexOf("{"),decode.lastIndexOf("}")+1);
						}
					}
					JSONObject object = new JSONObject(decode);
					// rows holds the artist array as a string, and pages is kept for
					// onPostExecute. A missing key throws, and the task returns null.
					String result = object.getString("rows");
					pages = object.getString("pages");
					JSONArray array = new JSONArray(result);
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						HashMap<String, Object> art = new HashMap<String,Object>();
						HashMap<String, Object> imagemap = new HashMap<String,Object>();
						art.put("id",obj.get("id"));
						art.put("name",obj.get("nickname"));
						art.put("sign",obj.get("sign"));
						art.put("sex",obj.get("sex"));
						art.put("hits",obj.get("hits"));
						art.put("type",obj.get("user_type"));
						art.put("renzheng",obj.get("renzheng"));
						art.put("birthday",obj.get("birthday"));
						String image;
						// Avatar values starting with "http" are used as given; any other value is
						// treated as a path under the site root.
						if(obj.getString("middle_avatar").startsWith("http"))
							image = obj.getString("middle_avatar");
						else
							image = "http://www.artists-site.example/" + obj.getString("middle_avatar");
						art.put("image",image);
						imagemap.put("image", image);
						mlist.add(art);
					}
					// An empty rows array returns an empty list, which onPostExecute handles
					// differently from null.
					return mlist;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client is shut down on every path, including after the early return.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
	
	/**
	 * Colours the first view red and the other two black; seleTexts does the same for two views.
	 */
	private void seleTextt(TextView t1,TextView t2,TextView t3){
		t1.setTextColor(getResources().getColor(R.drawable.red));
		t2.setTextColor(getResources().getColor(R.drawable.black));
		t3.setTextColor(getResources().getColor(R.drawable.black));
	}
	private void seleTexts(TextView t1,TextView t2){
		t1.setTextColor(getResources().getColor(R.drawable.red));
		t2.setTextColor(getResources().getColor(R.drawable.black));
	}
}
