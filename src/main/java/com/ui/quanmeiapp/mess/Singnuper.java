/*
 * Shows the people who signed up for one job, identified by the "job_id" intent extra, in a
 * pull-down list with per-row actions. geneItems starts a UseAsyn task. Its doInBackground fetches
 * the job's JSON and flattens each applicant into a HashMap. Its onPostExecute appends those maps
 * to tg_list, which the SingnuperAdapter reads directly, then calls showTg to switch between the
 * loading, empty and list views. A pull-down refresh clears tg_list before fetching again, and
 * confirming cooperation on a row removes that row locally.
 */
package com.ui.quanmeiapp.mess;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.GetTask;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.tools.SelectBgmap;
import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TypeTg;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.mine.InstitutionsCenter;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.PullDownView.OnPullDownListener;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

/*
 * 
 * 报名人员的页面
 * */
public class Singnuper extends Activity {

	/**
	 * One loader is shared by the scroll listeners and the adapter; it is locked while the list
	 * moves and unlocked when it stops.
	 */
	private ImageLoader mImageLoader;
	private String job_id;
	private ScrollOverListView listview;
	private PullDownView pullDownView;
	private Handler mHandler;
	private RelativeLayout loadingLayout;

	private LinearLayout emptyLayout;
	private Button backButton;

	private SingnuperAdapter adapter;

	private int start = 1;
	/**
	 * Stays "1" in this class, so the branch in onPostExecute depends only on whether the result
	 * is empty.
	 */
	private String pages = "1";

	/**
	 * Holds the first visible row, recorded when scrolling stops, so showTg can put the list back
	 * at the same place after a reload.
	 */
	private int scroll;

	private UseAsyn asyn;

	/**
	 * geneItems appends "&job_id=..." to this prefix, so it is expected to already carry a query
	 * string.
	 */
	private String baseUrl = MyIp.wqr;

	/**
	 * The same list object is handed to the adapter, so every add, remove or clear here shows up
	 * after notifyDataSetChanged; it is changed only on the main thread (onPostExecute, refresh
	 * and click handlers).
	 */
	private List<HashMap<String, Object>> tg_list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singnup_num);
		loadingLayout = (RelativeLayout) findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		backButton = (Button) findViewById(R.id.fh);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		// Auto fetch-more is switched off again in onPostExecute once the first page returns data.
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		// A colour value of 0 is fully transparent, so tapped rows show no selection highlight.
		listview.setSelector(new ColorDrawable(0));
		listview.setFadingEdgeLength(0);
		mHandler = new Handler();
		job_id = getIntent().getStringExtra("job_id");
		mImageLoader = ImageLoader.getInstance(Singnuper.this, 100, 2);
		// 绑定滑动锁定图片加载
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses the loader during touch scrolls and flings and resumes it when the list
				// comes to rest; showTg later replaces this listener.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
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
		pullDownView.setOnPullDownListener(new OnPullDownListener() {
			@Override
			public void onRefresh() {
				// Clearing first is required because onPostExecute appends rather than replaces;
				// without it every refresh would duplicate all rows.
				tg_list.clear();
				adapter.notifyDataSetChanged();
				geneItems();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// 返回点击事件
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter exists before the first request and before any refresh can fire, since
		// onRefresh calls adapter.notifyDataSetChanged.
		adapter = new SingnuperAdapter(tg_list, this, mImageLoader);
		listview.setAdapter(adapter);
		geneItems();
	}

	public void onResume() {
		super.onResume();
		// The Umeng calls in onResume and onPause are paired so the analytics session covers only
		// the time this screen is visible.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds the request URL, for example job_id "42" gives baseUrl + "&job_id=42"; a missing
	 * extra is concatenated as the text "null".
	 */
	private void geneItems() {
		String num = "&job_id=" + job_id;
		String url = baseUrl + num;
		// Cancelling with AsyncTask.cancel means an older task's onPostExecute is not run, so only
		// the newest request's rows get appended.
		if (asyn != null) {
			asyn.cancel(true);
		}
		asyn = new UseAsyn();
		asyn.execute(url);
	}

	/**
	 * Receives tg_list itself; only its size decides between showing the list and showing the
	 * empty layout.
	 */
	public void showTg(final List<HashMap<String, Object>> rzhong) {
		if (rzhong.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// Restores the last recorded position so a reload does not jump back to the top.
			listview.setSelection(scroll);
			// This replaces the listener set in onCreate, so it also locks and unlocks the image
			// loader while recording the position.
			listview.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						mImageLoader.unlock();
						// 获取列表滑动的位置
						scroll = listview.getFirstVisiblePosition();
					} else {
						mImageLoader.lock();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		} else {
			pullDownView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 重写适配器
	 * */
	class SingnuperAdapter extends BaseAdapter {
		/**
		 * The same reference as the activity's tg_list, so removals in the confirm handler change
		 * what getCount reports.
		 */
		private List<HashMap<String, Object>> list;
		private Context context;
		private LayoutInflater inflater;
		private ImageLoader mImageLoader;
		private SelectBgmap bgSelector;

		public SingnuperAdapter(List<HashMap<String, Object>> list,
				Context context, ImageLoader mImageLoader) {
			this.list = list;
			this.context = context;
			this.mImageLoader = mImageLoader;
			inflater = LayoutInflater.from(context);
			bgSelector = new SelectBgmap();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled: a new one is inflated only when none is supplied, and its
			// child views are looked up once and cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.childitem, null);
				holder = new ViewHolder();
				holder.phoneButton = (TextView) convertView
						.findViewById(R.id.dh);
				holder.chatButton = (TextView) convertView
						.findViewById(R.id.xx);
				holder.confirmButton = (TextView) convertView
						.findViewById(R.id.hz);
				holder.nameText = (TextView) convertView.findViewById(R.id.t1);
				holder.ageText = (TextView) convertView.findViewById(R.id.t2);
				holder.signText = (TextView) convertView.findViewById(R.id.t3);
				holder.hitsText = (TextView) convertView.findViewById(R.id.t4);
				holder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.v1);
				holder.certifiedIcon = (ImageView) convertView
						.findViewById(R.id.v2);
				holder.sfIcon = (ImageView) convertView.findViewById(R.id.iv_sf);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each map must contain every key read below (name, sign, image, sex, birthday,
			// renzheng, hits, id, uid, dh, type), because each value is read with toString.
			holder.nameText.setText(list.get(position).get("name").toString());
			// 解码签名
			if (list.get(position).get("sign").toString().equals("")) {
				holder.signText.setText("未填写");
			} else {
				try {
					holder.signText.setText(URLDecoder.decode(list.get(position)
							.get("sign").toString(), "utf-8").trim());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// 设置头像
			mImageLoader.addTask(list.get(position).get("image").toString(),
					holder.avatarView);
			// Visibility is set on every bind because a recycled row keeps whatever state its
			// previous item left behind.
			holder.ageText.setVisibility(View.VISIBLE);
			holder.sfIcon.setVisibility(View.GONE);
			bgSelector.changageBg(list.get(position).get("sex").toString(),
					holder.ageText);
			// The age shown is derived by SelectBgmap from the birthday string, using a fresh
			// SelectBgmap instead of bgSelector.
			holder.ageText
					.setText(String.valueOf(new SelectBgmap().getAge(list.get(
							position).get("birthday").toString())));// 年龄
			bgSelector.changrzBg(list.get(position).get("renzheng").toString(),
					holder.certifiedIcon);
			// For a hits value of 15 the label reads "人气(15)".
			holder.hitsText.setText("人气("
					+ list.get(position).get("hits").toString() + ")");

			holder.confirmButton.setText("确认合作");
			holder.confirmButton.setBackgroundResource(R.drawable.qr_hzan);
			// Confirming notifies InstitutionsCenter's handler, sends the request, drops the row
			// locally and offers to move on to MyEvaluation. The position is the one captured when
			// the row was bound; notifyDataSetChanged rebinds the rows, so after removing row 2 of
			// 5 the old rows 3 and 4 get listeners for positions 2 and 3.
			holder.confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InstitutionsCenter.in_h.sendEmptyMessage(0);
					// 异步提交确认合作请求
					GetTask mhz = new GetTask(Singnuper.this);
					// With id 7, uid 9 and a logged-in uid of 3 this requests MyIp.qr_hz +
					// "&id=7&uid=9&juid=3".
					mhz.execute(MyIp.qr_hz + "&id="+ list.get(position).get("id").toString()
							+ "&uid=" + list.get(position).get("uid").toString()
							+ "&juid=" + LoginTask.uid);
					Log.d("idddddddd", list.get(position).get("id").toString());
					Log.d("uidddddddd",list.get(position).get("uid").toString());
					// The row is removed from tg_list straight away, without waiting for the
					// GetTask result.
					tg_list.remove(position);
					adapter.notifyDataSetChanged();

					new AlertDialog.Builder(context)
							.setNeutralButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											Intent intent = new Intent(
													context,
													MyEvaluation.class);
											startActivity(intent);
											// Finishing closes this list so that going back from
											// MyEvaluation does not return to it.
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									}).setMessage("确认合作，可以去评价对方了")
									.create().show();
				}
			});
			holder.avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Singnuper.this,
							ArtistsHome.class);
					// 用户id,传递参数到下一个页面
					intent.putExtra("id", list.get(position).get("uid")
							.toString());
					startActivity(intent);
				}
			});
			holder.phoneButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The DIAL action opens the dialer with the number filled in; it does not
					// place the call itself.
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:"
							+ list.get(position).get("dh").toString()));
					startActivity(intent);
				}
			});
			holder.chatButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Singnuper.this,
							ChatActivity.class);
					intent.putExtra("name", list.get(position).get("name")
							.toString());// 用户昵称
					intent.putExtra("user_type", list.get(position).get("type")
							.toString());
					intent.putExtra("user_id", list.get(position).get("uid")
							.toString());
					intent.putExtra("image",
							list.get(position).get("image").toString());
					// The chat target is built from the applicant's phone number by
					// StringUtil.getJidByName.
					intent.putExtra("to", StringUtil.getJidByName(list.get(
							position).get("dh").toString()));
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * 异步加载报名人员列表
	 * */
	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		// 执行之后,在主线程中运行
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// New rows are appended to whatever tg_list already holds; a refresh empties it first.
			for (int i = 0; i < result.size(); i++) {
				tg_list.add(result.get(i));
			}
			showTg(tg_list);
			// When the first page brings rows, auto fetch-more is turned off and only the refresh
			// is completed. Otherwise, including an empty result, data load, refresh and load-more
			// are all marked done, each given whether tg_list is empty.
			if (pages.equals("1") && result.size() != 0) {
				pullDownView.enableAutoFetchMore(false, 0);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
			} else {
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(tg_list.isEmpty());
				pullDownView.notifyDidLoadMore(tg_list.isEmpty());
			}
		}

		// 在后台执行之前执行
		@Override
		protected void onPreExecute() {
			// The loading layout stays up until showTg hides it after the results arrive.
			loadingLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		// 在UI线程中更新进度信息
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		// 参数由execute传入，在非UI线程中执行
		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			List<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Both connecting and waiting for data are limited to 3000 ms; a timeout raises an
				// exception that the catch below absorbs.
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 3000);
				get.setParams(httpParameters);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String entity = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					if (entity != null && entity.startsWith("\uFEFF")) {
						entity = entity.substring(entity.indexOf("{"),
								entity.lastIndexOf("}") + 1);
					}
					// 解析json数据,返回的是一个list对象
					JSONObject json = new JSONObject(entity);
					Log.d("resultttt111111", entity);
					// The response nests as content → jobInfo → userInfo for the job's publisher,
					// while content.rows is an array whose entries each carry the applicant's own
					// userInfo.
					String s1 = json.getString("content");
					JSONObject json2 = new JSONObject(s1);
					String js_3 = json2.getString("jobInfo");
					JSONObject json3 = new JSONObject(js_3);
					String js_j = json3.getString("userInfo");
					JSONObject json6 = new JSONObject(js_j);
					String ja = json2.getString("rows");
					JSONArray jArray = new JSONArray(ja);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json4 = jArray.getJSONObject(i);
						String user = json4.getString("userInfo");
						// 返回的用户字段的字符串
						JSONObject json5 = new JSONObject(user);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// job字段
						map.put("id", json4.get("id"));
						map.put("jobid", json4.get("job_id"));
						map.put("pingjia", json4.get("pingjia"));
						map.put("uid", json4.get("uid"));
						map.put("work_address", json3.getString("work_address"));
						String url;
						// Avatar paths that already start with "http" are used as they are;
						// relative ones are prefixed with the site root.
						if (json6.getString("middle_avatar").startsWith("http")) {
							url = json6.getString("middle_avatar");
						} else {
							url = "http://www.app-host.example/"
									+ json6.getString("middle_avatar");
						}
						// The numeric "type" string of the job is parsed and used as an index into
						// TypeTg.type1.
						map.put("tg_type", TypeTg.type1[(Integer.parseInt(json3
								.getString("type")))]);
						String s = json3.getString("setWorkTime");
						String s2 = json3.getString("work_date_end");
						// Characters 5 to 9 of each time string are kept, which for a
						// "yyyy-MM-dd..." value is the "MM-dd" part, joined with "~".
						map.put("time", s.substring(5, 10) + "~"
								+ s2.substring(5, 10));
						map.put("tg_name", json6.get("nickname"));
						map.put("price_min", json3.getString("price_min"));
						map.put("tg_url", url);
						// 获取用户的字段信息
						map.put("name", json5.get("nickname"));
						map.put("sign", json5.get("sign"));
						map.put("sex", json5.get("sex"));
						map.put("dh", json5.get("phone"));
						map.put("hits", json5.get("hits"));
						map.put("type", json5.get("user_type"));
						map.put("renzheng", json5.get("renzheng"));
						map.put("birthday", json5.get("birthday"));
						String image;
						if (json5.getString("middle_avatar").startsWith("http")) {
							image = json5.getString("middle_avatar");
						} else {
							image = "http://www.app-host.example/"
									+ json5.getString("middle_avatar");
						}
						map.put("image", image);
						mlist.add(map);
					}
					// A non-200 status skips parsing and falls through to return an empty list.
					return mlist;
				}
			} catch (Exception e) {
				// Any failure, whether network, timeout or JSON, is caught here; rows already
				// added to mlist before the failure are still returned and shown.
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return, so the client's connections are
				// released each time.
				client.getConnectionManager().shutdown();
			}
			return mlist;
		}
	}

	/**
	 * Static so it holds no reference to the activity; one instance is stored as the tag of each
	 * row view.
	 */
	static class ViewHolder {
		TextView phoneButton;
		TextView chatButton;
		TextView confirmButton;
		TextView nameText;
		TextView ageText;
		TextView signText;
		TextView hitsText;
		CircleImageView avatarView;
		ImageView certifiedIcon;
		ImageView sfIcon;
	}
}
