/*
 * Shows a paged, pull-to-refresh list of accounts fetched as JSON over HTTP, with a filter dialog
 * that sets the sex and sort query parameters. Each fetch goes through geneItems or onRefresh,
 * which build the URL from start, t_num and s_num and run an InstitutionsTask. Its background step
 * parses the rows into maps, and onPostExecute appends them to min_list and calls gethy to rebuild
 * the adapter and restore the scroll position. Image loading is paused while the list scrolls and
 * resumed when it settles, and tapping a row opens InstitutionsHome with that row's id.
 */
package com.ui.quanmeiapp;

import ImageManager.ImageLoader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.SelectYh;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class InstitutionsActivity extends ActivitySupport implements View.OnClickListener{
	private static int refreshCnt = 0;
	private RelativeLayout ll;
	private Button fh;
	private TextView sx;
	public static String type[]={"全部","经纪","机构"};
	public static String mr[]={"默认排序","人气从高到低","人气从低到高"};
	/**
	 * Page number sent as p, starting at 1. It goes back to 1 whenever the list is rebuilt from
	 * scratch and is bumped by onLoadMore.
	 */
	private int start=1;
	private Dialog dialog;
	private LinearLayout ql;
	/**
	 * The pages value from the last parsed response. It is written in doInBackground and read in
	 * onPostExecute to decide whether the load-more footer is dropped.
	 */
	private String pages;
	private String in_url=MyIp.insti;
	private InstitutionsTask asyn;
	private SelectYh adapter;
	private ScrollOverListView listview;
	/**
	 * First visible position, saved when scrolling stops. gethy restores it after each adapter
	 * swap, so appending a page does not jump the list back to the top.
	 */
	private int scroll;
	private PullDownView pullDownView;
	private View view;
	private TextView by,gr,mrp,dg,gd;
	/**
	 * t_num and s_num are the filter values sent as sex and sort. They change only through the
	 * dialog's option clicks and take effect on the next fetch.
	 */
	private int t_num=0;
	private int s_num=0;
	private ArrayAdapter<String> padapter;
	private Handler mHandler;
	private ImageLoader mImageLoader;
	/**
	 * Collects every page loaded since the last reset. Refresh and dialog confirm replace it with
	 * a new list, so rows fetched under different filters are not mixed.
	 */
	private List<HashMap<String, Object>> min_list = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.institutions_view);
		ll = (RelativeLayout) findViewById(R.id.ll);
		fh = (Button) findViewById(R.id.fh);
		sx=(TextView)findViewById(R.id.sx_bt);
		ql=(LinearLayout)findViewById(R.id.ql);
		pullDownView=(PullDownView)findViewById(R.id.lvt);
		pullDownView.enableAutoFetchMore(true,0);
		listview=pullDownView.getListView();	
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
		// Loads page 1 with the default filters, sex 0 and sort 0, as soon as the view is set up.
		geneItems();
		fh.setOnClickListener(this);
		sx.setOnClickListener(this);	
		
		//实例化handler
		mHandler = new Handler();
	
		listview.setSelector(new ColorDrawable(0));

		// The same loader is handed to the adapter in gethy, so the scroll listeners can lock and
		// unlock the loader the rows use.
		mImageLoader = ImageLoader.getInstance(InstitutionsActivity.this, 6, 2);
		listview.setSelector(new ColorDrawable(0));
		// This is the initial listener only. gethy replaces it on the first successful load with
		// one that also records the scroll position.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// Flinging and touch scrolling both lock the image loader, and only the idle state
				// unlocks it, so images are not fetched while the list is moving.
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
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh(){
					// Refresh discards the collected rows and asks for page 1 again. The URL it
					// builds is the same one geneItems would build after start is reset.
					min_list = new ArrayList<HashMap<String, Object>>();
					start=1;
					String num="&p="+1+"&sex="+t_num+"&sort="+s_num;
					String inp=in_url+num;
					asyn=new InstitutionsTask();
					asyn.execute(new String[]{inp});
			}

			@Override
			public void onLoadMore() {
				// The next page's rows are appended in onPostExecute. If the server returns none,
				// start still stays advanced.
				start=start+1;
				geneItems();
			}
		});
	}
	
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fh:
			finish();
			break;
		case R.id.sx_bt:
			// The dialog is built on the first tap and reused afterwards, so the options chosen
			// earlier keep their red highlight.
			if(dialog==null){
				popupwindow();
			}else{
				dialog.show();
			}
			break;
		}
	}
	

	

	  @Override
	  public void onResume(){
	    super.onResume();
	    validateInternet();
	    MobclickAgent.onResume(InstitutionsActivity.this);

	  }
	  @Override
	  public void onPause(){
	    super.onPause();
	    MobclickAgent.onPause(InstitutionsActivity.this);
	  }
	
	/**
	 * Builds the filter dialog at the top of the screen, offset down by a 25th of Infor.height and
	 * a third of it tall. For a height of 1920 that gives y 76 and height 640. Option clicks only
	 * record t_num or s_num and recolor the choices; nothing is fetched until the confirm button
	 * is pressed.
	 */
	public void popupwindow(){
		view=getLayoutInflater().inflate(R.layout.choose_rm_type,null);
		dialog = new Dialog(InstitutionsActivity.this,R.style.Dialog_Fullscreen);
		Window win = dialog.getWindow();
		// Window features must be requested before setContentView, which is why the title is
		// removed first.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp=win.getAttributes();
		win.setGravity(Gravity.TOP);
		lp.x=0;
		lp.y=Infor.height/25; 
		lp.height=Infor.height/3;
		win.setAttributes(lp);
		dialog.show();
		TextView tv=(TextView)view.findViewById(R.id.ch_bt);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView com=(TextView)view.findViewById(R.id.wc_bt);
		com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// Confirming restarts from page 1 with the chosen filters and throws away rows
				// collected under the old ones.
				min_list = new ArrayList<HashMap<String, Object>>();
				start=1;
				geneItems();
				dialog.dismiss();
			}
		});
		by=(TextView)view.findViewById(R.id.by);
		gr=(TextView)view.findViewById(R.id.gr);
		
		by.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// by sets sex 2 and gr below sets sex 1. The clicked option turns red and the
				// other turns black.
				t_num=2;
				seleTexts(by,gr);
			}
		});
		gr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t_num=1;
				seleTexts(gr,by);			
			}
		});
		
		mrp=(TextView)view.findViewById(R.id.mr);
		dg=(TextView)view.findViewById(R.id.dg);
		gd=(TextView)view.findViewById(R.id.gd);
		mrp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sort codes are mrp 0, dg 2 and gd 3.
				s_num=0;
				seleTextt(mrp,dg,gd);
			}
		});
		gd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				s_num=3;
				seleTextt(gd,mrp,dg);				
			}
		});
		dg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				s_num=2;
				seleTextt(dg,gd,mrp);
			}
		});
	
	}
	/**
	 * Builds the request for the current page and filters. For example, start 2, t_num 1 and s_num
	 * 3 append &p=2&sex=1&sort=3 to in_url. Each call creates its own task because an AsyncTask
	 * can run only once.
	 */
	private void geneItems() {
		String num="&p="+start+"&sex="+t_num+"&sort="+s_num;
		String inp=in_url+num;
		asyn=new InstitutionsTask();
		asyn.execute(new String[]{inp});
	}

	/**
	 * Builds a new adapter over the whole accumulated list instead of appending to the old one,
	 * then jumps back to the saved position. It also hides ll and ql and shows the list.
	 */
	public  void gethy(final List<HashMap<String, Object>> result){
		ll.setVisibility(View.GONE);
		ql.setVisibility(View.GONE);
		pullDownView.setVisibility(View.VISIBLE);
		adapter=new SelectYh(result,InstitutionsActivity.this,mImageLoader);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setSelection(scroll);
		// Replaces the listener set in onCreate and also stores the first visible row whenever
		// scrolling stops.
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){
		      	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		       		if(scrollState == SCROLL_STATE_IDLE){
		      			scroll= listview.getFirstVisiblePosition();
		      			mImageLoader.unlock();
		      		}else{
		      			mImageLoader.lock();
		      		}
		      	}	      	
		      	public void onScroll(AbsListView listView,int firstVisibleItem,int visibleItemCount,int totalItemCount){
		       
		      	}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long rowId) {
				Intent intent = new Intent(InstitutionsActivity.this, InstitutionsHome.class);
				intent.putExtra("id", result.get(position).get("id").toString());
				startActivity(intent);	
				
			}
			});
	}
	
	/**
	 * Fetches one page off the main thread and then merges it into the screen state on the main
	 * thread.
	 */
	class InstitutionsTask extends AsyncTask<String, Integer, List<HashMap<String, Object>>>{
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// When the page has rows, they are appended to min_list and the whole list is shown
			// again through gethy.
			if(result.size()!=0){
				for(int i=0;i<result.size();i++){
					min_list.add(result.get(i));
				}
				gethy(min_list);
				// A single-page result has nothing further to fetch, so the load-more footer is
				// removed. Otherwise the view is also told that the load-more has finished.
				if(pages.equals("1")){
					pullDownView.removeFooter();
					pullDownView.notifyDidDataLoad(false);
					pullDownView.notifyDidRefresh(min_list.isEmpty());
				}else{
					pullDownView.notifyDidDataLoad(false);
					pullDownView.notifyDidRefresh(min_list.isEmpty());
					pullDownView.notifyDidLoadMore(min_list.isEmpty());
				}
			}else if(min_list.size()!=0){
				// an empty page after the last one keeps the rows shown; there is no more to load
				ll.setVisibility(View.GONE);
				pullDownView.notifyDidDataLoad(true);
			}else{
				// Reached when nothing has been collected at all, including after a request that
				// failed before any row was parsed. In that case the empty view ql replaces the
				// list.
				ll.setVisibility(View.GONE); 
				ql.setVisibility(View.VISIBLE); 
				pullDownView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// ll stays visible until onPostExecute hides it in one of its branches.
			ll.setVisibility(View.VISIBLE); 
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		
		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			// Any failure, including a non-200 status, returns the rows parsed so far, often none,
			// instead of throwing. The client is shut down in every case.
			HttpClient hclient = new DefaultHttpClient();
			HttpGet hget = new HttpGet(params[0]);
			HttpResponse hResponse = null;

			List<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();

			try {
				HttpParams hp = new BasicHttpParams();
				// Allows 5000 ms for connecting and another 5000 ms for each wait on incoming
				// data.
				HttpConnectionParams.setConnectionTimeout(hp, 5000);
				HttpConnectionParams.setSoTimeout(hp, 5000);
				hget.setParams(hp);
				hResponse = hclient.execute(hget);
				int status = hResponse.getStatusLine().getStatusCode();
				if (status == 200) {
					HttpEntity hEntity = hResponse.getEntity();
					String hString = EntityUtils.toString(hEntity, "UTF-8");
					// The whole body is URL-decoded after it is read. A literal plus becomes a
					// space, and a malformed percent sequence throws, which leads to the
					// empty-list path.
					hString = URLDecoder.decode(hString, "utf-8");
					hString = hString.trim();
					Log.d(" InstitutionsActivity", hString);
					if (hString != null) {
						// strip the byte order mark and anything outside the JSON object
						if (hString.startsWith("\ufeff")) {
							hString = hString.substring(hString.indexOf("{"), hString.lastIndexOf("}") + 1);
						}
					}
					
					
					
					// rows is read as a string and then parsed again as an array, which works
					// whether the server sends an array or a string holding one. If rows or pages
					// is missing, parsing throws.
					JSONObject object = new JSONObject(hString);
					String hlist = object.getString("rows");
					pages = object.getString("pages");
					Log.d("inobject", object.toString());
					JSONArray jalarm = new JSONArray(hlist);
					for (int i = 0; i < jalarm.length(); i++) {
						JSONObject pObject = jalarm.getJSONObject(i);
						HashMap<String, Object> rmap = new HashMap<String, Object>();
						// Server fields map onto the row keys: nickname becomes name, FbNum
						// becomes hits and user_type becomes type. A missing field throws and
						// stops the loop, keeping only the earlier rows.
						rmap.put("id", pObject.get("id"));
						rmap.put("name", pObject.get("nickname"));
						
						rmap.put("sign",pObject.get("sign"));
						rmap.put("sex", pObject.get("sex"));
						rmap.put("hits", pObject.get("FbNum"));
						rmap.put("type", pObject.get("user_type"));
						rmap.put("renzheng", pObject.get("renzheng"));
						rmap.put("birthday", pObject.get("birthday"));

						String imgstr = pObject.getString("middle_avatar");
						// Tests the first four characters for an absolute URL, and values shorter
						// than four are compared whole. An avatar of avatar/1.jpg gives avat, so
						// it gets the site root prepended.
						String img = imgstr.length() >= 4 ? imgstr.substring(0, 4) : imgstr;
						String img_path = "";
						// relative avatar paths are resolved against the site root
						if (img.equals("http")) {
							img_path = pObject.getString("middle_avatar");
						} else {
							img_path = "http://www.app-host.example/"
									+ pObject.getString("middle_avatar");
						}
						rmap.put("image", img_path);

						mlist.add(rmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				hclient.getConnectionManager().shutdown();
			}
			return mlist;
		}
		
	}
	
	/**
	 * Colors t1 red as the chosen option and the other two black. The color values are read from
	 * R.drawable ids through getColor.
	 */
	private void seleTextt(TextView t1,TextView t2,TextView t3){
		t1.setTextColor(getResources().getColor(R.drawable.red));
		t2.setTextColor(getResources().getColor(R.drawable.black));
		t3.setTextColor(getResources().getColor(R.drawable.black));
	}
	/**
	 * Two-option version of seleTextt, used for the sex choice.
	 */
	private void seleTexts(TextView t1,TextView t2){
		t1.setTextColor(getResources().getColor(R.drawable.red));
		t2.setTextColor(getResources().getColor(R.drawable.black));

	}
}
