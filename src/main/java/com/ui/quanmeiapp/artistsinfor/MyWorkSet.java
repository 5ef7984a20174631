/*
 * Shows and edits the logged-in user's work settings: working city, creative type, price range and
 * whether push notifications are on. onCreate registers a broadcast receiver. Only when a network
 * connection is present does init bind the views and start setTask, which fetches the saved
 * settings by uid, restores them on screen and closes its loading dialog. Changes the user makes
 * to city, price and push are queued in the activity's map, and a tapped creative type is kept in
 * type. onStop posts whatever was queued through PostSetinfo. The receiver is unregistered in
 * onDestroy, and the share button opens a one-key share panel.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
import com.cyretra.infor.MyIp;
import com.tools.ChangeTv;
import com.tools.NetWork;
import com.tools.SelectBgmap;
import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.cityselect.CityList;
import com.ui.quanmeiapp.push.ExampleUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 我的工作设置
 */
public class MyWorkSet extends ActivitySupport implements OnClickListener{
	
	/**
	 * 返回按钮
	 */
	private TextView backButton;
	/**
	 * 城市文字提示
	 */
	private TextView cityText;
	/**
	 * 城市layout布局
	 */
	private RelativeLayout cityLayout;
	
	/**
	 * 消息推送CheckBox
	 */
	private CheckBox pushCheckBox;
	/**
	 * 创作文字提示
	 */
	/**电影*/
	private TextView filmTypeText;
	/**音乐*/
	private TextView musicTypeText;
	/**综艺*/
	private TextView varietyTypeText;
	/**平面*/
	private TextView printTypeText;
	/**活动*/
	private TextView eventTypeText;
	/**其他*/
	private TextView otherTypeText;
	private TextView et;
	/**
	 * 定价SeekBar
	 */
	private SeekBar priceSeekBar;
	/**
	 * 绑定 分享按钮
	 */
	private RelativeLayout boundLayout;
	private TextView shareButton;
	/**
	 * 设置map
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * 设置loading
	 */
	private Dialog loadingDialog;
	private String city;
	/**
	 * Creative type code picked by a tap in this session, 1 to 6 for film, music, variety, print,
	 * event and other; it stays 0 until one of those views is tapped.
	 */
	private int type;
	private String yuyue;
	private String[] type1 = {"全部","影视类","音乐类","综艺类","平面类","活动类","其它"};
	/**
	 * Reverse lookup from a price lower bound to its seek bar step, filled in init; for example
	 * "1500" gives step 3, matching priceBounds[3].
	 */
	private HashMap<String, Integer> p_map = new HashMap<String, Integer>();
	/**
	 * Consecutive entries form the range sent for each seek bar step: step k sends priceBounds[k]
	 * and priceBounds[k+1]. So step 0 is "0,500" and step 6 is "10000,0", the only range whose
	 * upper value is 0.
	 */
	private String[] priceBounds = {"0","500","1000","1500","2000","5000","10000","0"};
	private String price1;
	private String price2;
	
	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywork_set);
		backButton = (TextView) findViewById(R.id.fh);
		backButton.setOnClickListener(this);
		
		// The receiver is registered before the network check, so onDestroy, which unregisters it
		// unconditionally, always has a registration to undo.
		registerMessageReceiver();
		// 判断网络 数据请求数据
		if(NetWork.IsHaveInternet(getApplicationContext())){
			init();
		}else{
			Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void init(){
		/**城市提示*/
		cityText = (TextView) findViewById(R.id.tv);
		// 城市列表activity
		cityLayout = (RelativeLayout) findViewById(R.id.ct);
		// 消息推送
		pushCheckBox = (CheckBox) findViewById(R.id.ts);
		// 设置创作
		/**电影*/
		filmTypeText = (TextView) findViewById(R.id.ys);
		/**音乐*/
		musicTypeText = (TextView) findViewById(R.id.yy);
		/**综艺*/
		varietyTypeText = (TextView) findViewById(R.id.zy);
		/**平面*/
		printTypeText = (TextView) findViewById(R.id.pm);
		/**活动*/
		eventTypeText = (TextView) findViewById(R.id.hd);
		/**其他*/
		otherTypeText = (TextView) findViewById(R.id.qt);
		
		/**绑定自媒体*/
		boundLayout = (RelativeLayout) findViewById(R.id.bd);
		//分享
		shareButton = (TextView) findViewById(R.id.fx);
		
		// These keys must match the lower bounds in priceBounds so onPostExecute can turn a loaded
		// price back into a seek bar position.
		p_map.put("0", 0);
		p_map.put("500", 1);
		p_map.put("1000", 2);
		p_map.put("1500", 3);
		p_map.put("2000", 4);
		p_map.put("5000", 5);
		p_map.put("10000", 6);
		//获取内容
		String seturi = MyIp.tgset+"&uid="+LoginTask.uid;
		// The task fills the views asynchronously, and the listeners below are attached before it
		// finishes, so the restore in onPostExecute can trigger them.
		new setTask().execute(seturi);
		
		
		//设置剧类型
		filmTypeText.setOnClickListener(new OnClickListener() {
			// Each tap records its type code and passes the tapped view to ChangeTv.seleTexts
			// first, followed by the other five; onPostExecute repeats the same calls for codes 1
			// to 6 when restoring.
			public void onClick(View v) {
				type = 1;
				ChangeTv.seleTexts(MyWorkSet.this,filmTypeText,musicTypeText,varietyTypeText,printTypeText,eventTypeText,otherTypeText);
				
			}
		});
		
		musicTypeText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				type = 2;
				ChangeTv.seleTexts(MyWorkSet.this,musicTypeText,filmTypeText,varietyTypeText,printTypeText,eventTypeText,otherTypeText);
			}
		});
		
		varietyTypeText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				type = 3;
				ChangeTv.seleTexts(MyWorkSet.this,varietyTypeText,musicTypeText,filmTypeText,printTypeText,eventTypeText,otherTypeText);
				
			}
		});
		printTypeText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				type = 4;
				ChangeTv.seleTexts(MyWorkSet.this,printTypeText,musicTypeText,varietyTypeText,filmTypeText,eventTypeText,otherTypeText);
				
			}
		});
		eventTypeText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				type = 5;
				ChangeTv.seleTexts(MyWorkSet.this,eventTypeText,otherTypeText,printTypeText,musicTypeText,varietyTypeText,filmTypeText);		
			}
		});
		otherTypeText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				type = 6;
				ChangeTv.seleTexts(MyWorkSet.this,otherTypeText,eventTypeText,printTypeText,musicTypeText,varietyTypeText,filmTypeText);
			}
		});
		
		
		pushCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored yuyue value is the inverse of the box: checked (push resumed) stores
				// "0" and unchecked (push stopped) stores "1". onPostExecute reads the same
				// encoding back from on_off.
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
					map.put("yuyue", "0");
				} else {
					JPushInterface.init(getApplicationContext());
					JPushInterface.stopPush(getApplicationContext());
					map.put("yuyue", "1");
				}
			}
		});
		
		priceSeekBar = (SeekBar) findViewById(R.id.rootview);
		priceSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			public void onStartTrackingTouch(SeekBar seekBar) {		
			}
			// Each step stores "lower,upper" in map under price; for example, progress 4 gives
			// price1 "2000", price2 "5000" and price "2000,5000". Progress outside 0 to 6 leaves
			// map untouched.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				switch (progress) {
				case 0:
					price1 = priceBounds[0];
					price2 = priceBounds[1];
					map.put("price", price1+","+price2);
					break;
				case 1:
					price1 = priceBounds[1];
					price2 = priceBounds[2];
					map.put("price", price1+","+price2);
					break;
				case 2:
					price1 = priceBounds[2];
					price2 = priceBounds[3];
					map.put("price", price1+","+price2);
					break;
				case 3:
					price1 = priceBounds[3];
					price2 = priceBounds[4];
					map.put("price", price1+","+price2);
					break;
				case 4:
					price1 = priceBounds[4];
					price2 = priceBounds[5];
					map.put("price", price1+","+price2);
					break;
				case 5:
					price1 = priceBounds[5];
					price2 = priceBounds[6];
					map.put("price", price1+","+price2);
					break;
				case 6:
					price1 = priceBounds[6];
					price2 = priceBounds[7];
					map.put("price", price1+","+price2);
					break;
				default:
					break;
				}
				
			}
		});
		
		cityLayout.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		boundLayout.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id. The back view is wired in onCreate and the other three in init, so
	 * without a network only back responds.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.ct:
			Intent intent2 = new Intent(MyWorkSet.this,CityList.class);
			// Request code 3 is what onActivityResult checks to recognise the city pick.
			startActivityForResult(intent2, 3);
			break;
		case R.id.bd:
			Intent intent = new Intent(MyWorkSet.this, MyBound.class);
			startActivity(intent);
			break;
		case R.id.fx:
			showShare();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 counts as a chosen city; the citys extra both updates the label and
		// queues work_city for the post in onStop.
		if(requestCode == 3){
			if(resultCode == 2){
				 cityText.setText(data.getExtras().getString("citys"));
				 map.put("work_city", data.getExtras().getString("citys"));
			}
		}
	}

	@ Override
	protected void onResume() {
		// isForeground is static, so any code can read it without an instance to see whether this
		// screen sits between onResume and onPause.
		isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@ Override
	protected void onPause() {
		isForeground = false;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	//获数据
	class setTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		@ Override
		protected HashMap<String, String>  doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			HashMap<String, String> map = null;
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if(statusCode == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					// The body is URL-decoded before parsing; when it begins with a byte-order
					// mark, only the text from the first "{" to the last "}" is kept.
					String rult = URLDecoder.decode(strResult, "utf-8").trim();// URL 解码
					if (rult != null && rult.startsWith("\ufeff")) {
						rult = rult.substring(rult.indexOf("{"), rult.lastIndexOf("}") + 1);
					}
					JSONObject jsons = new JSONObject(rult);
					// The settings arrive as a JSON string inside the content field, so they are
					// parsed a second time.
					String myset = jsons.getString("content");
					map = new HashMap<String, String>();
					Log.d("setcontent", myset);
					JSONObject json = new JSONObject(myset);
					// Each server field is copied under a new key: works becomes type, work_city
					// becomes citys and yuyue becomes on_off. An empty value falls back to a
					// default; for example, an empty price becomes "0,0".
					if(!json.getString("price").equals("")&&json.getString("price")!=null){
						String rix = json.getString("price");
						map.put("price", rix);
					}else{
						map.put("price", "0,0");
					}
					if(!json.getString("works").equals("")&&json.getString("works")!=null){
						String type = json.getString("works");
						map.put("type", type);
					}else{
						map.put("type", "1");
					}
					if(!json.getString("work_city").equals("")&&json.getString("work_city")!=null){
						String citys = json.getString("work_city");
						map.put("citys", citys);
					}else{
						map.put("citys", "上海");
					}
					if (!json.getString("yuyue").equals("")&&json.getString("yuyue")!=null) {
						String on_off = json.getString("yuyue");
						map.put("on_off", on_off);
					}else{
						map.put("on_off", "0");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}return map;
		}
		
		/**
		 * Runs on the UI thread; with a non-empty result it restores the city label, the type
		 * highlight, the seek bar and the push box.
		 */
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			if(result!=null && result.size()!=0){
				cityText.setText(result.get("citys"));
				// A non-numeric type skips the highlight, and a number outside 1 to 6 falls to
				// default and changes nothing.
				if(SelectBgmap.isNumeric(result.get("type").toString())){
				switch (Integer.parseInt(result.get("type"))) {
				case 1:
					ChangeTv.seleTexts(MyWorkSet.this,filmTypeText,musicTypeText,varietyTypeText,printTypeText,eventTypeText,otherTypeText);
					break;
				case 2:
					ChangeTv.seleTexts(MyWorkSet.this,musicTypeText,filmTypeText,varietyTypeText,printTypeText,eventTypeText,otherTypeText);
					break;
				case 3:
					ChangeTv.seleTexts(MyWorkSet.this,varietyTypeText,musicTypeText,filmTypeText,printTypeText,eventTypeText,otherTypeText);
					break;
				case 4:
					ChangeTv.seleTexts(MyWorkSet.this,printTypeText,musicTypeText,varietyTypeText,filmTypeText,eventTypeText,otherTypeText);
					break;
				case 5:
					ChangeTv.seleTexts(MyWorkSet.this,eventTypeText,otherTypeText,printTypeText,musicTypeText,varietyTypeText,filmTypeText);
					break;
				case 6:
					ChangeTv.seleTexts(MyWorkSet.this,otherTypeText,eventTypeText,printTypeText,musicTypeText,varietyTypeText,filmTypeText);
					break;
				default:
					break;
				}
				}
				// The first element returned by StringUtil.convertStrToArray for the price string
				// is looked up in p_map as a lower bound; a value with no entry leaves the bar
				// where it is. setProgress calls onProgressChanged when the step differs, which
				// writes price into the activity map.
				Integer step = p_map.get(StringUtil.convertStrToArray(result.get("price"))[0]);
				if (step != null) {
					priceSeekBar.setProgress(step);
				}
				// on_off "0" checks the box and "1" clears it, while other numbers are ignored.
				// setChecked fires the listener when the state changes, which resumes or stops
				// push and writes yuyue into map.
				if(SelectBgmap.isNumeric(result.get("on_off").toString())){
					if(Integer.parseInt(result.get("on_off")) == 0){
						pushCheckBox.setChecked(true);
					}
					if(Integer.parseInt(result.get("on_off")) == 1){
						pushCheckBox.setChecked(false);
					}
				}
			}
			// Dismissed even when result is null, so a failed load still closes the dialog created
			// in onPreExecute.
			loadingDialog.dismiss();
		}
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@ Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is built here on the UI thread, centred and without a title bar;
			// onPostExecute relies on it existing.
			View loading =  LayoutInflater.from(MyWorkSet.this).inflate(R.layout.loading_view, null);
				loadingDialog = new Dialog(MyWorkSet.this, R.style.MyDialogStyle);
				Window window = loadingDialog.getWindow();
				window.requestFeature(Window.FEATURE_NO_TITLE);
				loadingDialog.setContentView(loading);
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				lp.x = 0;
				lp.y = 0;
				TextView tv=(TextView)loading.findViewById(R.id.tv);
				tv.setText("提交中...");//设置提示文字
				window.setAttributes(lp);
			loadingDialog.show();
		}
	}
	
	@ Override
	public void onDestroy() {
		// Undoes the registration made by registerMessageReceiver in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	@ Override
	protected void onStop() {
		super.onStop();
		// The post is sent only if something in this session wrote to map. Only the fields set here
		// are sent, so the others keep their saved values; zhiyes only once a type was tapped,
		// because the loaded type never sets the type field.
		if(map.size() != 0){
			List<NameValuePair> paramas = new ArrayList<NameValuePair>();
			paramas.add(new BasicNameValuePair("uid", String.valueOf(LoginTask.uid)));
			// Each key is checked separately, so a session that only moved the seek bar sends just
			// uid and price.
			for (String key : new String[] { "price", "work_city", "yuyue" }) {
				if (map.get(key) != null) {
					paramas.add(new BasicNameValuePair(key, map.get(key)));
				}
			}
			if (type != 0) {
				paramas.add(new BasicNameValuePair("zhiyes", String.valueOf(type)));
			}
			PostSetinfo info = new PostSetinfo(MyWorkSet.this, paramas, 8);
			Log.d("Mapppppp", String.valueOf(map.size()));
			info.execute(MyIp.postset);
		}
		System.gc();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The filter takes the highest system priority and accepts only MESSAGE_RECEIVED_ACTION.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;

	public class MessageReceiver extends BroadcastReceiver {
		@ Override
		public void onReceive(Context context, Intent intent) {
			// Only intents carrying MESSAGE_RECEIVED_ACTION are read; the message line is always
			// appended, and extras only when ExampleUtil.isEmpty reports them non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}

	}
	
	/**
	 * 分享
	 */
	public void showShare(){
		// ShareSDK is initialised on every call before the one-key share panel is built; the
		// title, text, links and site fields below set what the panel shares.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare(this);
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.quanmei, getString(R.string.app_name));
		// 标题
		oks.setTitle("云美通告");
		// 标题链接
		oks.setTitleUrl("http://www.share-site.example");
		// 分享文本
		oks.setText("实时通告，头条通告。马上找到你。一切尽在云美通告！http://www.share-site.example");
		// 分享链接
		oks.setUrl("http://www.share-site.example");
		// 分享评论
		oks.setComment("通告分享");
		// 分享内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享内容的网站地址
		oks.setSiteUrl("http://www.share-site.example");
		// 启动分享GUI
		oks.show(this);
	}
}
