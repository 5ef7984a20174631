/*
 * Runs paged searches against a remote endpoint for the text in the static tcontent and shows the
 * parsed rows in a pull-down list. geneItems builds each request from start and tcontent and runs
 * it on SelecttgTask. Its background step fetches the JSON and parses it into maps, and its post
 * step appends them to the static tg_list and rebinds the adapter. The static handler set in
 * onStart lets the hosting screen post new search text, which cancels the running task and
 * restarts from page 1. Image loading is paused while the list scrolls and resumed when it stops.
 */
package com.ui.quanmeiapp.search;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adapter.TgAdapter;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TgtypeActivity;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.ScrollOverListView;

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

public class SearchTg extends Activity{
	private LinearLayout ql;
	private RelativeLayout ll;
	private ImageLoader mImageLoader;
	 /**
	  * Page number sent as p. It starts at 1, grows on load-more, and is reset on refresh and on
	  * new search text.
	  */
	 private int start = 1;
	 private ScrollOverListView listview;
	 private SelecttgTask asyn;
	 private TgAdapter adapter;
	 private PullDownView pullDownView; 
	 /**
	  * First visible position saved when scrolling stops, restored after each rebind so that
	  * appending a page keeps the reader's place.
	  */
	 private int scroll;
	 public static Handler handler;
	 /**
	  * Accumulates rows across pages. SearchPage checks its size to choose between showing history
	  * and showing results.
	  */
	 public static List<HashMap<String, Object>> tg_list = null;
	 public static String tcontent;
	 /**
	  * Set from the response's pages field and kept from the last successful parse. Together with
	  * a non-empty page, "1" turns off further fetching.
	  */
	 private String pages = "0";
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.searchtg);
			ql = (LinearLayout)findViewById(R.id.ql);
			ll = (RelativeLayout)findViewById(R.id.ll);
			pullDownView = (PullDownView) findViewById(R.id.lv);
			pullDownView.enableAutoFetchMore(true, 0);
			listview = pullDownView.getListView();
			listview.setDividerHeight(0);
			listview.setBackgroundResource(R.drawable.main_bg);
			listview.setSelector(new ColorDrawable(0));
			listview.setFadingEdgeLength(0);
			mImageLoader = ImageLoader.getInstance(this, 6, 2);
			// Replaced by the listener set in getTg once results arrive.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
		            case SCROLL_STATE_TOUCH_SCROLL:
		            	mImageLoader.lock();
		                break;  
		            case SCROLL_STATE_FLING:  
		            	mImageLoader.lock();
		                break;  
		            case SCROLL_STATE_IDLE:  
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
			
			pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
				
				@Override
				public void onRefresh() {
					// Refresh resets to page 1 and clears the accumulated rows, then builds the
					// same request as geneItems inline.
					start = 1;
					tg_list = new ArrayList<HashMap<String,Object>>();
					 String num="&p=1&content="+Uri.encode(tcontent)+"&uid="+LoginTask.uid;
					String tg_url = MyIp.stg+num;
					asyn = new SelecttgTask();
					asyn.execute(new String[]{tg_url});
					
				}
				
				@Override
				public void onLoadMore() {
					// The next page's rows are appended to tg_list in onPostExecute.
					start++;
					geneItems();
					
				}
			});
			
		
		}
		

	 protected void onStart() {
			super.onStart();
			// Each start reruns the search from page 1 with the current tcontent, so the list is
			// reloaded rather than kept.
			start = 1;
			tg_list = new ArrayList<HashMap<String,Object>>();
			geneItems();
	        handler = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					if(msg!=null){
						// Cancelling the earlier task keeps its onPostExecute from running, so its
						// rows are not appended to the freshly reset list.
						if(asyn!=null) asyn.cancel(true);
						start = 1;
						tg_list = new ArrayList<HashMap<String,Object>>();
                		tcontent = msg.obj.toString();
                		geneItems();
                		Log.d("msg.obj.toString()", msg.obj.toString());
                	}
					return false;
				}
			});
		}
	 
	 protected void onDestroy() {
			super.onDestroy();
			mImageLoader = null;
		} 
	 /*刷新数据*/
		private void geneItems() {
			// For start 2 and the text "a b", the suffix is &p=2&content=a%20b&uid= followed by
			// LoginTask.uid, appended to MyIp.stg.
			String num="&p="+start+"&content="+Uri.encode(tcontent)+"&uid="+LoginTask.uid;
			String tg_url = MyIp.stg+num;
			asyn = new SelecttgTask();
			asyn.execute(new String[]{tg_url});
			}
		/*匹配查询活动*/
		public void getTg(final List<HashMap<String,Object>> result){
			// A non-empty list shows the list and hides ql and ll; an empty one shows ql. The
			// adapter is rebuilt over the whole accumulated list each time, and scroll restores
			// the earlier position.
			if(result!=null & result.size()!=0){
				ql.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
				pullDownView.setVisibility(View.VISIBLE);
				adapter = new TgAdapter(result, SearchTg.this, mImageLoader);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listview.setSelection(scroll);
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {	
						if(scrollState == SCROLL_STATE_IDLE)
						{	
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
				
				// result is the list bound to the adapter, so position picks the clicked row's
				// jobid for TgMess.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
						Intent intent = new Intent(SearchTg.this,TgMess.class);
				    	intent.putExtra("jobid", result.get(position).get("jobid").toString());
				    	SearchTg.this.startActivity(intent);
					}
			
			     });
			}else{
				ql.setVisibility(View.VISIBLE);
				ll.setVisibility(View.GONE);
				pullDownView.setVisibility(View.GONE);
			}
		}
		class SelecttgTask extends AsyncTask<String, Integer, List<HashMap<String,Object>>>
	    {
		@Override
		protected void onPostExecute(List<HashMap<String,Object>> result) {
			super.onPostExecute(result);
			// Failures arrive here as the rows parsed before the error, possibly none, because
			// doInBackground catches every exception.
			for(int i=0;i<result.size();i++){
				tg_list.add(result.get(i));
			}
			getTg(tg_list);
			
			// pages equal to "1" with rows on this page ends paging: the footer is removed and
			// auto-fetch is turned off. Otherwise the view is told that loading and refreshing
			// have finished.
			if (pages.equals("1")&& result.size() != 0) {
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
			// Hides ql while a request is running; getTg decides its visibility again afterwards.
			ql.setVisibility(View.GONE);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected List<HashMap<String,Object>> doInBackground(String... params) {
			List<HashMap<String,Object>> tlist = new ArrayList<HashMap<String,Object>>();
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				//连接超时
				HttpParams hp = new BasicHttpParams();
				// Connect and read timeouts are 5000 ms each; a timeout throws, is caught below,
				// and yields an empty result.
				HttpConnectionParams.setConnectionTimeout(hp,5000);
				HttpConnectionParams.setSoTimeout(hp,5000);
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				
				final int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Log.d(" result", result);
					// A leading byte-order mark is dropped by keeping the text from the first { to
					// the last }.
					if(result!=null && result.startsWith("\ufeff")){
				    	result =  result.substring(result.indexOf("{"),result.lastIndexOf("}")+1); 
				        }
					// The content field is read as text and parsed again, as is its rows field;
					// pages comes from the same inner object.
					JSONObject object = new JSONObject(result);
					String content =object.getString("content");
					Log.d("tgobject", object.toString());
					JSONObject jobs = new JSONObject(content);
					String rows = jobs.getString("rows");
					pages = jobs.getString("pages");
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobObject = array.getJSONObject(i);
						HashMap<String,Object> map = new HashMap<String,Object>();
						String infor = jobObject.getString("userInfo");
						JSONObject userInfoObject = new JSONObject(infor);
						map.put("name", userInfoObject.get("nickname"));
						map.put("renzheng", userInfoObject.get("renzheng"));
						map.put("user_id", userInfoObject.get("id"));
						map.put("user_type", userInfoObject.get("user_type"));
						// The numeric type field is used as an index into TgtypeActivity.type1,
						// and the array entry becomes the row's label.
						map.put("type", TgtypeActivity.type1[Integer.parseInt(jobObject.getString("type"))]);
						map.put("work_address", jobObject.getString("work_address"));
						String im,iurl;
						im =userInfoObject.getString("middle_avatar");
						// An avatar starting with "http" is used as given; otherwise the image
						// host is prefixed. Shorter values get the prefix.
						im = im.substring(0, Math.min(4, im.length()));
						if (im.equals("http")) {
							iurl =userInfoObject.getString("middle_avatar");
						}else{
							iurl = "http://www.images.example/" + userInfoObject.getString("middle_avatar");
						}
						// The local start shadows the page counter field. For text shaped
						// yyyy-MM-dd..., characters 5 to 9 keep MM-dd, and the two are joined by
						// ~.
						String start = jobObject.getString("setWorkTime");
						String end = jobObject.getString("work_date_end");
						map.put("time", start.substring(5,10)+"~"+end.substring(5,10));
						map.put("huodongfang", jobObject.getString("huodongfang"));
						map.put("price_min", jobObject.getString("price_min"));
						// yaoqiu is stored as styled text parsed from HTML, not as a plain string.
						map.put("yaoqiu",Html.fromHtml(jobObject.getString("yaoqiu")) );
						map.put("addtime", jobObject.getString("addtime"));
						map.put("jobid", jobObject.getString("id"));
						map.put("isJoin", jobObject.getString("isJoin"));
						map.put("imageUrl", iurl);
						map.put("image", jobObject.getString("image"));
						map.put("phoneinfo",userInfoObject.getString("phone"));
						tlist.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tlist;
		}
	 }
}
