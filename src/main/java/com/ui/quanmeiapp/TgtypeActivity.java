/*
 * Lists job postings fetched page by page from a JSON endpoint, filtered by city, type, sort order
 * and price range, in a pull-to-refresh list. Each fetch runs through UseAsyn. The URL is built
 * from start, type, sort, pric1, pric2 and the city. doInBackground parses the rows, and
 * onPostExecute appends them to tg_list and passes the list to showTg, which rebinds the adapter.
 * The filter dialog, city messages on getCt and pull-to-refresh all follow the same order: cancel
 * the running task, replace tg_list, reset start to 1, then fetch, while load-more increments
 * start and appends.
 */
package com.ui.quanmeiapp;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.TgAdapter;
import com.mibelia.LoginTask;
import com.entity.LoginConfig;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.cityselect.CityList;
import com.ui.quanmeiapp.view.RangeSeekBar;
import com.ui.quanmeiapp.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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

public class TgtypeActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener{
	private View view;
	private Dialog dialog ;
	private TextView sx,ct;//筛选按钮 + 选择城市按钮
	private RadioGroup rg1,rg2,rg3;
	public static int w;// 屏幕的宽
	private UseAsyn asyn;
	private RelativeLayout ll;
	private LinearLayout ql;
	/**
	 * Page number sent as "p": set back to 1 on every reset and raised by one per load-more.
	 */
	private int start=1; //初始值；
	public static Handler getCt;
	private XListView listview;
	private TgAdapter adapter;
	private Handler mHandler;
	private String tg_url = MyIp.newTg ;
	private String pric1; //费用
	private String pric2;
	private int type = 0; // 投稿类型
	private int sort = 0; // 排序方案  --->  类型
	/**
	 * Rows from all pages fetched since the last reset; it is replaced by a new list rather than
	 * cleared, so the adapter built in showTg keeps the old list until the next showTg call builds
	 * a new adapter.
	 */
	private List<HashMap<String, Object>> tg_list = new ArrayList<HashMap<String,Object>>(); 
	private ArrayAdapter<String> padapter;
	private LoginConfig loginConfig;
	private ImageLoader mImageLoader;
	private String[] mr = new String[]{"最新发布","价格从低到高","价格从高到低"};
	/**
	 * Price bounds indexed by the seek bar positions 0 to 7: pric1 and pric2 take pic[min] and
	 * pic[max], so positions 2 and 4 give "1000" and "2000"; both stay null until the bar is first
	 * moved.
	 */
	private String[] pic = new String[]{"0","500","1000","1500","2000","5000","10000",""};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_view);
		
		sx = (TextView) findViewById(R.id.sx_bt);
		ct = (TextView) findViewById(R.id.ch_bt);
		ll = (RelativeLayout) findViewById(R.id.ll);
		ql = (LinearLayout) findViewById(R.id.ql);
		
		listview = (XListView) findViewById(R.id.lv);
		// First fetch uses page 1, type 0 and sort 0, before any filter has been chosen.
		geneItems();
		mHandler = new Handler();
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		sx.setOnClickListener(this);
		ct.setOnClickListener(this);
		
		// Message 0 reloads page 1 for the current CityList.cityName; message 1 refetches page
		// start into a fresh list without resetting start; other values are ignored.
		getCt = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
		switch(msg.what){
			case 0:
				// Names longer than two characters are cut to two plus "..", so a four-character
				// name shows its first two characters followed by "..".
				if(CityList.cityName.length()>2){
					ct.setText(CityList.cityName.substring(0, 2) + "..");
				}else{
					
					ct.setText(CityList.cityName);
				}
				
				// cancel(true) keeps an older task from reaching onPostExecute (a cancelled
				// AsyncTask calls onCancelled instead), which would otherwise append its rows to
				// the new tg_list.
				if(asyn != null) asyn.cancel(true);
				tg_list = new ArrayList<HashMap<String,Object>>();
				start = 1;
				String num = "&p="+1+"&city="+CityList.cityName+"&type="+type+"&sort="+sort+"&banben="+Infor.version+"&price1="+pric1+"&price2="+pric2+
						"&uid="+LoginTask.uid;
				String url=tg_url+num;
				asyn = new UseAsyn();
				asyn.execute(url);
				break;
			case 1:
				if(asyn != null) asyn.cancel(true);
				tg_list = new ArrayList<HashMap<String,Object>>();
				geneItems();
				break;
		}
			return false;
		}
	});
		
		mImageLoader = ImageLoader.getInstance(this, 100, 2);  //内存缓存
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) {
				
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The image loader follows scroll state: lock() during a fling or touch scroll,
				// unlock() only at idle, and any other state leaves it unchanged.
				switch(scrollState){
			    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		    		mImageLoader.lock();
			    	break;
			    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			    	mImageLoader.unlock();
			    	break;
			    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			    	mImageLoader.lock();
			    	break;
			    default:
			    	break;
			    }
			}
		});
	}
	
	/**
	 * Labels indexed by each row's numeric "type" from the server; index order matches the type
	 * codes 0 to 6 set by chooseType1 and chooseType2.
	 */
	public static String[] type1=new String[]{"全部","影视类","音乐类","综艺类","平面类","活动类","其它"};
	/**
	 * Total page count from the "pages" field of the most recent response, written on the
	 * background thread.
	 */
	public static int p = 0;

	public static String[] price1=new String[]{"全部","0-500","500-1000","1000-1500","1500-2000","2000-5000","5000-10000","10000-50000","50000以上"};
 
	//popupwindow
	public void popupwindow(){
		view = getLayoutInflater().inflate(R.layout.choose_type, null);//弹出框类容
		dialog = new Dialog(this,R.style.Dialog_Fullscreen);//定义dialog属性
		// 开始  滑动条
				
				final RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, 7, this);
				
				seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
	                   @Override
	                  public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
	                	   // The chain snaps each thumb to a whole position, rounding halves up;
	                	   // max is raised to at least 1, and a max of 7.5 or more is set to 8 on
	                	   // the bar.
	                	   if(minValue < 0.5){
	                		   
	                		   seekBar.setSelectedMinValue(0);
	                	   }
	                	   
	                	   if(minValue >= 0.5 && minValue < 1.5){
	                		   
	                		   seekBar.setSelectedMinValue(1);
	                	   }
	                	   
	                	   if(minValue >= 1.5 && minValue < 2.5){
	                		   
	                		   seekBar.setSelectedMinValue(2);
	                	   }
	                	   
	                	   if(minValue >= 2.5 && minValue < 3.5){
	                		   
	                		   seekBar.setSelectedMinValue(3);
	                	   }
	                	   if(minValue >= 3.5 && minValue < 4.5){
	                		   
	                		   seekBar.setSelectedMinValue(4);
	                	   }
	                	   if(minValue >= 4.5 && minValue < 5.5){
	                		   
	                		   seekBar.setSelectedMinValue(5);
	                	   }
	                	   if(minValue >= 5.5 && minValue < 6.5){
	                		   
	                		   seekBar.setSelectedMinValue(6);
	                	   }
	                	   if(minValue >= 6.5){
	                		   
	                		   seekBar.setSelectedMinValue(7);
	                	   }
	                	   if(maxValue < 1.5){
	                		   
	                		   seekBar.setSelectedMaxValue(1);
	                	   }
	                	   if(maxValue >= 1.5 && maxValue < 2.5){
	                		   
	                		   seekBar.setSelectedMaxValue(2);
	                	   }
	                	   if(maxValue >= 2.5 && maxValue < 3.5){
	                		   
	                		   seekBar.setSelectedMaxValue(3);
	                	   }
	                	   if(maxValue >= 3.5 && maxValue < 4.5){
	                		   
	                		   seekBar.setSelectedMaxValue(4);
	                	   }
	                	   if(maxValue >= 4.5 && maxValue < 5.5){
	                		   
	                		   seekBar.setSelectedMaxValue(5);
	                	   }
	                	   if(maxValue >= 5.5 && maxValue < 6.5){
	                		   
	                		   seekBar.setSelectedMaxValue(6);
	                	   }
	                	   if(maxValue >= 6.5 && maxValue < 7.5){
	                		   
	                		   seekBar.setSelectedMaxValue(7);
	                	   }
	                	   if(maxValue >= 7.5){
	                		   
	                		   seekBar.setSelectedMaxValue(8);
	                	   }
	                	   
	                	   // Equal thumbs would give an empty range, so max moves one step up,
	                	   // with the index clamped to pic.length-1: min 3 and max 3 gives pic[3]
	                	   // to pic[4], "1500" to "2000", while min 7 and max 7 keeps index 7 for
	                	   // both.
	                	   if(minValue == maxValue){
	                		   
	                		   seekBar.setSelectedMaxValue(minValue+1);
	                		   maxValue = Math.min(minValue+1, pic.length-1);
	                	   }
	                	   pric1 = pic[minValue];
	                	   pric2 = pic[maxValue];
	                	   
	                  }
	              });
				
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.rootview);
				  layout.addView(seekBar);
		// 结束  滑动条
				
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);//设置弹出框加载的布局
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);//设置对话框位置
		lp.x = 0;//设置x坐标
		lp.y = 50;//设置Y坐标
		lp.height =700;//设置对话框高
		lp.alpha = 0.9f; //设置对话框透明度
		window.setAttributes(lp);
		dialog.show();//显示对话框
		
		// Looked up in the dialog's view, not the activity's, so it closes the dialog only and
		// fetches nothing.
		TextView tv = (TextView) view.findViewById(R.id.ch_bt);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
	    
		// Confirm resets to page 1 and reloads with the filters currently held in the fields.
		TextView com1 = (TextView) view.findViewById(R.id.wc_bt);
		com1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(asyn != null) asyn.cancel(true);
				tg_list = new ArrayList<HashMap<String,Object>>(); 
				start =1;
				geneItems();
				dialog.dismiss();
			}
		});
	    rg1 = (RadioGroup) view.findViewById(R.id.ty1);
	    rg2 = (RadioGroup) view.findViewById(R.id.ty2);
	    rg3 = (RadioGroup) view.findViewById(R.id.ty3);
		
		// rg1 and rg2 together form one type choice split over two groups, kept exclusive by their
		// listeners.
		rg1.setOnCheckedChangeListener(new chooseType1());
		rg2.setOnCheckedChangeListener(new chooseType2());
		rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The sort code (0, 1 or 2) goes into the "sort" query parameter; ids outside
				// these cases leave sort unchanged.
				switch(checkedId){
					case R.id.t1 : 
						sort = 0;
						break;
					case R.id.t2 :
						sort = 1;
						break;
					case R.id.t3 :
						sort = 2;
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sx_bt : //	筛选条件
				// Built on the first tap; later taps show the same dialog again.
				if(dialog == null){
					
					popupwindow();
				}else{
					
				dialog.show();
				}
				break;
			case R.id.ch_bt : //	选择城市
				Intent intent1=new Intent(TgtypeActivity.this, CityList.class);
				startActivity(intent1);
				break;
		}
	}
	/**
	 * The other group is cleared with its listener detached because clearCheck fires
	 * onCheckedChanged with -1. If chooseType2 were still attached, it would clear rg1 in turn and
	 * the new choice would be lost. A -1 id matches no case, so type stays as it was.
	 */
	class chooseType1 implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			//解决单选冲突
			rg2.setOnCheckedChangeListener(null);
			rg2.clearCheck();
			rg2.setOnCheckedChangeListener(new chooseType2());
			switch(checkedId){
				case R.id.ys : 
					type = 1;
					break;
				case R.id.yy :
					type = 2;
					break;
				case R.id.zy :
					type = 3;
				break;
				case R.id.pm :
					type = 4;
					break;
			}
		}
		
	}
	/**
	 * Mirror of chooseType1 for the second group: activity 5, other 6, and all 0.
	 */
	class chooseType2 implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			rg1.setOnCheckedChangeListener(null);
			rg1.clearCheck();
			rg1.setOnCheckedChangeListener(new chooseType1());
			switch(checkedId){
				case R.id.hd : 
					type = 5;
					break;
				case R.id.qt :
					type = 6;
					break;
				case R.id.qb :
					type = 0;
				break;
			}
		}
		
	}

public void onResume(){
	super.onResume();
	// Umeng session tracking needs onResume and onPause to be called in pairs for each screen.
	MobclickAgent.onResume(this);
	}
public void onPause(){
	super.onPause();
	MobclickAgent.onPause(this);
}
@Override
public void onRefresh() {
	// After a one-second delay on the main thread, page 1 is reloaded; onLoad only updates the
	// refresh time label, because onPreExecute already stops the refresh indicator.
	mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			if(asyn != null) asyn.cancel(true);
			tg_list = new ArrayList<HashMap<String,Object>>(); 
			start = 1;
			
			String num = "&p="+1+"&city="+CityList.cityName+"&type="+type+"&sort="+sort+"&banben="+Infor.version+"&price1="+pric1+"&price2="+pric2+
					"&uid="+LoginTask.uid;
			String url=tg_url+num;
			asyn = new UseAsyn();
			asyn.execute(url);
			onLoad();
		}
	}, 1000);
}
@Override
public void onLoadMore() {
	mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			// The page is advanced before the fetch, and its rows are appended to the current
			// tg_list.
			start +=1;
			geneItems();
			onLoad();
		}
	}, 1000);
}

/**
 * Fetches page start with the current filters, city, version and uid; it neither cancels a running
 * task nor resets tg_list, so callers that replace results do that first.
 */
private void geneItems() {
	String num = "&p="+start+"&city="+CityList.cityName+"&type="+type+"&sort="+sort+"&banben="+Infor.version+"&price1="+pric1+"&price2="+pric2+
			"&uid="+LoginTask.uid;
	String url=tg_url+num;
	asyn = new UseAsyn();
	asyn.execute(url);
}
private void onLoad() {
	// Only the day is shown as the refresh time, in yyyy-MM-dd form.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	String date = sdf.format(new Date());
	listview.setRefreshTime(date);
}
 /**
  * Each task fetches one URL; rows are appended to whatever list tg_list refers to when
  * onPostExecute runs.
  */
 class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>>{

	@Override
	protected void onPostExecute(List<HashMap<String, Object>> result) {
		super.onPostExecute(result);
		// doInBackground always returns a list, never null, so result can be iterated directly.
		for(int i=0;i<result.size();i++){
			
			tg_list.add(result.get(i));
		}
		showTg(tg_list);
	}
	@Override
	protected void onPreExecute() {
		// ll is made visible before the request and hidden again by showTg.
		ll.setVisibility(View.VISIBLE);
		listview.stopRefresh();
		listview.stopLoadMore();
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	@Override
	protected List<HashMap<String, Object>> doInBackground(String... params) {
		// A new client is created per request, and the finally block shuts it down on every path.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		List<HashMap<String, Object>> mlist = new ArrayList<HashMap<String,Object>>();
		try {
            HttpParams hp = new BasicHttpParams();
            // 3000 ms connect and read timeouts; a timeout ends in the catch block.
            HttpConnectionParams.setConnectionTimeout(hp, 3000);   //设置连接超时和 Socket 超时
             HttpConnectionParams.setSoTimeout(hp, 3000);
             httpGet.setParams(hp);

			HttpResponse httpResponse = httpClient.execute(httpGet);
             
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Non-200 responses and exceptions both return mlist: empty, or holding the rows
			// parsed before a failure partway through the loop.
			if (statusCode == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				// A leading byte-order mark would stop JSONObject parsing, so the text is cut to
				// the span from the first "{" to the last "}".
				if(result != null && result.startsWith("\ufeff")){
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}")+1);
				}
				JSONObject object = new JSONObject(result);

				// The payload is nested content, then jobsArr, then rows and pages, and each level
				// arrives as a JSON string that has to be parsed again.
				String content = object.getString("content");
				JSONObject jobs = new JSONObject(content);
				
				String jobsArr = jobs.getString("jobsArr");
				JSONObject jobsarr = new JSONObject(jobsArr);
				String rows = jobsarr.getString("rows");
				p = Integer.parseInt(jobsarr.getString("pages"));
				JSONArray array = new JSONArray(rows);
				HashMap<String, Object> map = null;
			
				for (int i = 0; i < array.length(); i++) {
					JSONObject object3 = (JSONObject) array.getJSONObject(i);
					map = new HashMap<String, Object>();
					String infor = object3.getString("userInfo");

					JSONObject object4 = new JSONObject(infor);

					map.put("user_id", object4.get("id"));

					map.put("user_type", object4.get("user_type"));
					map.put("name", object4.get("nickname"));
					map.put("renzheng", object4.get("renzheng"));
					// The server type code indexes type1; a code outside 0 to 6 throws and ends
					// the loop.
					map.put("type", type1[Integer.parseInt(object3.getString("type"))]);
					map.put("work_address", object3.getString("work_address"));
					String imUrl;
					// Avatars not starting with "http" are treated as relative paths on the image
					// host.
					if(object4.getString("middle_avatar").startsWith("http")){
						
						 imUrl = object4.getString("middle_avatar");
					}else{
						imUrl =  "http://www.imagehost.example/" +object4.getString("middle_avatar");
					}
					
					// This local start shadows the page field. For values in yyyy-MM-dd form,
					// characters 5 to 9 are MM-dd, so time reads "MM-dd~MM-dd".
					String start= object3.getString("setWorkTime");
					String end =object3.getString("work_date_end");

		            map.put("time", start.substring(5, 10)+"~"+end.substring(5, 10));
					map.put("huodongfang",object3.getString("huodongfang"));
					map.put("price_min", object3.getString("price_min"));
				
					map.put("yaoqiu", Html.fromHtml(object3.getString("yaoqiu")));
					map.put("addtime", object3.getString("addtime"));
					map.put("jobid", object3.getString("id"));
					map.put("isJoin", object3.getString("isJoin"));
					map.put("imageUrl", imUrl);
					map.put("image", object3.getString("image"));
					
					map.put("num", object3.getString("num"));
					map.put("phoneinfo", object4.getString("phone"));
					mlist.add(map);
				}
				return mlist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return mlist;
	}
	
}
	    
public void showTg(final List<HashMap<String, Object>> result) {
	// Receives the whole accumulated tg_list, so the empty branch runs only when no rows have
	// arrived since the last reset.
	if (result.size() != 0) {
		ql.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);

		// A new adapter is created on every call, so the list rebinds all its rows.
		adapter = new TgAdapter(tg_list, TgtypeActivity.this,mImageLoader);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged(); //通知数据已改变

		// Selects twelve rows before the end: with 30 rows loaded, position 18.
		listview.setSelection(tg_list.size()-12);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				Intent intent = new Intent(TgtypeActivity.this,
						TgMess.class);
				// The clicked position is shifted down by one before indexing result, so list
				// position 1 opens row 0.
				intent.putExtra("jobid", result.get(arg2 - 1)
						.get("jobid").toString());

				startActivity(intent);
			}
		});
	} else {
		// With no rows, ql is shown and the list is hidden.
		ql.setVisibility(View.VISIBLE);
		ll.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
	}
}
}
