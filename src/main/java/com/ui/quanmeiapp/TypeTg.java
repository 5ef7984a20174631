/*
 * Shows a paged, filterable list of job entries fetched as JSON from a server and drawn through
 * TgAdapter, with pull-to-refresh and automatic load-more. Filter state (city, type, sort and
 * price bounds) lives in fields set by the filter dialog and the city label handler, and every
 * fetch builds its query string from them plus the static page counter start. geneItemsOne
 * restarts at page 1 and cancels any running task, while onRefresh and onLoadMore go through
 * geneItemsMore. Either path runs UseAsyn, whose background step parses rows into maps and whose
 * main-thread step appends them to tg_list and calls showTg. The static handler getCt lets other
 * screens trigger a reload, and the static scroll keeps the list position across redraws.
 */
package com.ui.quanmeiapp;

import ImageManager.ImageLoader;
import ImageManager.PicTool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.TgAdapter;
import com.mibelia.LoginTask;
import com.entity.LoginConfig;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.ChangeTv;
import com.tools.CreatDir;
import com.tools.StringUtil;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.cityselect.CityList;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.RangeSeekBar;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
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
import org.json.JSONObject;

/**
 * Serves as its own click listener for the filter and city buttons, and as the pull view's
 * listener for refresh and load-more.
 */
public class TypeTg extends ActivitySupport implements View.OnClickListener,PullDownView.OnPullDownListener{
	private TextView yy,ys,zy,qb,pm,hd,qt;
	private Dialog dialog;
	private View view;
	private TextView t1,t2,t3;
	private String pric1,pric2;
	/**
	 * Static so another screen can post to it; it is null until onCreate runs and then holds the
	 * handler of the latest instance.
	 */
	public static Handler getCt;
	private ScrollOverListView listview;
	private TextView sx,ct,et;
	private Handler mHandler;
	private PullDownView pullDownView;
	private RelativeLayout ll;
	private UseAsyn asyn;
	private LinearLayout ql;
	private ImageLoader mImageLoader;
	private String tg_url=MyIp.newTg;
	private LoginConfig loginConfig;
	/**
	 * Category sent as type: 0 means all, and 1 to 6 follow the dialog buttons, the same indices
	 * as type1.
	 */
	private int type=0;
	/**
	 * Sort order sent as sort, 0 to 2, set by the t1 to t3 buttons in the dialog.
	 */
	private int sort=0;
	/**
	 * Page number of the next request; static, so it is shared by every instance, and geneItemsOne
	 * resets it to 1.
	 */
	public static int start = 1;
	/**
	 * Page count from the last parsed response, written on the background thread and read in
	 * onPostExecute.
	 */
	private String pages="0";
	/**
	 * The adapter is built on this same list, so rows are added or cleared here and then shown
	 * with notifyDataSetChanged.
	 */
	private List<HashMap<String,Object>> tg_list=new ArrayList<HashMap<String,Object>>();
	/**
	 * Indexed by each row's numeric type in doInBackground; a value outside 0 to 6 throws and ends
	 * parsing of that response.
	 */
	public static String[] type1 = { "全部", "影视类", "音乐类", "综艺类", "平面类", "活动类", "其它" };
	public static String[] price1={"全部",0+"-"+500,500+"-"+1000,1000+"-"+1500,1500+"-"+2000,2000+"-"+5000,5000+"-"+10000,10000+"-"+50000,"50000以上"};
	private String[] mr={"最新发布","价格从低到高","价格从高到低"};
	private ArrayAdapter<String> padapter;
	/**
	 * Price bounds picked by seek bar positions 0 to 7; position 7 maps to an empty string.
	 */
	private String[] pic={"0","500","1000","1500","2000","5000","10000",""};
	private TgAdapter adapter;
	/**
	 * First visible row to restore after a reload; showTg's scroll listener updates it when
	 * scrolling stops.
	 */
	public static int scroll=0;
	 public static int w;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tgtype_view);
		sx=(TextView) findViewById(R.id.sx_bt);
		ct=(TextView) findViewById(R.id.ch_bt1);
		et=(TextView) findViewById(R.id.et);
		ll=(RelativeLayout) findViewById(R.id.ll);
		ql=(LinearLayout) findViewById(R.id.ql);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		// Auto fetch starts on, so reaching the bottom calls onLoadMore; onPostExecute turns it
		// off when there is only one page.
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
		mHandler = new Handler();
		ChangeTv.changetoDq(this, ct);
		ChangeTv.changetoht(this, et);
		sx.setOnClickListener(this);
		ct.setOnClickListener(this);
		// Reload requests from outside; handleMessage returns false, so the message is not marked
		// as consumed.
		getCt=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				// what 0 also updates the city label. Both cases clear the list and reload from
				// page 1.
				switch (arg0.what) {
				case 0:
					// Names longer than two characters are cut to their first two plus .. and
					// drawn at size 27; shorter names keep the label's current size.
					if(CityList.cityName.length()>2){
						ct.setText(CityList.cityName.substring(0, 2)+"..");
						ct.setTextSize(27);
					}else{
						ct.setText(CityList.cityName);
					}
					tg_list.clear();
					geneItemsOne();
					break;
				case 1:
					tg_list.clear();
					geneItemsOne();
					break;
				}
				return false;
			}
		});
		mImageLoader = ImageLoader.getInstance(this, 100, 2);
		// Pauses image loading while the list is dragged or flung and resumes it when idle; showTg
		// later swaps in a listener that also saves scroll.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
		
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		pullDownView.setOnPullDownListener(this);
		// The image folder is created only when PicTool reports a card.
		if(PicTool.sdCard()) {
			new CreatDir().createSDCardDir("/qm_iamge");
		}
		adapter=new TgAdapter(tg_list, this, mImageLoader);
		listview.setAdapter(adapter);
		// The first fetch uses the defaults: type 0, sort 0 and null price bounds.
		geneItemsOne();
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// checkMemoryCard and validateInternet come from ActivitySupport and run on every resume.
		checkMemoryCard();
		validateInternet();
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the filter dialog once; onClick reuses it afterwards, so button colours and the
	 * chosen field values persist between openings.
	 */
	public void popupwindow() {
		view = getLayoutInflater().inflate(R.layout.choose_type, null);
		dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		// Bar from 0 to 7, one position for each entry of pic.
		final RangeSeekBar<Integer> seekBar=new RangeSeekBar<Integer>(0, 7, this);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {

				// The values are whole numbers, so each min case sets the thumb back to its own
				// value, and max values of 0 or 1 both become 1, so the upper thumb never stays at
				// 0.
				if(minValue<0.5){
					seekBar.setSelectedMinValue(0);
				}
				if(minValue>=0.5&&minValue<1.5){
					seekBar.setSelectedMinValue(1);
				}
				if(minValue>=1.5&&minValue<2.5){
					seekBar.setSelectedMinValue(2);
				}
				if(minValue>=2.5&&minValue<3.5){
					seekBar.setSelectedMinValue(3);
				}
				if(minValue>=3.5&&minValue<4.5){
					seekBar.setSelectedMinValue(4);
				}
				if(minValue>=4.5&&minValue<5.5){
					seekBar.setSelectedMinValue(5);
				}
				if(minValue>=5.5&&minValue<6.5){
					seekBar.setSelectedMinValue(6);
				}
				if(minValue>=6.5){
					seekBar.setSelectedMinValue(7);
				}
				if(maxValue<1.5){
					seekBar.setSelectedMaxValue(1);
				}
				if(maxValue>=1.5&&maxValue<2.5){
					seekBar.setSelectedMaxValue(2);
				}
				if(maxValue>=2.5&&maxValue<3.5){
					seekBar.setSelectedMaxValue(3);
				}
				if(maxValue>=3.5&&maxValue<4.5){
					seekBar.setSelectedMaxValue(4);
				}if(maxValue>=4.5&&maxValue<5.5){
					seekBar.setSelectedMaxValue(5);
				}
				if(maxValue>=5.5&&maxValue<6.5){
					seekBar.setSelectedMaxValue(6);
				}
				if(maxValue>=6.5&&maxValue<7.5){
					seekBar.setSelectedMaxValue(7);
				}
				if(maxValue>=7.5){
					seekBar.setSelectedMaxValue(8);
				}
				// When both thumbs meet, the max is pushed one step up and capped at 7 for
				// indexing: both at 3 gives price1 1000 and price2 1500, while both at 7 leaves
				// price2 as the empty pic[7].
				if(minValue==maxValue){
					seekBar.setSelectedMaxValue(minValue+1);
					maxValue=Math.min(minValue+1, pic.length-1);
				}
				// The bar runs 0 to 7, matching the eight entries of pic, so both values index pic
				// directly. These are the values passed in (the max pushed up when both meet). Until
				// the bar is first moved, pric1 and pric2 stay null and go into the query as the
				// text null.
				pric1=pic[minValue];
				pric2=pic[maxValue];
			}
		});
		LinearLayout layout=(LinearLayout) view.findViewById(R.id.rootview);
		layout.addView(seekBar);
		// The title feature has to be requested before setContentView, or the window throws.
		Window window = dialog.getWindow(); 
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
     	WindowManager.LayoutParams lp = window.getAttributes();  
     	window.setGravity(Gravity.TOP);  
     	// Places the dialog at the top, moved down by a 25th of the screen height and sized to
     	// half the height plus 30; a height of 1280 gives y 51 and a dialog height of 670.
     	lp.x = 0; // 新位置X坐标  
     	lp.y = Infor.height/25; // 新位置Y坐标  
     	lp.height = Infor.height/2+30; // 高度  
     	window.setAttributes(lp); 
     	dialog.show();
     		
		TextView tv=(TextView) view.findViewById(R.id.ch_bt);
		// Cancel only hides the dialog; picks already made stay in type, sort, pric1 and pric2 and
		// apply to the next fetch of any kind.
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
						dialog.dismiss();
			   }
		});
		TextView com=(TextView) view.findViewById(R.id.wc_bt);
		// Confirm clears the rows, scroll and page, then reloads from page 1 with the current
		// picks.
		com.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				tg_list.clear();
				scroll=0;
				start = 1;
				geneItemsOne();
				dialog.dismiss();
			  }
		});
		
		ys=(TextView) view.findViewById(R.id.ys);
		yy=(TextView) view.findViewById(R.id.yy);
		zy=(TextView) view.findViewById(R.id.zy);
		pm=(TextView) view.findViewById(R.id.pm);
		hd=(TextView) view.findViewById(R.id.hd);
		qt=(TextView) view.findViewById(R.id.qt);
		qb=(TextView) view.findViewById(R.id.qb);
		// Each category button sets type and highlights itself through seleTexts.
		ys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {type=1;
			seleTexts(TypeTg.this, ys, yy, zy, pm, hd, qt, qb);}
		});
		yy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {type=2;
			seleTexts(TypeTg.this, yy, ys, zy, pm, hd, qt, qb);}
		});
		zy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {type=3;
			seleTexts(TypeTg.this, zy, yy, ys, pm, hd, qt, qb);}
		});
		pm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {type=4;
			seleTexts(TypeTg.this, pm, yy, zy, ys, hd, qt, qb);}
		});
		hd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {type=5;
			seleTexts(TypeTg.this, hd, qt, qb, pm, yy, zy, ys);}
		});
		qt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {type=6;
			seleTexts(TypeTg.this, qt, hd, qb, pm, yy, zy, ys);}
		});
		qb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {type=0;
			seleTexts(TypeTg.this, qb, qt, hd, pm, yy, zy, ys);}
		});
		t1=(TextView) view.findViewById(R.id.t1);
		t2=(TextView) view.findViewById(R.id.t2);
		t3=(TextView) view.findViewById(R.id.t3);
		// Sort buttons set sort to 0, 1 or 2 and pass the tapped view first to ChangeTv.seleTextt.
		t1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {sort=0;
			ChangeTv.seleTextt(TypeTg.this, t1, t2,t3);}
		});
		t2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {sort=1;
			ChangeTv.seleTextt(TypeTg.this, t2, t1,t3);}
		});
		t3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {sort=2;
			ChangeTv.seleTextt(TypeTg.this, t3,t2,t1);}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sx_bt:
			// The dialog is built on the first tap only.
			if(dialog==null){
				popupwindow();
			}else{
				dialog.show();
			}
			break;
		case R.id.ch_bt1:
			Intent intent = new Intent(this, CityList.class);
			startActivity(intent);
			break;
		}
	}
	 /**
	  * Used by refresh and load-more: it shows the loading layout over the current list and,
	  * unlike geneItemsOne, neither resets start nor cancels a running task, so two responses can
	  * both be appended.
	  */
	 private void geneItemsMore() {
		 	ll.setVisibility(View.VISIBLE);
			// Same query as geneItemsOne, except that the page in start is left as the caller set
			// it.
			String num="&p="+start+"&city="+CityList.cityName+"&type="+type+"&sort="+sort+"&banben="+ Infor.version+"&price1="+pric1+"&price2="+pric2+"&uid="+LoginTask.uid;
			String url=tg_url+num;
			asyn =new UseAsyn();
			asyn.execute(url);
		}
	    /**
	     * First-load path: loads page 1 and shows only the loading layout until showTg decides
	     * between list and empty view.
	     */
	    private void geneItemsOne() {
	    	start = 1;
	    	ll.setVisibility(View.VISIBLE);
	    	ql.setVisibility(View.GONE);
	    	pullDownView.setVisibility(View.GONE);
	    	String num="&p="+start+"&city="+CityList.cityName+"&type="+type+"&sort="+sort+"&banben="+ Infor.version+"&price1="+pric1+"&price2="+pric2+"&uid="+LoginTask.uid;
			String url=tg_url+num;
			// A task cancelled here never reaches onPostExecute, so its rows are not appended to
			// the freshly cleared list.
			if(asyn!=null){
				asyn.cancel(true);
			}
			asyn =new UseAsyn();
			asyn.execute(url);
		}
	/**
	 * Fetches one page off the main thread and merges it into tg_list on the main thread.
	 */
	class UseAsyn extends AsyncTask<String, Integer , List<HashMap<String, Object>>> {
		 protected void onPostExecute(List<HashMap<String, Object>> result) {
			 super.onPostExecute(result);
			 // Appends rather than replaces; callers clear tg_list first when starting over.
			 for (int i = 0; i < result.size(); i++) {
				 tg_list.add(result.get(i));
			 }
			 showTg(tg_list);
			 // A single page with rows means there is nothing more to fetch, so paging is switched
			 // off. In every other case, including an empty result, paging is switched (back) on and
			 // the pull view is told that loading finished.
			 if(pages.equals("1")&&(!(result.size()==0))){
					pullDownView.removeFooter();
					pullDownView.enableAutoFetchMore(false, 0);
					pullDownView.notifyDidRefresh(tg_list.isEmpty());
			 }else{
					pullDownView.enableAutoFetchMore(true, 0);
					pullDownView.notifyDidDataLoad(false);
					pullDownView.notifyDidRefresh(tg_list.isEmpty());
					pullDownView.notifyDidLoadMore(tg_list.isEmpty());
			 }
		 }
		 protected void onPreExecute() {
			 super.onPreExecute();
		 }
		 protected void onProgressUpdate(Integer... values) {
			 super.onProgressUpdate(values);
		 }
		 /**
		  * Always returns a list and never null: empty on a non-200 status, and on any exception
		  * it holds the rows parsed so far, because the catch falls through to the final return.
		  */
		 protected List<HashMap<String, Object> > doInBackground(String... params) {
			HttpClient httpClient=new DefaultHttpClient();
	 		HttpGet httpGet =new HttpGet(params[0]);
			HttpResponse httpResponse;
			List<HashMap<String, Object>> mlist=new ArrayList<HashMap<String,Object>>();
			try {
				HttpParams hp = new BasicHttpParams();
				// Three-second limits for both connecting and waiting on data; a timeout ends up
				// in the catch.
				HttpConnectionParams.setConnectionTimeout(hp, 3000); // 设置连接超时
				HttpConnectionParams.setSoTimeout(hp, 3000); // 设置请求超时
				httpGet.setParams(hp);
				httpResponse = httpClient.execute(httpGet);
				int statusCode=httpResponse.getStatusLine().getStatusCode();
				if(statusCode==200){
					String result=EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					// A response that starts with a byte-order mark is cut down to the span from
					// its first { to its last }, which JSONObject can parse.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"),result.lastIndexOf("}") + 1);
					}
					// content, jobsArr and rows each hold JSON as a string, so each level is
					// parsed again from text.
					JSONObject object=new JSONObject(result);
					String content=object.getString("content");
					JSONObject jobs=new JSONObject(content);
					String jobsArr=jobs.getString("jobsArr");
					JSONObject jobsarr=new JSONObject(jobsArr);
					String rows=jobsarr.getString("rows");
					// pages is written here and read later on the main thread by onPostExecute.
					pages=jobsarr.getString("pages");
					
					org.json.JSONArray array=new org.json.JSONArray(rows);
					for (int i2 = 0; i2< array.length(); i2++) {
						JSONObject object3=array.getJSONObject(i2);
						HashMap<String, Object> map=new HashMap<String, Object>();
						String infor=object3.getString("userInfo");
						JSONObject object4=new JSONObject(infor);
						map.put("user_id", object4.get("id"));//用户id
						map.put("user_type", object4.get("user_type"));//用户类型
						map.put("name", object4.get("nickname"));//用户名
						map.put("renzheng", object4.get("renzheng"));
						// The numeric type picks its label from type1; 2, for example, becomes the
						// third entry.
						map.put("type", type1[Integer.parseInt(object3.getString("type"))]);//类型
						map.put("work_address", object3.getString("work_address"));
						String imUrl=null;
						// An avatar not starting with http is a relative path and gets the media
						// host prefixed.
						if ((object4.getString("middle_avatar").startsWith("http"))) {
							 imUrl= object4.getString("middle_avatar");
						}else{
							imUrl="http://www.media-host.example/"+object4.getString("middle_avatar");
						}
						// These locals shadow the static start field inside the loop.
						String start=object3.getString("setWorkTime");
						String end=object3.getString("work_date_end");
						// Takes characters 5 to 9 of each time, so a yyyy-MM-dd value shows as
						// MM-dd; a string shorter than 10 characters throws and stops parsing.
						map.put("time", start.substring(5, 10)+"~"+end.substring(5, 10));//工作时间段
						map.put("huodongfang", object3.getString("huodongfang"));
						map.put("price_min", object3.getString("price_min"));//价格
						// yaoqiu is stored as the Spanned from Html.fromHtml, not as a String.
						map.put("yaoqiu", Html.fromHtml(object3.getString("yaoqiu")));//任务要求
						map.put("addtime", object3.getString("addtime"));//发布时间
						map.put("jobid", object3.getString("id"));//任务号
						map.put("isJoin", object3.getString("isJoin"));
						map.put("image", object3.getString("image"));
						map.put("imageUrl", imUrl);
						map.put("num", object3.getString("num"));
						map.put("phoneinfo", object4.getString("phone"));
						//加入list集合
						mlist.add(map);
					}
					return mlist;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client is shut down on every path, including after the early return.
				httpClient.getConnectionManager().shutdown();
			}
			return mlist;
		}
	 }
	
	/**
	 * Chooses between the list and the empty view; the loading layout ll is hidden in both cases.
	 */
	public void showTg(final List<HashMap<String, Object>> list){
		if(list.size()!=0){
			ql.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// Jumps back to the saved row; after a confirm or refresh, which set scroll to 0, the
			// list starts at the top.
			listview.setSelection(scroll);
			// Replaces the listener set in onCreate with one that also saves the first visible row
			// whenever scrolling stops.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE){
						scroll = listview.getFirstVisiblePosition();
						mImageLoader.unlock();
					} else {
						mImageLoader.lock();
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {}
			});
		}else{
			ql.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
			pullDownView.setVisibility(View.GONE);
		}
	}
	/**
	 * Only the first view is highlighted, so the order of the other six does not matter.
	 */
	private void seleTexts(Context context,TextView t1,TextView t2,TextView t3,TextView t4,TextView t5,TextView t6,TextView t7){
		t1.setTextColor(context.getResources().getColor(R.drawable.red));
		t2.setTextColor(context.getResources().getColor(R.drawable.black));
		t3.setTextColor(context.getResources().getColor(R.drawable.black));
		t4.setTextColor(context.getResources().getColor(R.drawable.black));
		t5.setTextColor(context.getResources().getColor(R.drawable.black));
		t6.setTextColor(context.getResources().getColor(R.drawable.black));
		t7.setTextColor(context.getResources().getColor(R.drawable.black));
	}
	//刷新
	@Override
	public void onRefresh() {
		// Clears and redraws at once, so the old rows disappear before the new page arrives.
		tg_list.clear();
		adapter.notifyDataSetChanged();
		scroll=0;
		start = 1;
		SharedPreferences sp=getSharedPreferences("time", 0);
		// Stores the current time, URL-encoded, under the key time in the time preferences file.
		sp.edit().putString("time", URLEncoder.encode(StringUtil.getallNow())).commit();
		geneItemsMore();
	}
	//上拉
	@Override
	public void onLoadMore() {
		// The counter moves up before the request; if the request fails it stays advanced, and the
		// next load-more asks for the page after it.
		start++;
		geneItemsMore();
	}		
}
