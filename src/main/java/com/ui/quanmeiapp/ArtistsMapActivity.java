/*
 * Shows artists' avatars as a grid of square thumbnails in four vertical columns inside a
 * LazyScrollView, fetched from a server one page at a time. addImage starts an artistsmapTask,
 * which downloads one page of JSON on a background thread and turns each row into an id and an
 * image URL. It then hands the page to showMap, which deals the thumbnails across the columns and
 * opens ArtistsHome when one is tapped. Scrolling to the bottom asks for the next page, pulling at
 * the top reloads page 1, and the filter dialog sets sex and sort codes that are sent with every
 * later request. The columns, yr_list, start and the loading dialog dl are shared between the
 * activity and the task, so initView must set them up before any fetch.
 */
package com.ui.quanmeiapp;

import ImageManager.ImageLoader;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adapter.SelectYh;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.view.LazyScrollView;
import com.ui.quanmeiapp.view.LazyScrollView.OnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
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

/**
 * 艺人模式
 * 
 * @function 瀑布流显示艺人头像
 * 
 * @param item_width 
 * 			更改宽度条件	
 * @param column
 * 			可设置每行显示图片数量
 */
public class ArtistsMapActivity extends ActivitySupport implements OnClickListener, OnScrollListener{

	private View view;
	private Dialog dialog;
	private TextView by,gr,mrp,dg,gd;
	/**
	 * One vertical LinearLayout per column, in display order; showMap adds thumbnails to them by
	 * index, so the list must hold at least column entries whenever a page is shown.
	 */
	private ArrayList<LinearLayout> linearLayouts;

	private LazyScrollView lazyScrollView;	// 下拉刷新上拉加载
	private LinearLayout waterfall_container;// 艺人列布局
	private LinearLayout progressbar;//进度条
	private TextView loadtext;
	private Button fh;
	private ImageView qh; //切换艺人和模特界面
	private TextView sx;//筛选条件
	private SelectYh adapter;
	private ProgressBar tpbar;

	private int current_page = 0;//当前页码
	private int count = 28;//每页加载个数
	private int column = 4;//显示列数
	/**
	 * Width in pixels of one column and of each square thumbnail: the screen width divided by
	 * column, e.g. 1080 / 4 = 270.
	 */
	private int item_width;
	public static Handler handler;
	
	public static int num = 0;
	private final String file = "images";
	private AssetManager assetManager;
	public static String[] first_ch = new String[] { };
	public static String[] type1 = new String[] { };
	public static String[] mr = new String[] { };
	private Handler mHandler;

	private String yr_url = MyIp.hot_yr;
	/**
	 * Rows of the page being shown, each a map with the keys id and imageMap; onPostExecute
	 * appends the downloaded page to it, and showMap reads it when a thumbnail is tapped.
	 */
	private List<HashMap<String, Object>> yr_list = new ArrayList<HashMap<String, Object>>();
	private List<String> image_filenames;

	private artistsmapTask asyncTask;
	private ImageLoader mImageLoader; //异步加载图片

	private int imagecount = count;//此页显示数量
	private int p_num = 0;
	private int t_num = 0;	//0--默认  1-男   2-女
	private int s_num = 0;  //0--默认  2-id降序3-id升序
	/**
	 * Page number sent as p in the request; it restarts at 1 on a refresh or a new filter and
	 * grows by one on each onBottom.
	 */
	private int start = 1;	//页数

	/**
	 * Loading dialog that each task's onPreExecute creates and its onPostExecute dismisses, so
	 * every fetch replaces it.
	 */
	private Dialog dl;

	/**
	 * Looks up the views, builds the column layouts and takes the shared ImageLoader; onCreate
	 * calls it before the first addImage, because the task and showMap rely on the columns, loader
	 * and progress views set here.
	 */
	public void initView() {
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		loadtext = (TextView) findViewById(R.id.loadtext);
		fh = (Button) findViewById(R.id.fh);
		qh = (ImageView) findViewById(R.id.qh);
		sx = (TextView) findViewById(R.id.sx_bt);
		lazyScrollView = (LazyScrollView) findViewById(R.id.waterfall_scroll);
		lazyScrollView.getView();
		// 加入上拉刷新事件
		lazyScrollView.setOnScrollListener(this);
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);// 获取布局
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		loadtext = (TextView) findViewById(R.id.loadtext);
		// 获取当前屏幕宽度
		item_width = getWindowManager().getDefaultDisplay().getWidth() / column;
		linearLayouts = new ArrayList<LinearLayout>();
		// 获取异步加载工具
		mImageLoader = ImageLoader.getInstance(ArtistsMapActivity.this, 100, 2);
		mImageLoader.unlock();

		// Builds column equal-width vertical columns side by side in the container; with column 4
		// and item_width 270 they span 1080 px.
		for (int i = 0; i < column; i++) {
			LinearLayout linearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LayoutParams.WRAP_CONTENT);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(itemParam);

			linearLayouts.add(linearLayout);
			waterfall_container.addView(linearLayout);
		}
		mHandler = new Handler();

		sx.setOnClickListener(this);
		qh.setOnClickListener(this);
		fh.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.artists_view);
		// 初始化界面
		initView();
		// Loads page 1 with the default filters, sex 0 and sort 0.
		addImage(current_page, count,1);
	}


	@Override
	public void onResume() {
		super.onResume();
		validateInternet();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/*
	 * 网络获取艺人图片，并加载到界面
	 * 
	 * @param current_page 当前的页码
	 * @param count 每页的数量
	 */
	private void addImage(int current_page,int count,int p) {
		// A new task is made for every call because an AsyncTask can be executed only once; count
		// becomes the number of rows it reads from the response.
		asyncTask = new artistsmapTask(count);
		asyncTask.setProgressbar(progressbar);
		asyncTask.setLoadtext(loadtext);

		// Filter parameters are appended to the base URL as given, e.g. p 2, sex 1 and sort 3 give
		// &p=2&sex=1&sort=3.
		String n = "&p="+p+"&sex="+t_num+"&sort="+s_num;
		asyncTask.execute(yr_url+n);

	}

	/*
	 * 列表滑动到最底部时方法
	 */
	@Override
	public void onBottom() {
		// A fresh yr_list means showMap receives only the new page, so thumbnails already in the
		// columns are not added again; rows of earlier pages stay reachable through the list each
		// click listener captured.
		yr_list = new ArrayList<HashMap<String, Object>>();
		start = start + 1;
		addImage(++current_page, count,start);
	}


	/*
	 * 下拉刷新
	 */
	@Override
	public void onTop() {
		// This asks for page 1 again with the current filters. The columns are emptied first, so
		// page 1 replaces what was shown, and the next onBottom asks for page 2.
		yr_list = new ArrayList<HashMap<String, Object>>();
		for (LinearLayout linearLayout : linearLayouts) {
			linearLayout.removeAllViews();
		}
		start = 1;
		addImage(++current_page, count,1);
	}

	/** 
	 * 滑动过程中的显示
	 */
	public void onScroll() {

	}

	/**
	 * @function 加载筛选条件选填布局
	 */
	public void popupwindow(){
		// The dialog and its option views are built once; onClick later shows the same dialog
		// again, so earlier choices stay highlighted and t_num and s_num keep their values.
		view = getLayoutInflater().inflate(R.layout.choose_rm_type, null);
		dialog = new Dialog(ArtistsMapActivity.this,R.style.Dialog_Fullscreen);
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		lp.x = 0; 
		// Places the dialog near the top of the screen; e.g. with Infor.height 1920 it sits 76 px
		// down and is 640 px tall.
		lp.y = Infor.height/25;

		lp.height = Infor.height/3;   // Dialog height
		window.setAttributes(lp);
		dialog.show();
		TextView tv =  (TextView) view.findViewById(R.id.ch_bt);
		// Cancel only hides the dialog; any sex or sort already chosen stays in t_num and s_num
		// and is sent with the next request.
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		TextView com1 =  (TextView) view.findViewById(R.id.wc_bt);
		com1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Applying the filter drops the shown rows and removes the old columns from the
				// container, so a new list of column layouts must be built; showMap adds to
				// linearLayouts, and the removed columns are no longer on screen.
				yr_list = new ArrayList<HashMap<String, Object>>();
				linearLayouts = new ArrayList<LinearLayout>();
				waterfall_container.removeAllViews();
				for (int i = 0; i < column; i++) {// 循环的设定Linearlayout
					LinearLayout linearLayout = new LinearLayout(ArtistsMapActivity.this);
					LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LayoutParams.WRAP_CONTENT);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.setLayoutParams(itemParam);
					linearLayouts.add(linearLayout);
					waterfall_container.addView(linearLayout);
				}
				// The filtered list starts again from page 1.
				start = 1;
				addImage(current_page,count,1);
				dialog.dismiss();
			}
		});

		by = (TextView) view.findViewById(R.id.by);
		gr = (TextView) view.findViewById(R.id.gr);
		by.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This option sets sex code 2 and gr sets 1; seleTexts colours the chosen option
				// red and the other black.
				t_num = 2;
				seleTexts(by, gr);
			}
		});

		gr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				t_num = 1;
				seleTexts(gr, by);
			}
		});

		mrp = (TextView) view.findViewById(R.id.mr);
		dg = (TextView) view.findViewById(R.id.dg);
		gd = (TextView) view.findViewById(R.id.gd);

		mrp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sort codes are 0 for this option, 2 for dg and 3 for gd, and seleTextt colours
				// the chosen one red.
				s_num = 0;
				seleTextt(mrp, dg, gd);
			}
		});

		gd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				s_num = 3;
				seleTextt(gd, mrp, dg);
			}
		});

		dg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				s_num = 2;
				seleTextt(dg, gd, mrp);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.sx_bt:
			// The dialog is created on the first press only; later presses reuse it.
			if(dialog == null) {
				popupwindow();
			}else {
				dialog.show();
			}
			break;
		case R.id.qh: //切换到模特模式
			// Starts ArtistsItemActivity and finishes this one, so the two screens replace each
			// other instead of stacking.
			Intent intent = new Intent(ArtistsMapActivity.this,ArtistsItemActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}	

	/**
	 * 展示艺人头像
	 */
	public void showMap(final List<HashMap<String, Object>> list) {
		List<String> slist = new ArrayList<String>();
		// An empty page adds no thumbnails, but the progress views are still hidden below.
		if(list.size() == 0) { //未获取到艺人图片
		}else {
			imagecount = num;
			// Thumbnails are dealt round-robin across the columns, starting again at column 0 on
			// every call; e.g. 28 rows over 4 columns put rows 0, 4, 8 and so on in column 0,
			// seven in each column.
			int loc = 0; //默认摆放位置

			for (int i = 0; i < list.size(); i++) {

				ImageView imageView = new ImageView(this);
				item_width = getWindowManager().getDefaultDisplay().getWidth() / column;
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// 此处属于ImageView
				imageView.setLayoutParams(layoutParams);
				imageView.setPadding(2, 0, 2, 2);
				imageView.setBackgroundResource(R.drawable.image_border);
				// Each thumbnail is a square with item_width on each side, and CENTER_CROP fills
				// it without stretching.
				layoutParams.height = item_width;// 设置图片显示高度
				layoutParams.width = item_width;// 设置图片显示宽度
				// 裁剪填充,保持原比例
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setLayoutParams(layoutParams);
				// The loader fetches the image at imageMap in the background and sets it on this
				// view later.
				mImageLoader.addTask(
						list.get(i).get("imageMap").toString(),
						imageView);
				final TextView tv = new TextView(this);
				tv.setText("");
				// The tag keeps the row index i for the click listener below, which looks up the
				// artist id in the same list passed to this call.
				tv.setTag(i);

				linearLayouts.get(loc).addView(imageView);// 将缩略图加入到列表中
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ArtistsMapActivity.this, ArtistsHome.class);
						intent.putExtra("id", list.get(Integer.parseInt(tv.getTag().toString())).get("id").toString());
						startActivity(intent);
					}
				});
				// 依次放入下一列
				loc++;
				if (loc >= column) {
					loc = 0;
				}
			} 
		}

		// Hides the progress views that onPreExecute showed, once a page has been handled.
		if(progressbar.isShown() || loadtext.isShown()) {
			progressbar.setVisibility(View.GONE);
			loadtext.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击选择框文字颜色
	 */
	private void seleTextt(TextView t1,TextView t2,TextView t3) {
		t1.setTextColor(getResources().getColor(R.drawable.red));
		t2.setTextColor(getResources().getColor(R.drawable.black));
		t3.setTextColor(getResources().getColor(R.drawable.black));
	}

	private void seleTexts(TextView t1,TextView t2) {
		t1.setTextColor(getResources().getColor(R.drawable.red));
		t2.setTextColor(getResources().getColor(R.drawable.black));
	}

	/**
	 * 异步获取艺人图片
	 */
	class artistsmapTask extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {

		/**
		 * Number of rows read from the response array; addImage passes count, which is 28.
		 */
		private int n; //加载数量
		private TextView loadtext;
		private LinearLayout progressbar;

		public artistsmapTask(int n) {
			this.n = n;
		}

		public void setLoadtext(TextView loadtext) {
			this.loadtext = loadtext;
		}

		public void setProgressbar(LinearLayout progressbar) {
			this.progressbar = progressbar;
		}

		/**
		 * Runs on a background thread: sends a GET for the URL and, on status 200, decodes the
		 * body, parses the rows and builds one map per row; it returns null when the status is not
		 * 200 or any step throws.
		 */
		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {

			List<HashMap<String, Object>> myr_list = null;

			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpParams hp = new BasicHttpParams();   
				// Connecting and reading each time out after 3000 ms, and a timeout lands in the
				// catch, so the result is null.
				HttpConnectionParams.setConnectionTimeout(hp, 3000);  
				HttpConnectionParams.setSoTimeout(hp, 3000);    
				httpGet.setParams(hp); 
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					String result;
					result = EntityUtils.toString(entity, "UTF-8");

					// The whole body is URL-decoded before parsing and then trimmed.
					result = URLDecoder.decode(result,"utf-8").trim();

					Log.d(" yrresult", result);

					// When a byte order mark leads the text, only the part from the first { to the
					// last } is kept for parsing.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(
								result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
					JSONObject object = new JSONObject(result);
					// rows is read as text and then parsed again into a JSONArray.
					String rows = object.getString("rows");
					Log.d("sttobject", object.toString());
					JSONArray array;
					array = new JSONArray(rows);
					myr_list = new ArrayList<HashMap<String, Object>>();
					// Reads the first n rows and takes id and middle_avatar from each.
					for (int i = 0; i < n; i++) {
						JSONObject object_yr = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", object_yr.get("id"));
						String imageUrl;
						// Values that already start with http are used as they are.
						if(object_yr.getString("middle_avatar").startsWith("http")) {
							imageUrl = object_yr.getString("middle_avatar");
						}else {
							imageUrl = "http://www.photoapp.example/"+object_yr.getString("middle_avatar");
						}
						map.put("imageMap", imageUrl);
						myr_list.add(map);
					}
					return myr_list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client's connection manager is shut down on every path, whether the request
				// succeeds or fails.
				httpClient.getConnectionManager().shutdown();
			}
			return myr_list;
		}

		/**
		 * Runs on the UI thread: it dismisses the loading dialog, appends the rows to yr_list and
		 * shows them; when the rows are null, nothing is added.
		 */
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> list) {
			super.onPostExecute(list);
			dl.dismiss();
			if(list != null) {
				for(int i =0;i<list.size();i++) {
					yr_list.add(list.get(i));
				}
				showMap(yr_list);
			}

			// After page 1, whether from the first load, a refresh or a new filter, the scroll
			// view is moved to a 5 px offset from the top.
			if(start == 1) {
				lazyScrollView.scrollTo(0, 5);
			}
		}

		// 执行异步任务前的准备
		@Override
		protected void onPreExecute() {
			// Before the request runs, shows the loading text and opens a fresh loading dialog,
			// which onPostExecute dismisses.
			super.onPreExecute();
			if(!loadtext.isShown()) {
				loadtext.setVisibility(View.VISIBLE);
			}
			View view = LayoutInflater.from(ArtistsMapActivity.this).inflate(R.layout.loading_view, null);
			dl = new Dialog(ArtistsMapActivity.this,R.style.MyDialogStyle);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText("请稍后...");
			dl.setContentView(view);
			dl.show();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
}
