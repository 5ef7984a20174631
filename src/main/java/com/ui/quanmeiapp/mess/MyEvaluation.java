/*
 * Shows the user's jobs together with the evaluations left on each, loaded from a server as JSON.
 * onStart and pull-to-refresh clear the shared tg_list and start a UseAsyn task; its background
 * step downloads and parses the rows, and onPostExecute appends them to tg_list and calls showTg.
 * showTg either binds tg_list to a new EvalAdapter or shows the empty layout. EvalAdapter parses
 * each row's evaluation list into a nested list, and tapping a row opens TgMess with that row's
 * jobid. Image loading is locked while the list scrolls and unlocked when it stops.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.InEvaAdapter;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TypeTg;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.MyListview;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.PullDownView.OnPullDownListener;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEvaluation extends Activity {
	private LinearLayout ql;
	private RelativeLayout ll;
	private ScrollOverListView listview;
	private PullDownView pullDownView;
	private EvalAdapter adapter;
	private UseAsyn asyn;
	/**
	 * Only compared with "1" in onPostExecute to choose how the pull-down footer is updated.
	 */
	private String pages = "1";
	/**
	 * Base request URL; "&uid=" plus the logged-in user id is appended before each request.
	 */
	private String pnum=MyIp.jj_pj;
	private Handler mHandler;
	private ImageLoader mImageLoader;
	/**
	 * Rows shared by every load: cleared by onStart and onRefresh, appended to by onPostExecute,
	 * and passed to EvalAdapter by reference.
	 */
	private List<HashMap<String, Object>> tg_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * First visible position saved when scrolling stops, so the list can be restored to it after
	 * showTg replaces the adapter.
	 */
	private int scroll;
	private Button fh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_news);
		ll = (RelativeLayout) findViewById(R.id.ll);
		ql=(LinearLayout)findViewById(R.id.ql);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		fh=(Button)findViewById(R.id.fh);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		listview.setSelector(new ColorDrawable(0));
		// 取消监听滑动时的效果
		listview.setFadingEdgeLength(0);
		mHandler = new Handler();
		mImageLoader = ImageLoader.getInstance(MyEvaluation.this, 5, 2);
		listview.setSelector(new ColorDrawable(0));
		// Image downloads pause during touch scrolling and flinging and resume when idle. showTg
		// replaces this listener once data has arrived.
		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

				// 当不滚动时

				case OnScrollListener.SCROLL_STATE_IDLE:

					mImageLoader.unlock();
					break;

				// 当滚动时
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;

				case OnScrollListener.SCROLL_STATE_FLING:

					mImageLoader.lock();

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		pullDownView.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {

				
				// Clearing and notifying before the new request keeps old rows from showing while
				// the reload runs.
				tg_list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				String user_id = "&uid=" + LoginTask.uid;
				// Assigning asyn before execute makes this the newest task, so onPostExecute drops
				// the results of any earlier task.
				asyn = new UseAsyn();
				asyn.execute(pnum + user_id);

			}

			@Override
			public void onLoadMore() {

			}

		});
		fh.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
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
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the activity, for example when coming back from TgMess,
		// so the list is rebuilt from scratch each time.
		tg_list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		geneItems();
	}

	private void geneItems() {
		String user_id = "&uid=" + LoginTask.uid;
		pnum = pnum + user_id;
		asyn = new UseAsyn();
		asyn.execute(pnum);
	}

	/**
	 * With rows, hides the loading and empty layouts, binds a new adapter and jumps back to the
	 * saved position. With no rows, shows the empty layout instead.
	 */
	public void showTg(List<HashMap<String, Object>> results) {

			if(results.size()!=0){
		// 显示内容
				ll.setVisibility(View.GONE);
				ql.setVisibility(View.GONE);
				pullDownView.setVisibility(View.VISIBLE);
		adapter = new EvalAdapter(results, MyEvaluation.this, mImageLoader);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setSelection(scroll);
		// Replaces the onCreate listener. It also records the first visible position so that the
		// next showTg can restore it.
		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// 停止滚动时记住第一个可见的位置
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					scroll = listview.getFirstVisiblePosition();
					mImageLoader.unlock();
					
				} else {
					mImageLoader.lock();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
	

			}else{
				ll.setVisibility(View.GONE);
				ql.setVisibility(View.VISIBLE);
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
			for (int i = 0; i < result.size(); i++) {
				tg_list.add(result.get(i));
			}
			showTg(tg_list);
			// A first page that has rows removes the footer and turns off auto fetch. An empty
			// result takes the other branch, and so does any value of pages other than "1".
			if (pages.equals("1") && result.size() != 0) {

				pullDownView.removeFooter();

				pullDownView.enableAutoFetchMore(false, 0);

				pullDownView.notifyDidRefresh(tg_list.isEmpty());

			} else {
				pullDownView.notifyDidDataLoad(false);// 显示加载不出信息
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
				pullDownView.notifyDidLoadMore(tg_list.isEmpty());
			}

			

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the loading layout. showTg hides it again in both of its branches.
			ll.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			List<HashMap<String, Object>> tlist = new ArrayList<HashMap<String, Object>>();

			try {
				HttpParams params1 = new BasicHttpParams();
				// Both the connect and read timeouts are 3000 ms. A timeout throws, the catch
				// returns the empty list, and showTg then shows the empty layout.
				HttpConnectionParams.setConnectionTimeout(params1, 3000); // 连接时间
				HttpConnectionParams.setSoTimeout(params1, 3000); // 返回数据时间
				get.setParams(params1);
				HttpResponse response = client.execute(get);
				// Any status other than 200 skips parsing and returns an empty list.
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim();

					Log.d(" result", result);
					// String.trim does not remove a leading byte-order mark, so the body is cut
					// down to the text from the first "{" to the last "}".
					if (result != null && result.startsWith("\uFEFF")) {
						result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
					}

					// The expected shape is {"content": {"rows": [...]}}. Each level is read as a
					// string and then parsed again.
					JSONObject json = new JSONObject(result);
					String user_list = json.getString("content");
					JSONObject json1 = new JSONObject(user_list);
					String user_list1 = json1.getString("rows");
					JSONArray json2 = new JSONArray(user_list1);
					for (int i = 0; i < json2.length(); i++) {
						JSONObject job = json2.getJSONObject(i);
						HashMap<String, Object> hh = new HashMap<String, Object>();
						hh.put("uid", job.get("uid") + "");
						hh.put("jobid", job.get("jobid") + "");
						String url;
						// Any exception ends the loop, and the rows parsed so far are still returned.
						if (job.getString("middle_avatar").startsWith("http")) {
							url = job.getString("middle_avatar");
						} else {
							url = "http://www.site.example/" + job.getString("middle_avatar");
						}
						hh.put("tg_url", url);
						hh.put("name", job.get("nickname"));

						// The "type" string is used as an index into TypeTg.type1. For example,
						// "2" stores type1[2].
						hh.put("tg_type", TypeTg.type1[Integer.parseInt(job.getString("type"))]);
						String time1 = job.getString("setWorkTime");
						String time2 = job.getString("work_date_end");

						// Takes characters 5 to 9 of each time. For a value laid out as
						// yyyy-MM-dd..., that is the MM-dd part, and the two are joined with "~".
						// A string shorter than 10 characters throws.
						hh.put("time", time1.substring(5, 10) + "~" + time2.substring(5, 10));

						hh.put("price_min", job.getString("price_min"));
						hh.put("work_address", job.getString("work_address"));
						hh.put("addtime", job.getString("addtime"));
						// The evaluation list is kept as raw JSON text and parsed only when its
						// row is drawn.
						hh.put("pj_list", job.getString("pingjiaList"));
						tlist.add(hh);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			return tlist;

		}

	}

	/**
	 * Renders one job per row, with that job's evaluations in a nested list. Its list is the
	 * activity's tg_list itself.
	 */
	class EvalAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private List<HashMap<String, Object>> list;
		private Context context;
		private ImageLoader mImageLoader;
		private List<HashMap<String, Object>> lt;
		private HashMap<String, Object> ha = null;

		public EvalAdapter(List<HashMap<String, Object>> list, Context context, ImageLoader mImageLoader) {
			this.list = list;
			this.context = context;
			this.mImageLoader = mImageLoader;
			inflater = LayoutInflater.from(context);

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
		public View getView(final int id, View convertView, ViewGroup parent) {

			// A fresh list on each call gives every row's nested adapter its own data, since lt is
			// replaced rather than reused.
			lt = new ArrayList<HashMap<String, Object>>();
			ViewHolder vh = null;
			// Inflates and caches the row views only for new rows. Recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.in_eval_view, null);
				vh = new ViewHolder();
				vh.t1 = (TextView) convertView.findViewById(R.id.t1);

				vh.t2 = (TextView) convertView.findViewById(R.id.t2);
				vh.t3 = (TextView) convertView.findViewById(R.id.t3);
				vh.t4 = (TextView) convertView.findViewById(R.id.t4);
				vh.t5 = (TextView) convertView.findViewById(R.id.t5);
				vh.cont = (TextView) convertView.findViewById(R.id.cont);
				vh.t8 = (TextView) convertView.findViewById(R.id.t8);
				vh.v1 = (CircleImageView) convertView.findViewById(R.id.v1);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			MyListview lv = (MyListview) convertView.findViewById(R.id.lv);
			vh.t1.setText(list.get(id).get("name").toString());
			vh.t2.setText(list.get(id).get("time").toString());
			vh.t3.setText(list.get(id).get("price_min").toString());
			vh.t8.setText(list.get(id).get("addtime").toString());
			vh.t4.setText(list.get(id).get("tg_type").toString());
			vh.t5.setText(list.get(id).get("work_address").toString());
			vh.v1.setTag(list.get(id).get("tg_url").toString());
			// The view's tag is set to the same URL that is queued with the loader, so a recycled
			// view carries its current row's URL.
			mImageLoader.addTask(list.get(id).get("tg_url").toString(), vh.v1);

			String user_list = list.get(id).get("pj_list").toString();

			try {

				// Each evaluation holds a "userInfo" JSON string with the evaluator's avatar,
				// nickname and renzheng. That data is merged with the parent job's fields into one
				// map per evaluation for InEvaAdapter.
				JSONArray ju = new JSONArray(user_list);
				for (int i = 0; i < ju.length(); i++) {
					ha = new HashMap<String, Object>();
					JSONObject jo1 = ju.getJSONObject(i);
					String str = jo1.getString("userInfo");
					JSONObject jo = new JSONObject(str);

					String url;
					if (jo.getString("middle_avatar").startsWith("http")) {
						url = jo.getString("middle_avatar");
					} else {
						url = "http://www.site.example/" + jo.getString("middle_avatar");
					}
					ha.put("url", url);
					ha.put("name", jo.getString("nickname"));

					ha.put("rz", jo.getString("renzheng"));
					ha.put("tg_url", list.get(id).get("tg_url").toString());
					ha.put("tg_type", list.get(id).get("tg_type").toString());
					ha.put("time", list.get(id).get("time").toString());
					ha.put("price_min", list.get(id).get("price_min"));
					ha.put("work_address", list.get(id).get("work_address"));
					ha.put("addtime", list.get(id).get("addtime"));
					ha.put("juid", jo1.get("uid") + "");
					ha.put("jobid", jo1.get("job_id") + "");
					lt.add(ha);
				}
				lv.setAdapter(new InEvaAdapter(lt, context, mImageLoader));
			} catch (JSONException e) {

				e.printStackTrace();
			}

			// Every bind sets a new listener, which replaces the one on a recycled view. The final
			// id opens the job of the row currently shown.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(MyEvaluation.this, TgMess.class);
					in.putExtra("jobid", list.get(id).get("jobid").toString());
					startActivity(in);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CircleImageView v1;
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		TextView t8;
		TextView cont;

	}
}
