/*
 * Lets the user search for other users by name over HTTP, shows the matches in a pull-down list
 * that loads more pages, and keeps a local history of past search terms. A search starts from the
 * keyboard's search key, a tap on a history entry, or a pull-to-refresh. Each one resets the page
 * counter and the accumulated result list, then geneItems starts a SelectyhTask. The task's
 * onPostExecute appends the new rows to yh_sxlist and calls getYh, which rebinds the list and the
 * tap handler. Load-more only increments start, so later pages are appended to the rows already
 * shown.
 */
package com.ui.quanmeiapp.frienditem;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.adapter.SelectYh;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.search.HistoryDb;
import com.ui.quanmeiapp.view.MyListview;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

/**
 * 添加好友
 */
public class AddFriend extends Activity implements OnClickListener {
	private Button fh; //返回
	private TextView qc; //清除
	private TextView qx; //取消
	private EditText et;  //搜索条
	private LinearLayout ql; //结果为空
	/**
	 * First visible row, saved when scrolling stops and restored after getYh replaces the adapter,
	 * so appending a page does not jump back to the top.
	 */
	private int scroll;
	public static Handler handler;
	private PullDownView pullDownView;
	private SelectyhTask asyn;
	private HistoryDb db; // 生成数据库
	private Cursor cursor;
	private ScrollOverListView listview;
	private SelectYh adapter;
	/**
	 * All rows fetched for the current search so far; each new search replaces it, and each page
	 * is appended to it.
	 */
	private List<HashMap<String, Object>> yh_sxlist; 
	/**
	 * 1-based page number sent as the p parameter.
	 */
	private int start = 1;
	/**
	 * The server's pages value from the latest response; onPostExecute reads it to decide whether
	 * paging stays on.
	 */
	private String pages;
	private Handler mHandler;
	/**
	 * Last submitted search term, reused by refresh and load-more.
	 */
	private String content;
	private MyListview lv;
	/**
	 * History terms in display order; item clicks on lv index into this list.
	 */
	private List<String> list = new ArrayList<String>();
	private RelativeLayout record; //搜索记录
	private LinearLayout lts; //无搜索记录
	private RelativeLayout ll;
	private ProgressBar pbar;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		pbar = (ProgressBar) findViewById(R.id.bar);
		ql = (LinearLayout) findViewById(R.id.ql);
		ll = (RelativeLayout) findViewById(R.id.ll);
		et = (EditText) findViewById(R.id.et);
		fh = (Button) findViewById(R.id.fh);
		record = (RelativeLayout) findViewById(R.id.record);
		lts = (LinearLayout) findViewById(R.id.lts);
		qc = (TextView) findViewById(R.id.qc);
		qx = (TextView) findViewById(R.id.qx);
		lv = (MyListview) findViewById(R.id.lv);
		// A transparent selector, so tapped rows get no highlight.
		lv.setSelector(new ColorDrawable(0));
		yh_sxlist = new ArrayList<HashMap<String, Object>>();
		pullDownView = (PullDownView) findViewById(R.id.yh_lv);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
		fh.setOnClickListener(this);
		qc.setOnClickListener(this);
		qx.setOnClickListener(this);
		mHandler = new Handler();

		db = new HistoryDb(AddFriend.this, "mhyls.db", null,
				1);
		cursor = db.getAllyh();
		// moveToNext only tests whether any history row exists; yhAdapter positions the cursor
		// itself, so the first row is not skipped.
		if (cursor.moveToNext()) {
			lv.setAdapter(yhAdapter(cursor));
			record.setVisibility(View.VISIBLE);
			lts.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
		} else {
			record.setVisibility(View.GONE);
			lts.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
		}
		// Closing here is possible because yhAdapter has already copied every record string into
		// list.
		cursor.close();
		mImageLoader = ImageLoader.getInstance(this, 6, 2);
		// The image loader is locked while the user touches or flings the list and unlocked when
		// it settles; getYh replaces this listener once results are bound.
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				// 开始滚动时
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				// 当滚动时
				case OnScrollListener.SCROLL_STATE_FLING:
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
				// Refresh reloads page 1 of the current term. If nothing has been searched yet,
				// content is null and String.valueOf makes the name parameter the text "null".
				yh_sxlist = new ArrayList<HashMap<String, Object>>();
				start = 1;
				String num = "&p=" + 1 + "&name=" + encodeName(content);
				String tg_url = MyIp.syh + num;
				asyn = new SelectyhTask();
				asyn.execute(tg_url);
			}

			@Override
			public void onLoadMore() {
				// The page number goes up before the fetch; onPostExecute appends the new rows to
				// the earlier ones.
				start++;
				geneItems();
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes list, which holds the same sorted order the history adapter shows.
				et.setText(list.get(arg2));
				et.setSelection(et.getText().length());
				record.setVisibility(View.GONE);
				lts.setVisibility(View.GONE);
				// Hides the soft keyboard before the search starts.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				content=et.getText().toString();
				start=1;
				yh_sxlist = new ArrayList<HashMap<String, Object>>();
				geneItems();
			}
		});

		et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (et.getText().toString().equals("")
						|| et.getText().toString() == null) {
					Toast.makeText(AddFriend.this, "输入不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 3 is the keyboard's search action (EditorInfo.IME_ACTION_SEARCH); other
					// editor actions with non-empty text do nothing.
					if (actionId == 3) {
						yh_sxlist = new ArrayList<HashMap<String, Object>>();
						content = et.getText().toString();
						start = 1;
						geneItems();
						// The term is stored in history after the fetch starts.
						ContentValues value = new ContentValues();
						value.put("record", et.getText().toString());
						db.addYh(value);
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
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
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	/**
	 * 访问网络数据
	 */
	private void geneItems() {
		// Example: start=2 and content "ab c" give "&p=2&name=ab+c", because URLEncoder turns a
		// space into "+". The result is appended to MyIp.syh.
		String num = "&p=" + start + "&name=" + encodeName(content);
		String tg_url = MyIp.syh + num;
		asyn = new SelectyhTask();
		asyn.execute(tg_url);
	}

	private String encodeName(String s) {
		try {
			// If UTF-8 encoding is reported unsupported, the raw text is sent unencoded.
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}

	/**
	 * 加载网络数据
	 */
	@SuppressWarnings("unchecked")
	public void getYh(final List<HashMap<String, Object>> result) {
		// getYh receives the whole accumulated list, so it is empty only when no page of this
		// search has returned rows.
		if(result.size()!=0){
		ll.setVisibility(View.GONE);
		ql.setVisibility(View.GONE);
		pullDownView.setVisibility(View.VISIBLE);
		// A new adapter is built over the full list on each page, and the position saved in scroll
		// is then restored.
		adapter = new SelectYh(result, AddFriend.this, mImageLoader);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setSelection(scroll);
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A type of "1" opens the artist home page; any other value opens the institution
				// page. The id is passed as a string extra either way.
				if(result.get(arg2).get("type").equals("1")){
					Intent intent = new Intent(AddFriend.this, ArtistsHome.class);
					intent.putExtra("id", result.get(arg2).get("id").toString());
					startActivity(intent);
				}else{
					Intent intent = new Intent(AddFriend.this, InstitutionsHome.class);
					intent.putExtra("id", result.get(arg2).get("id").toString());
					startActivity(intent);
				}
			}
		});
		}else{
			// No rows: the empty-result view is shown and the pull-down list is hidden.
			yh_sxlist = new ArrayList<HashMap<String, Object>>();
			ll.setVisibility(View.GONE);
			ql.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);
		}
	}

	class SelectyhTask extends
			AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		/**
		 * Runs on the UI thread. result is never null, because doInBackground returns a list on
		 * every path, empty on failure.
		 */
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			for (int i = 0; i < result.size(); i++) {
				yh_sxlist.add(result.get(i));
			}
			getYh(yh_sxlist);
			// A pages value of "1" with rows means the server has nothing more, so the footer is
			// removed instead of reporting another load-more; any other result turns paging back on.
			if ("1".equals(pages) && result.size() != 0) {
				// Example: pages "1" with 10 rows means the footer is removed, so scrolling to the
				// bottom triggers no further load.
				pullDownView.removeFooter();
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(yh_sxlist.isEmpty());
			} else {
				pullDownView.enableAutoFetchMore(true, 0);
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(yh_sxlist.isEmpty());
				pullDownView.notifyDidLoadMore(yh_sxlist.isEmpty());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading panel and hides both history panels while the request runs.
			ll.setVisibility(View.VISIBLE);
			record.setVisibility(View.GONE);
			lts.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			// Runs off the UI thread; it must not touch views.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			List<HashMap<String, Object>> in_list = new ArrayList<HashMap<String, Object>>();
			try {
				HttpParams hp = new BasicHttpParams();
				// Connection and socket timeouts are both 5000 ms; a timeout lands in the catch
				// and yields an empty list.
				HttpConnectionParams.setConnectionTimeout(hp, 5000);
				HttpConnectionParams.setSoTimeout(hp, 5000);
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// A status other than 200 falls through to the empty list, which getYh shows as no
				// results.
				if (statusCode == 200) {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					// The body is URL-decoded after being read as UTF-8, which also turns any "+"
					// in it into a space.
					result = URLDecoder.decode(result, "utf-8").trim();
					Log.d(" InstitutionsActivity", result);
					// When a byte-order mark leads the text, only the span from the first "{" to
					// the last "}" is kept for parsing.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
					JSONObject object = new JSONObject(result);
					String rows = object.getString("rows");
					// Written on the background thread; onPostExecute reads it after the task
					// completes.
					pages = object.getString("pages");
					Log.d("inobject", object.toString());
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", item.get("id"));
						map.put("name", item.get("nickname"));
						map.put("sign", item.get("sign"));
						map.put("sex", item.get("sex"));
						map.put("hits", item.get("hits"));
						map.put("type", item.get("user_type"));
						map.put("renzheng", item.get("renzheng"));
						map.put("birthday", item.get("birthday"));
						// An avatar path not starting with "http" is relative and gets the site
						// host prefixed.
						if (item.getString("middle_avatar").startsWith("http")) {
							map.put("image", item.getString("middle_avatar"));
						} else {
							map.put("image",
									"http://www.artsite.example/"
											+ item.getString("middle_avatar"));
						}
						in_list.add(map);
					}
					return in_list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing fails partway through the array, the rows already added are still
			// returned.
			return in_list;
		}
	}

	/**
	 * Appends every cursor row's record to the field list, then sorts the list in reverse string
	 * order rather than by insertion order. Example: "ab", "b", "abc" become "b", "abc", "ab".
	 */
	public myadapter yhAdapter(Cursor cursor) {
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			list.add(cursor.getString(cursor.getColumnIndex("record")));
		}
		@SuppressWarnings("unchecked")
		Comparator<String> cmp = Collections.reverseOrder();
		Collections.sort(list, cmp);
		myadapter adapter = new myadapter(list, this);
		return adapter;
	}

	class myadapter extends BaseAdapter {
		private List<String> list;
		private Context context;

		public myadapter(List<String> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for each call, and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.search_view, null);
			TextView tv = (TextView) view.findViewById(R.id.stv);
			tv.setText(list.get(position));
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.qc:
			// Clears the stored history, replaces list and switches to the no-history panel.
			db.delYh();
			list = new ArrayList<String>();
			record.setVisibility(View.GONE);
			lts.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
			break;
		case R.id.qx:
			// Cancel only empties the search box; the current results stay in place.
			et.setText("");
			break;
		default:
			break;
		}
	}
}
