/*
 * Shows a paged list of job postings fetched over HTTP for the logged-in user id, adding each page
 * to one shared list and redrawing it. onCreate sets up the pull-down list and asks for page 1;
 * pull-to-refresh clears the list and asks for page 1 again, and load-more moves the page counter
 * forward and calls geneItems. Each request runs a new UseAsyn task: its background step turns the
 * JSON reply into row maps, and onPostExecute adds them to tg_list, calls showTg and tells the
 * pull-down view how the load ended. Image loading is paused while the list scrolls and resumed
 * when it stops.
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

public class GoingTg extends Activity {

	/**
	 * First visible row, saved when scrolling stops; showTg restores it after rebuilding the
	 * adapter so that adding a page does not jump the list back to the top.
	 */
	private int scroll;
	
	private RelativeLayout loadingLayout;
	private LinearLayout emptyLayout;

	/**
	 * Written by the background parse of the latest reply and read in onPostExecute; a failed
	 * request leaves the earlier value in place.
	 */
	private String pages;
	private PullDownView pullDownView;
	private ScrollOverListView listview;
	private Handler mHandler;
	private ImageLoader mImageLoader;
	private UseAsyn asyn;
	/**
	 * Page number of the latest request, starting at 1; load-more raises it before asking and a
	 * failed request lowers it again.
	 */
	private int start = 1;
	private String urlPrefix=MyIp.jx_tg;
	
	/**
	 * Holds all rows from every page loaded so far; refresh swaps in a new empty list, and showTg
	 * is always given this same list.
	 */
	private List<HashMap<String, Object>> tg_list = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_tg);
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
        mImageLoader = ImageLoader.getInstance(this, 100, 2);
        // This listener lasts only until the first non-empty showTg call, which installs one that
        // also records the scroll position.
        listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			 public void onScrollStateChanged (AbsListView view,int scrollState){
				 switch(scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:                           //空闲状态 
					 	mImageLoader.unlock();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:                //触摸后滚动
					 	mImageLoader.lock();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:                            //滚屏、甩屏
					 	mImageLoader.lock();
						break;
					 }
				}  
		 public void onScroll(AbsListView paramAbsListView,
				 int paramInt1, int paramInt2, int paramInt3) {
				} 
		});
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				// A refresh drops the accumulated rows, resets start and requests page 1 directly.
				tg_list = new ArrayList<HashMap<String, Object>>();
				start = 1;
				// Uses MyIp.jx_tg directly, which is the same value urlPrefix starts with, so a
				// refresh asks for "&p=1&id=" followed by the user id.
				String s = "&p="+ 1+ "&id=" + LoginTask.uid;
				asyn = new UseAsyn();
				asyn.execute(MyIp.jx_tg + s);
			}
			
			public void onLoadMore() {
				// The counter rises before the request, so with start at 2 the next request asks
				// for page 3.
				start = start + 1;
				geneItems();
			}
		});
         // Starts with an empty list and start still at 1, so the first request fetches page 1.
         tg_list = new ArrayList<HashMap<String, Object>>();
         geneItems();	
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
		
		private void geneItems() {
			// Builds the query from the current counter; with start at 2 the URL ends in
			// "&p=2&id=" followed by the user id.
			String s = "&p="+ start+ "&id=" + LoginTask.uid;
			String url;
			url = urlPrefix + s;
			asyn = new UseAsyn();
			asyn.execute(url);
		}
		
		/**
		 * Builds a new adapter over the whole list on every call instead of adding only the new
		 * rows; an empty list hides the list and shows the empty layout instead.
		 */
		public void showTg(final List<HashMap<String, Object>> result2) {
			
			if(result2.size()!=0)
			{
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				pullDownView.setVisibility(View.VISIBLE);
				MyfbAdapter adapter = new MyfbAdapter(result2, GoingTg.this,mImageLoader);
				listview.setAdapter(adapter);
		        listview.setSelection(scroll);
	        
		        // Replaces the onCreate listener; besides pausing image loading while moving, it
		        // saves the first visible position each time scrolling stops.
		        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			        @Override  
			        public void onScrollStateChanged(AbsListView view, int scrollState) { 	
			            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			            	scroll=listview.getFirstVisiblePosition();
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
			
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		        	Intent intent=new Intent(GoingTg.this,TgMess.class);
		        	// The clicked position is used as an index into the same list given to the
		        	// adapter, and its job id is passed on to TgMess.
		        	intent.putExtra("jobid", result2.get(arg2).get("job_id").toString());
		        	startActivity(intent);
		        }
				});
			}
			else
			{
				pullDownView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			    emptyLayout.setVisibility(View.VISIBLE);
			
			}
	     
		}
		
		/**
		 * AsyncTask can run only once per instance, so every request creates a new UseAsyn.
		 */
		class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
	        
			@Override
	        protected void onPostExecute(List<HashMap<String, Object>> result) {
	            super.onPostExecute(result);
	            // result is null when the request failed
	            if (result != null) {
		            for (int i = 0; i < result.size(); i++) {
						tg_list.add(result.get(i));
					}
	            } else if (start > 1) {
	            	start = start - 1;
	            }
		        // Runs even when the request failed, so the rows already loaded, or the empty
		        // view, stay on screen.
		        showTg(tg_list);
		        // Only when pages is "1" and the reply had rows are the footer and auto-fetch
		        // turned off; every other case just reports that loading, refresh and load-more
		        // have finished.
		        if("1".equals(pages))
		        {
			       	if(result != null && result.size()!=0){
			        	pullDownView.removeFooter();
			        	pullDownView.enableAutoFetchMore(false, 0);
			        	pullDownView.notifyDidRefresh(tg_list.isEmpty());
			        }else{
			        	pullDownView.notifyDidDataLoad(false);
			        	pullDownView.notifyDidRefresh(tg_list.isEmpty());
			        	pullDownView.notifyDidLoadMore(tg_list.isEmpty());
			        }        
		        }else{
		        	pullDownView.notifyDidDataLoad(false);
		        	pullDownView.notifyDidRefresh(tg_list.isEmpty());
		        	pullDownView.notifyDidLoadMore(tg_list.isEmpty());
		        }
	        }
			
			@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Hidden again by showTg on both the empty and the non-empty path.
	            loadingLayout.setVisibility(View.VISIBLE);
	        }
			
			@Override
	        protected void onProgressUpdate(Integer... values) {
	            super.onProgressUpdate(values);
	        }

	        @Override
	        protected List<HashMap<String, Object>> doInBackground(String... params) {
	            HttpClient httpClient = new DefaultHttpClient();
	            HttpGet httpGet = null;
	            String result = null;
	            List<HashMap<String, Object>> tlist = null;
	            httpGet = new HttpGet(params[0]);
	            try {
	                HttpParams httpParameters = new BasicHttpParams();
	            
                    // A 3000 ms limit for connecting and for each socket read; a timeout throws,
                    // is caught below, and the task returns null.
                    int timeoutConnection = 3000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters,
                            timeoutConnection);
                    int timeoutSocket = 3000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    httpGet.setParams(httpParameters);
	                HttpResponse httpResponse = httpClient.execute(httpGet);
                    
	                int code = httpResponse.getStatusLine().getStatusCode();
	     
	                if(code == 200) {
	                    HttpEntity httpEntity = httpResponse.getEntity();
	                    result = EntityUtils.toString(httpEntity, "UTF-8");
	                    result = result.trim();   
                        
	                    // trim does not remove a leading U+FEFF byte order mark, so the body is
	                    // cut from the first "{" to the last "}" before parsing.
	                    if(result != null && result.startsWith("\ufeff")){
	                    	result = result.substring(result.indexOf("{"),result.lastIndexOf("}")+1);
	                    }
	                    // The reply is nested: the outer object's "content" string holds a second
	                    // JSON object that carries rows, pages and userInfo.
	                    JSONObject object = new JSONObject(result);
	                    String content = object.getString("content");
	                    Log.d("tgobject", object.toString());

	                    JSONObject jobs = new JSONObject(content);
	                    String rows       = jobs.getString("rows"); 
	                    pages 			  = jobs.getString("pages");
	                    String user = jobs.getString("userInfo");
	                    JSONObject infor=new JSONObject(user);
                        // The list exists only from here on, so any failure before this point
                        // returns null; an exception inside the loop returns just the rows added
                        // so far.
                        tlist = new ArrayList<HashMap<String, Object>>();
                        JSONArray items = new JSONArray(rows);
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject pro = items.getJSONObject(i);
                            HashMap<String, Object> itemMap = new HashMap<String, Object>();
                            // The name, phone and image come from userInfo and are the same on
                            // every row; the other fields come from each row object.
                            itemMap.put("name",infor.get("nickname"));
                            String imUrl;
                        	// An avatar path without an "http" start is prefixed with the media
                        	// host.
                        	String head = infor.getString("middle_avatar");	
                        	if(head.startsWith("http")){
                        		imUrl = infor.getString("middle_avatar");
                        	}else{
                        		// For example, a relative avatar path has the media host put in
                        		// front of it, while a path starting with "http" is used
                        		// unchanged.
                        		imUrl = "http://www.media.example/"+infor.getString("middle_avatar");
                        	}
                            itemMap.put("dianhua",infor.getString("phone"));
                            itemMap.put("ims",pro.getString("middle_avatar"));
                            // This local start hides the page-counter field inside the loop and
                            // holds the work start time text.
                            String start=pro.getString("setWorkTime");
                            String end=pro.getString("work_date_end");
                            // The type text is parsed as an index into TgtypeActivity.type1; text
                            // that is not a number or is out of range throws and ends the loop.
                            itemMap.put("type",TgtypeActivity.type1[Integer.parseInt(pro.getString("type"))]);
                            itemMap.put("work_address",pro.getString("work_address"));
                            // Keeps characters 5 to 9 of each time string and joins them with "~";
                            // a string shorter than 10 characters throws in substring.
                            itemMap.put("time",start.substring(5,10)+"~"+end.substring(5,10));
                            itemMap.put("huodongfang",pro.getString("huodongfang"));
                            itemMap.put("num",pro.getString("num"));
                            itemMap.put("job_id",pro.getString("id"));
                            itemMap.put("price_min",pro.getString("price_min"));
                            // Stored as the Spanned returned by Html.fromHtml, not as a String.
                            itemMap.put("yaoqiu",Html.fromHtml(pro.getString("yaoqiu")));
                            itemMap.put("addtime",pro.getString("addtime"));
                            itemMap.put("image",imUrl);
                            tlist.add(itemMap);
                        }
		                    
	                } 
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            // Returns null for any status other than 200, so onPostExecute treats it as a
	            // failed request.
	            return tlist;
	        }
	       
	    }
	    
    	
}
