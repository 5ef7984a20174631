/*
 * Shows a paged, pull-to-refresh list of entries for the logged-in user, fetched from MyIp.gzz_tg
 * with "&p=<page>&uid=<uid>" appended. geneItems builds the URL from the current page, and UseAsyn
 * downloads and parses one page into maps. onPostExecute appends each page to tg_list and calls
 * showTg, which rebuilds the adapter over the whole list and restores the last scroll position.
 * Refresh empties the list and restarts at page 1, and load-more advances the page. Image loading
 * is paused while the list scrolls and resumed when it stops.
 */
package com.ui.quanmeiapp.artistsinfor;

import ImageManager.ImageLoader;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.adapter.TgAdapter;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TgtypeActivity;
import com.ui.quanmeiapp.asmack.ActivitySupport;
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

public class MyGzTg extends ActivitySupport{

	private  TgAdapter adapter;

	private ScrollOverListView listview;
	private ProgressBar pbar;
	private Handler mHandler;
	private PullDownView pullDownView;
	/**
	 * One-based page number for the next request.
	 */
	private int start = 1;
	/**
	 * First visible row, saved when scrolling stops and restored after every adapter rebuild so
	 * appended pages do not jump to the top.
	 */
	private int scroll;
	/**
	 * "pages" string from the last parsed reply; it is written on the background thread and read
	 * in onPostExecute.
	 */
	private String pages;
	private String pnum = MyIp.gzz_tg;
	/**
	 * Rows accumulated across pages; every UseAsyn result is appended here.
	 */
	private List<HashMap<String, Object>> tg_list = new ArrayList<HashMap<String, Object>>();
	private ImageLoader mImageLoader;
	private UseAsyn asyn;
	private RelativeLayout ll;
	private LinearLayout ql;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suitable_tg);
		pbar = (ProgressBar) findViewById(R.id.bar);
		ll = (RelativeLayout) findViewById(R.id.ll);
		ql = (LinearLayout) findViewById(R.id.ql);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(this, 100, 2);
		// Pauses image loading during fling or touch scroll and resumes it when idle; showTg
		// replaces this listener once data is shown.
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
		            break;
		        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		        	mImageLoader.unlock();
		            break;
		        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		            // 正在滚动时      
		        	mImageLoader.lock();
		            break;
		        }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
		});
		
		 pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {  
	            @Override  
	            public void onRefresh() {  
	            	// The list is replaced before the request, so page 1 lands in an empty list.
	            	// For example, after three pages a refresh sets start to 1 and requests
	            	// "&p=1".
	            	tg_list = new ArrayList<HashMap<String, Object>>();
	            	start = 1;
	            	String num ="&p="+1+"&uid="+LoginTask.uid;
	       		  	asyn = new UseAsyn();
	       			asyn.execute(MyIp.gzz_tg+num);
	            }  
	            @Override  
	            public void onLoadMore() {  
	            	// The page is advanced before the URL is built, so with start at 1 the next
	            	// request carries "&p=2".
	            	start++;
	                geneItems();  
	            }
	        });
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
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    //获取页面数据
	private void geneItems() {
		String num ="&p="+start+"&uid="+LoginTask.uid;
		pnum = MyIp.gzz_tg + num;
  	   	asyn = new UseAsyn();
		asyn.execute(pnum);
	}
	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>>{
		@Override
		protected void onPostExecute(final List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// A null result means the status was not 200 or the reply failed before rows were
			// parsed. The current list is redrawn unchanged, and an empty list shows the
			// placeholder.
			if(result == null){
				showTg(tg_list);
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
				pullDownView.notifyDidLoadMore(tg_list.isEmpty());
				return;
			}
			
			for(int i = 0;i<result.size();i++){	
				tg_list.add(result.get(i));
			}
			showTg(tg_list);
			// Only a reply whose pages value is "1" and which has at least one row removes the
			// footer and turns off automatic fetching; otherwise the view is told loading
			// finished.
			if("1".equals(pages)&& result.size()!=0){
				 pullDownView.removeFooter();
				 pullDownView.enableAutoFetchMore(false, 0);
				 pullDownView.notifyDidRefresh(tg_list.isEmpty());  
			}else{
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(tg_list.isEmpty()); 
				pullDownView.notifyDidLoadMore(tg_list.isEmpty());  
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading layout stays visible until showTg hides it.
			ll.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient hp = new DefaultHttpClient();	
			HttpGet hg = new HttpGet(params[0]);
			List<HashMap<String, Object>> tlist = null;
			try {
				
				HttpParams h = new BasicHttpParams();
				// Both the connection and read timeouts are 3000 ms.
				HttpConnectionParams.setConnectionTimeout(h, 3000);
				HttpConnectionParams.setSoTimeout(h, 3000);
				hg.setParams(h);
				HttpResponse hr = hp.execute(hg);
				
				int result = hr.getStatusLine().getStatusCode();		
				if(result == 200){
				    String restate = EntityUtils.toString(hr.getEntity(),"UTF-8").trim();
					Log.d(" rrrrrrresult", restate);
				    // A body that starts with a byte order mark is cut to the span from the first
				    // '{' to the last '}'.
				    if(restate != null && restate.startsWith("\ufeff")) restate = restate.substring(restate.indexOf("{"),restate.lastIndexOf("}")+1); 

					// "content" holds a JSON object, and its "rows" holds the array of entries.
					JSONObject j=new JSONObject(restate);
				    String con = j.getString("content");
				    
					JSONObject j1=new JSONObject(con);
					String rows = j1.getString("rows");
					tlist = new ArrayList<HashMap<String, Object>>();
					pages = j1.getString("pages");
					JSONArray jsonarry= new JSONArray(rows);
					for(int i = 0;i<jsonarry.length();i++){
						JSONObject mm= jsonarry.getJSONObject(i);
						HashMap<String, Object> hash = new HashMap<String, Object>();
						// The numeric "type" is used as an index into TgtypeActivity.type1.
						hash.put("type", TgtypeActivity.type1[Integer.parseInt(mm.getString("type"))]);
						hash.put("work_address", mm.getString("work_address"));
						String userinfor = mm.getString("userInfo");
						JSONObject j2= new JSONObject(userinfor);
						hash.put("name", j2.get("nickname"));
						hash.put("renzheng", j2.get("renzheng"));
						hash.put("user_id", j2.get("id"));
						hash.put("user_type", j2.get("user_type"));
						String imUrl;
						// Avatar paths that already start with "http" are kept; others get the
						// server base prefixed.
						if(j2.getString("middle_avatar").startsWith("http"))
							{imUrl = j2.getString("middle_avatar");}
						else
							{imUrl = "http://www.appserver.example/"+j2.getString("middle_avatar");}
						hash.put("isJoin", mm.getString("isJoin"));
						String start = mm.getString("setWorkTime");
						String end = mm.getString("work_date_end");
						// Takes characters 5 to 9 of each date, so values shaped yyyy-MM-dd...
						// become "MM-dd~MM-dd".
						hash.put("time", start.substring(5, 10)+"~"+end.substring(5, 10));
						hash.put("huodongfang", mm.getString("huodongfang"));
						hash.put("price_min", mm.getString("price_min"));
						hash.put("dianhua", mm.getString("dianhua"));
						hash.put("yaoqiu", Html.fromHtml(mm.getString("yaoqiu")));
						hash.put("addtime", mm.getString("addtime"));
						hash.put("num", mm.getString("num"));
						hash.put("jobid", mm.getString("id"));
						hash.put("imageUrl", imUrl);
						hash.put("image", mm.getString("image"));
						hash.put("isJoin", mm.getString("isJoin"));
						hash.put("phoneinfo", j2.getString("phone"));
						tlist.add(hash);
					}
					// A failure midway through the loop still reaches the return below with the
					// rows parsed so far. A failure before the list is created returns null.
					return tlist;	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tlist; 
		}
	}
	
/**
 * For a non-empty list, hides the loading and empty layouts, binds a new TgAdapter over the whole
 * list and restores the saved position. It then installs a scroll listener that saves the position
 * and controls image loading, and opens TgMess with the tapped row's jobid. An empty list shows
 * only the empty layout.
 */
public void showTg(final List<HashMap<String, Object>> result) {
		
		if(result.size()!=0){	
			ll.setVisibility(View.GONE);
			ql.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			adapter = new TgAdapter(result,MyGzTg.this,mImageLoader);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listview.setSelection(scroll);
			listview.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Any non-idle state locks the image loader; the position is saved only when
					// scrolling ends.
					if(scrollState == SCROLL_STATE_IDLE ){
						scroll = listview.getFirstVisiblePosition();
						mImageLoader.unlock();
					}else{
						mImageLoader.lock();
					}
				}
				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					
				}
			});      
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(MyGzTg.this, TgMess.class);
			        // The click position indexes directly into the list passed to showTg.
			        intent.putExtra("jobid", result.get(arg2).get("jobid").toString());
			        startActivity(intent);
				}
			});
		}else{
			ll.setVisibility(View.GONE);
			ql.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);
		}
	}
	
}
