/*
 * Shows and saves a user's work settings: a price range on an eight-step range bar, up to three
 * work types from six checkboxes, a work city chosen on another screen, and a push-notification
 * toggle. When the device is online, setTask fetches the saved settings on start and fills the
 * widgets. The widget listeners then record each change into price_map, ty_map, y_map and wcity.
 * Pressing the back view posts those fields through PostSetinfo and closes the screen, but only
 * once a price is known, which means after a successful load or a move of the bar.
 */
package com.ui.quanmeiapp.artistsinfor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.tools.SelectBgmap;
import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.cityselect.TcityList;
import com.ui.quanmeiapp.push.ExampleUtil;
import com.ui.quanmeiapp.view.RangeSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WorkSet extends ActivitySupport implements View.OnClickListener{
	
	private TextView fh,tv,fx;
	private RangeSeekBar<Integer> seekBar;
	private String price1;
	private String price2,type,wcity,city,yuyue;
	private CheckBox ts,ys,yy,zy,pm,hd,qt;
	private RelativeLayout ct,bd;
	/**
	 * Holds a single "price" key in "min,max" form; onClick saves only when this map is not empty.
	 */
	private HashMap<String, String> price_map = new HashMap<String, String>();
	/**
	 * Holds "yuyue": "0" while the toggle is checked and "1" while it is not.
	 */
	private HashMap<String, String> y_map =new HashMap<String, String>();
	/**
	 * Maps each type tag "1" to "6" to itself while its box is checked, and to the text "null"
	 * once it is unchecked.
	 */
	private HashMap<String, String> ty_map =new HashMap<String, String>();
	/**
	 * Holds the type boxes that are checked now, keyed by tag; its size caps the selection at
	 * three.
	 */
	private HashMap<String, CheckBox> cb_ck=new HashMap<String, CheckBox>();
	private String[] type1={"影视类","音乐类","综艺类","平面类","活动类","其它"};
	/**
	 * Reverse of the first seven pic entries: maps a price string to its bar step.
	 */
	private HashMap<String, Integer> p_map = new HashMap<String, Integer>();
	
	/**
	 * Maps each type tag to its checkbox so that loaded types can be ticked again.
	 */
	private HashMap<String, CheckBox> ck_map = new HashMap<String, CheckBox>();
	
	private Dialog dl;
	/**
	 * Price for each bar step from 0 to 7, indexed by the selected handle values.
	 */
	private String[] pic = new String[] { "0", "500", "1000", "1500","2000", "5000","10000","0"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_set);
		fh=(TextView) findViewById(R.id.fh);
		fh.setOnClickListener(this);
		// Registered before the network check, so the unregister in onDestroy always has a
		// receiver to remove.
		registerMessageReceiver();
		// When offline, init is skipped and only fh is wired. price_map then stays empty, so
		// pressing fh just closes the screen.
		if (NetWork.IsHaveInternet(this.getApplicationContext())) {
			init();
		} else {
			Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void init(){
		
		tv=(TextView) findViewById(R.id.tv);
		ct=(RelativeLayout) findViewById(R.id.ct);
		ts=(CheckBox) findViewById(R.id.ts);
		ys=(CheckBox) findViewById(R.id.ys);
		yy=(CheckBox) findViewById(R.id.yy);
		zy=(CheckBox) findViewById(R.id.zy);
		pm=(CheckBox) findViewById(R.id.pm);
		hd=(CheckBox) findViewById(R.id.hd);
		qt=(CheckBox) findViewById(R.id.qt);
		bd=(RelativeLayout) findViewById(R.id.bd);
		fx=(TextView) findViewById(R.id.fx);
		
		// These maps must be filled before the loaded result arrives, because onPostExecute looks
		// values up in both.
		p_map.put("0", 0);
		p_map.put("500", 1);
		p_map.put("1000", 2);
		p_map.put("1500", 3);
		p_map.put("2000", 4);
		p_map.put("5000", 5);
		p_map.put("10000", 6);
    	
		ck_map.put("1", ys);
		ck_map.put("2", yy);
		ck_map.put("3", zy);
		ck_map.put("4", pm);
		ck_map.put("5", hd);
		ck_map.put("6", qt);
		
		setck(ys,"1");
		setck(yy,"2");
		setck(zy,"3");
		setck(pm,"4");
		setck(hd,"5");
		setck(qt,"6");
		
		// The bar covers steps 0 to 7, and each step is an index into pic.
		seekBar = new RangeSeekBar<Integer>(0, 7, this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.rootview);
		layout.addView(seekBar);
		
		String url = MyIp.tgset+"&uid="+LoginTask.uid;
		setTask task=new setTask();
		// onPostExecute runs on the main thread only after init returns, so the listeners below
		// are already attached when loaded values are set. Restoring the toggle therefore fills
		// y_map.
		task.execute(url);
		
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
					@Override
					public void onRangeSeekBarValuesChanged(
							RangeSeekBar<?> bar, Integer minValue,
							Integer maxValue) {
						
						// The values are Integers, so each range check puts a handle back on the
						// step it is already at. The one exception is that the max handle is
						// lifted to at least step 1.
						if (minValue<0.5){
							seekBar.setSelectedMinValue(0);
						}
						if (minValue>=0.5 && minValue<1.5){
							seekBar.setSelectedMinValue(1);
						}
						if (minValue>=1.5 && minValue<2.5){
							seekBar.setSelectedMinValue(2);
						}
						if (minValue>=2.5 && minValue<3.5){
							seekBar.setSelectedMinValue(3);
						}
						if (minValue>=3.5 && minValue<4.5){
							seekBar.setSelectedMinValue(4);
						}
						if (minValue>=4.5 && minValue<5.5){
							seekBar.setSelectedMinValue(5);
						}
						if (minValue>=5.5 && minValue<6.5){
							seekBar.setSelectedMinValue(6);
						}
						if (minValue>=6.5){
							seekBar.setSelectedMinValue(7);
						}
						if (maxValue<1.5){
							seekBar.setSelectedMaxValue(1);
						}
						if (maxValue>=1.5 && maxValue<2.5){
							seekBar.setSelectedMaxValue(2);
						}
						if (maxValue>=2.5 && maxValue<3.5){
							seekBar.setSelectedMaxValue(3);
						}
						if (maxValue>=3.5 && maxValue<4.5){
							seekBar.setSelectedMaxValue(4);
						}
						if (maxValue>=4.5 && maxValue<5.5){
							seekBar.setSelectedMaxValue(5);
						}
						if (maxValue>=5.5 && maxValue<6.5){
							seekBar.setSelectedMaxValue(6);
						}
						if (maxValue>=6.5 && maxValue<7.5){
							seekBar.setSelectedMaxValue(7);
						}
						if (maxValue>=7.5){
							seekBar.setSelectedMaxValue(8);
						}
						// When both handles meet, the max handle moves up one step, and maxValue
						// is clamped to 7 so it stays inside pic. For example, both on 3 gives
						// "1500,2000" and both on 7 gives "0,0".
						if (minValue==maxValue){
							seekBar.setSelectedMaxValue(minValue+1);
							maxValue=Math.min(minValue+1, pic.length-1);
						}
						// Example: min on step 1 and max on step 4 store price "500,2000".
						price1=pic[minValue];
						price2=pic[maxValue];
						price_map.put("price", price1+","+price2);
					}

				});
		
		ts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked resumes push and stores "0". Unchecked initialises push, stops it and
				// stores "1".
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
					y_map.put("yuyue", "0");
				}else {
					JPushInterface.init(getApplicationContext());
					JPushInterface.stopPush(getApplicationContext());
					y_map.put("yuyue", "1");
				}
			}
		});
		ct.setOnClickListener(this);
		fx.setOnClickListener(this);
		bd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			// An empty price_map means nothing was loaded and the bar was never moved, so nothing
			// is posted.
			if (price_map.size()!=0){
				if(ty_map.size()!=0){
					// Each pass puts a tag in front of type, so the text lists tags 6 down to 1
					// and ends with the starting null. Tags that were never touched or were
					// unchecked appear as "null". Example: with only tag 2 checked, the result is
					// "null,null,null,null,2,null,null".
					for(int i=1;i<7;i++){
						type=ty_map.get(String.valueOf(i).toString())+","+type;
					}
				}
				
				List<NameValuePair> paramas = new ArrayList<NameValuePair>();
				paramas.add(new BasicNameValuePair("uid", String.valueOf(LoginTask.uid)));
				paramas.add(new BasicNameValuePair("price", price_map.get("price")));
				// Fields never set here are left out, so they keep their saved values.
				if (type != null) {
					paramas.add(new BasicNameValuePair("zhiyes", type));
				}
				Log.d("type", String.valueOf(type));
				if (wcity != null) {
					paramas.add(new BasicNameValuePair("work_city", wcity));
				}
				Log.d("wcity", String.valueOf(wcity));
				if (y_map.get("yuyue") != null) {
					paramas.add(new BasicNameValuePair("yuyue", y_map.get("yuyue")));
				}
				PostSetinfo info = new PostSetinfo(WorkSet.this, paramas, 9);
				Log.d("Mapppppp", String.valueOf(type));
				info.execute(MyIp.postset);
			}
			// The screen closes whether or not a post was started.
			System.gc();
			finish();
			break;
		case R.id.ct:
			Intent intent2 = new Intent(WorkSet.this, TcityList.class);
			startActivityForResult(intent2, 3);
			break;
		case R.id.bd:
			Intent intent = new Intent(WorkSet.this, MyBound.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 matches the city request started from ct, and 4 is the result code
		// expected back. The last five characters of the "citys" extra are cut off before the
		// value is shown and kept as wcity.
		if (requestCode == 3&& resultCode == 4) {
			Bundle bundle = data.getExtras();
			String city = bundle.getString("citys");
			Log.d("cccccccc", city);
			tv.setText(city.substring(0, city.length()-5).toString());
			wcity=city.substring(0, city.length()-5).toString();
		}
	}
	
	/**
	 * True only between onResume and onPause; it is static so other classes can read it.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onResume() {
		isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		isForeground = false;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private MessageReceiver mMessageReceiver;

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Listens only for MESSAGE_RECEIVED_ACTION, at high priority.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				// The extras line is added only when extras is not empty.
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}
	
	/**
	 * Loads the saved settings off the main thread into a map with the keys price, type, citys and
	 * on_off. It shows a loading dialog before the request and dismisses it afterwards.
	 */
	class setTask extends AsyncTask<String, Integer, HashMap<String, String>>{

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HttpClient httpClient=new DefaultHttpClient();
			HttpGet httpGet=new HttpGet(params[0]);
			 HashMap<String, String> map = null;
		   try {
			   HttpResponse httpResponse =httpClient.execute(httpGet);
			   int statusCode = httpResponse.getStatusLine().getStatusCode();
			   // Only a 200 response is parsed; for any other status the map stays null.
			   if (statusCode==200) {
				   String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				   // The whole body is URL-decoded. If it starts with a byte-order mark, it is cut
				   // down to the text from the first "{" to the last "}".
				   String  result =  URLDecoder.decode(strResult,"utf-8") .trim();
				   if ( result != null && result.startsWith( "\uFEFF" )) {
				    result = result.substring(result .indexOf("{" ), result.lastIndexOf("}")+1);
				   }
				   JSONObject json=new JSONObject(result);
				   // "content" holds a JSON string that is parsed a second time below.
				   String content=json.getString("content");
				    map = new HashMap<String, String>();
				   Log.d("setcontent", content);
				   JSONObject contentJson=new JSONObject(content);
				   // Each empty field gets a default: price "0,0", works "1", a fixed city, and
				   // yuyue "0".
				   if (contentJson.getString("price").equals("")||contentJson.getString("price")==null) {
					   map.put("price", "0,0");
				   }else {
					   String price=contentJson.getString("price");
					   map.put("price", price);
				   }
				   if (contentJson.getString("works").equals("")||contentJson.getString("works")==null) {
					   map.put("type", "1");
				   }else {
					   String type=contentJson.getString("works");
					   map.put("type", type);
				   }
				   if (contentJson.getString("work_city").equals("")||contentJson.getString("work_city")==null) {
					   map.put("citys", "上海");
				   }else {
					   String citys=contentJson.getString("work_city");
					   map.put("citys", citys);
				   }
				   if (contentJson.getString("yuyue").equals("")||contentJson.getString("yuyue")==null) {
					   map.put("on_off", "0");
				   }else {
					   String on_off=contentJson.getString("yuyue");
					   map.put("on_off", on_off);
				   }
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, String> map) {
			super.onPostExecute(map);
			// A null or empty map leaves the widgets unchanged, but the dialog is still dismissed
			// below.
			if (map!=null && map.size()!=0) {
				tv.setText(map.get("citys"));
				wcity=map.get("citys");
				// An empty type ticks hd. Otherwise the listed tags are ticked through getck,
				// which goes through the setck listeners and so refills cb_ck and ty_map.
				if (map.get("type").toString().equals("")) {
					hd.setChecked(true);
				}else {
					String[] st=StringUtil.convertStrToArray(map.get("type").toString());
					getck(st);
				}
				// The first price part is converted to its bar step through p_map.
				seekBar.setSelectedMinValue(p_map.get((StringUtil.convertStrToArray(map.get("price"))[0])));
				// An upper price of "0" is read as no upper bound and moves the max handle to 7,
				// the last step, as the "0,0" default does.
				if (p_map.get((StringUtil.convertStrToArray(map.get("price"))[1]))==0) {
					seekBar.setSelectedMaxValue(7);
					price2=pic[7];
				}else {
					seekBar.setSelectedMaxValue(p_map.get((StringUtil.convertStrToArray(map.get("price"))[1])));
					price2=pic[(p_map.get(StringUtil.convertStrToArray(map.get("price"))[1]))];
				}
				price1=pic[(p_map.get(StringUtil.convertStrToArray(map.get("price"))[0]))];
				
				price_map.put("price", price1+","+price2);
				// on_off 0 checks the toggle and 1 unchecks it; other numbers and non-numeric text
				// leave it unchanged.
				if(SelectBgmap.isNumeric(map.get("on_off").toString())){
				     if (Integer.parseInt(map.get("on_off"))==0) {
				    	 ts.setChecked(true);
					}
					 if (Integer.parseInt(map.get("on_off"))==1) {
						 ts.setChecked(false);
					}
				}
			}
			dl.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in dl so that onPostExecute can dismiss it.
			View v1 = LayoutInflater.from(WorkSet.this).inflate(R.layout.loading_view, null);
    		dl = new Dialog(WorkSet.this, R.style.MyDialogStyle);
    		Window window = dl.getWindow();
    		window.requestFeature(Window.FEATURE_NO_TITLE);
    		dl.setContentView(v1);
    		WindowManager.LayoutParams lp = window.getAttributes();
    		window.setGravity(Gravity.CENTER); // 显示在屏幕中心
    		lp.x = 0;
    		lp.y = 0;
    		TextView tv = (TextView) v1.findViewById(R.id.tv);
    		tv.setText("提交中...");
    		window.setAttributes(lp);
    		dl.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
	}
	private void setck(final CheckBox cb,final String tag) {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					// When three boxes are already checked, a fourth is unchecked at once. That
					// call re-enters this listener with false, and since the tag is not in cb_ck
					// it changes nothing.
					if (cb_ck.size()>2) {
						cb.setChecked(false);
					}else {
						cb_ck.put(tag, cb);
						ty_map.put(tag, tag);
						cb.setChecked(true);
					}
				}else if(cb_ck.get(tag)!=null){
						cb_ck.remove(tag);
						// "null" is stored rather than the key removed, so the saved type list
						// still marks this tag.
						ty_map.put(tag, "null");
				}
			}
		});
	}
	private void getck(String [] st) {
		for(int i=0;i<st.length;i++){
			// Skips the "null" placeholders and empty entries written on save, and values that are
			// no tag from 1 to 6, such as the "0" (all types) that MyWorkSet can save.
			if (!st[i].equals("null") && st[i]!=null && !st[i].equals("") && ck_map.get(st[i]) != null){
				Log.d("ttttttt",st[i]);
				ck_map.get(st[i]).setChecked(true);
			}else{
				Log.d("ssssssssss", st[i]);
			}
		}
	}
}
