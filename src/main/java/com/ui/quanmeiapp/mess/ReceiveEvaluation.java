/*
 * Loads the signed-in user's job rows from the server and shows them in a pull-to-refresh list.
 * Each load starts in onStart or on a pull refresh: tg_list is cleared and a new UseAsyn fetches,
 * parses and returns rows. Only the task held in asyn may append its rows, after which showTg
 * rebuilds the adapter and switches between the loading, empty and list layouts. Tapping a row
 * opens TgMess with its jobid, while the row's button opens EvalOne with the row's fields and
 * closes this screen.
 */
package com.ui.quanmeiapp.mess;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TypeTg;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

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

public class ReceiveEvaluation extends Activity implements View.OnClickListener {
	private Button backButton;
	private RelativeLayout loadingLayout;
	/**
	 * Rows behind the adapter. They are cleared before each load and appended on the UI thread by
	 * the newest task only.
	 */
	private List<HashMap<String, Object>> tg_list = new ArrayList<HashMap<String, Object>>();
	private EvalAdapter adapter;
	private ScrollOverListView listview;
	/**
	 * Only read in onPostExecute, where "1" selects the branch that removes the footer after a
	 * non-empty load.
	 */
	private String pages = "1";
	private Handler mHandler;
	private ImageLoader mImageLoader;
	/**
	 * Base request URL. Each load appends "&uid=" and the current user id to it.
	 */
	private String pnum = MyIp.yr_pj;
	/**
	 * The most recently started task. onPostExecute compares itself against this field to drop
	 * results from older loads.
	 */
	private UseAsyn asyn;
	/**
	 * First visible row, saved when scrolling stops. showTg restores it after rebuilding the
	 * adapter, so a reload keeps the user's place.
	 */
	private int scroll;
	private LinearLayout emptyLayout;
	private PullDownView pullDownView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_news);
		backButton = (Button) findViewById(R.id.fh);
		loadingLayout = (RelativeLayout) this.findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		pullDownView = (PullDownView) this.findViewById(R.id.lv);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(this, 5, 2);
		listview.setSelector(new ColorDrawable(0));
		// Pauses image loading while the list is touched or flung and resumes it when idle. showTg
		// replaces this listener once rows arrive.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				}
			}

			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// Clearing the rows and notifying any existing adapter blanks the list at once.
				// Assigning the new task to asyn makes any older load still running discard its
				// result.
				tg_list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				String num = "&uid=" + LoginTask.uid;
				asyn = new UseAsyn();
				asyn.execute(pnum + num);
			}

			public void onLoadMore() {
				
			}
		});
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		default:
			break;
		}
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
		// Runs on every start, including a return from TgMess, so the list is fetched again
		// whenever the screen comes back.
		tg_list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		geneItems();
	}

	private void geneItems() {
		String num = "&uid=" + LoginTask.uid;
		String url = pnum + num;
		asyn = new UseAsyn();
		asyn.execute(url);
	}

	/**
	 * Always called with tg_list here. A non-empty list gets a fresh adapter over that same list,
	 * while an empty one hides the list and shows the empty layout.
	 */
	public void showTg(final List<HashMap<String, Object>> result) {
		if (result.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			adapter = new EvalAdapter(result, this, mImageLoader);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// A new adapter returns the list to its top, so the saved position is reapplied here.
			listview.setSelection(scroll);
			// Same lock and unlock rules as the listener set in onCreate. It also records the
			// first visible row each time scrolling stops.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						scroll = listview.getFirstVisiblePosition();
						mImageLoader.unlock();
					} else {
						mImageLoader.lock();
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {

				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(ReceiveEvaluation.this,
							TgMess.class);
					// The clicked position indexes result, which is the same list the adapter
					// draws from.
					intent.putExtra("jobid", result.get(arg2).get("jobid")
							.toString());
					startActivity(intent);
				}
			});
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);
		}
	}

	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// Only the newest load fills the list: an older one ending later would add its rows again.
			if (this != asyn) {
				return;
			}
			// Appends to tg_list rather than replacing it, so the earlier clear is what keeps rows
			// from doubling.
			for (int i = 0; i < result.size(); i++) {
				tg_list.add(result.get(i));
			}
			showTg(tg_list);
			// A first-page load with rows removes the footer, turns off auto-fetch and ends the
			// refresh. Any other outcome, including an empty result, reports that loading, refresh
			// and load-more are all finished, so every indicator stops.
			if (pages.equals("1") && result.size() != 0) {
				pullDownView.removeFooter();
				pullDownView.enableAutoFetchMore(false, 0);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
			} else {
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
				pullDownView.notifyDidLoadMore(tg_list.isEmpty());
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request; showTg hides it whether or not rows came back.
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			// A new client is made for each request, and its connections are shut down in the
			// finally block.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			List<HashMap<String, Object>> tlist = new ArrayList<HashMap<String, Object>>();
			try {
				// timeouts must be set before the request is executed
				HttpParams hp = new BasicHttpParams();
				// 3000 ms for connecting and 3000 ms for waiting on socket data.
				HttpConnectionParams.setConnectionTimeout(hp, 3000);
				HttpConnectionParams.setSoTimeout(hp, 3000);
				httpGet.setParams(hp);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Any status other than 200 skips parsing and returns the empty list, which showTg
				// treats as no data.
				if (statusCode == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8").trim();
					Log.d(" result", result);
					// A body that begins with a byte order mark is cut to the text from the first
					// "{" to the last "}", so JSONObject can parse it.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(
								result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
					// The payload nests JSON as strings. The "content" text is parsed again to
					// reach "rows", and that text is parsed again as an array.
					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					JSONObject jobs = new JSONObject(content);
					String rows = jobs.getString("rows");
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object2 = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("uid", object2.get("uid").toString());
						map.put("juid", object2.get("juid").toString());
						map.put("jobid", object2.get("j_id").toString());
						String tg_url;
						// Avatar paths that do not start with "http" are treated as relative and
						// prefixed with the site host.
						if (object2.getString("middle_avatar").startsWith("http")) {
							tg_url = object2.getString("middle_avatar");
						} else {
							tg_url = "http://www.host.example/"
									+ object2.getString("middle_avatar");
						}
						map.put("tg_url", tg_url);
						map.put("name", object2.get("nickname"));
						// j_type is a numeric index into TypeTg.type1. Text that is not a number,
						// or an index out of range, throws an exception that the catch below
						// handles.
						map.put("tg_type", TypeTg.type1[Integer.parseInt(object2.getString("j_type"))]);
						String start = object2.getString("j_setWorkTime");
						String end = object2.getString("j_work_date_end");
						// Takes characters 5 to 9 of each timestamp. For text shaped "YYYY-MM-DD
						// hh:mm" this yields "MM-DD~MM-DD". A value shorter than ten characters
						// throws.
						map.put("time", start.substring(5, 10) + "~"
								+ end.substring(5, 10));
						map.put("price_min", object2.getString("j_price"));
						map.put("work_address", object2.getString("j_city"));
						map.put("addtime", object2.getString("j_addtime"));
						tlist.add(map);
					}
					return tlist;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return tlist;
		}

	}

	/**
	 * Holds a reference to the shared list rather than a copy. getItem and getItemId carry no
	 * data, so every click handler reads the list directly.
	 */
	class EvalAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;
		private Context context;
		private ImageLoader mImageLoader;
		private LayoutInflater inflater;

		public EvalAdapter(List<HashMap<String, Object>> list, Context context,
				ImageLoader mImageLoader) {
			this.list = list;
			this.context = context;
			this.mImageLoader = mImageLoader;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the child views only for a new row. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.eval_view, null);
				holder = new ViewHolder();
				holder.infoText1 = (TextView) convertView.findViewById(R.id.t1);
				holder.infoText2 = (TextView) convertView.findViewById(R.id.t2);
				holder.infoText3 = (TextView) convertView.findViewById(R.id.t3);
				holder.infoText4 = (TextView) convertView.findViewById(R.id.t4);
				holder.infoText5 = (TextView) convertView.findViewById(R.id.t5);
				holder.qpj = (Button) convertView.findViewById(R.id.qpj);
				holder.infoText8 = (TextView) convertView.findViewById(R.id.t8);
				holder.authorAvatar = (CircleImageView) convertView
						.findViewById(R.id.v1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = list.get(position).get("name").toString();
			// The listener is set again on every bind, so a recycled button always sends the
			// fields of its current row.
			holder.qpj.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ReceiveEvaluation.this,
							EvalOne.class);
					intent.putExtra("juid", list.get(position).get("juid")
							.toString());
					intent.putExtra("jobid", list.get(position).get("jobid")
							.toString());
					intent.putExtra("image", list.get(position).get("tg_url")
							.toString());
					intent.putExtra("time", list.get(position).get("time")
							.toString());
					intent.putExtra("address", list.get(position)
							.get("work_address").toString());
					intent.putExtra("type", list.get(position).get("tg_type")
							.toString());
					intent.putExtra("name", list.get(position).get("name")
							.toString());
					intent.putExtra("price", list.get(position)
							.get("price_min").toString());
					startActivity(intent);
					// Closes this list once EvalOne is opened, so going back from EvalOne skips
					// this screen.
					finish();
				}
			});
			holder.infoText1.setText(list.get(position).get("name").toString());
			holder.infoText2.setText(list.get(position).get("time").toString());
			holder.infoText3.setText(list.get(position).get("price_min")
					.toString());
			holder.infoText8.setText(list.get(position).get("addtime")
					.toString());
			holder.infoText4.setText(list.get(position).get("tg_type")
					.toString());
			holder.infoText5.setText(list.get(position).get("work_address")
					.toString());
			// Views are recycled, so the URL tag is set before queuing the load to name the image
			// this view now shows.
			holder.authorAvatar.setTag(list.get(position).get("tg_url")
					.toString());
			mImageLoader.addTask(list.get(position).get("tg_url").toString(),
					holder.authorAvatar);
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView does not look them up again when a row is recycled.
	 */
	static class ViewHolder {
		TextView infoText1, infoText2, infoText3, infoText4, infoText5,
				infoText8;
		Button qpj;
		CircleImageView authorAvatar;
	}
}
