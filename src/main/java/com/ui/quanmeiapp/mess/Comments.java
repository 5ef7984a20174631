/*
 * Shows a paged, pull-to-refresh list of comments for one user. onCreate picks the user, wires the
 * list and image loader, and starts the first fetch. Each fetch runs a new UseAsyn, which
 * downloads and decodes one JSON page off the UI thread and turns each row into a HashMap.
 * onPostExecute appends those maps to itemList, which EvalAdapter reads directly. showTg then
 * switches between the loading, empty and list views, while PullDownView is told whether more
 * pages remain. Refresh clears itemList and restarts at page 1; load-more bumps page first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.tools.SelectBgmap;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.PullDownView;
import com.ui.quanmeiapp.view.ScrollOverListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists comments for the user in extra "to" (the chat partner's page), else LoginTask.uid, fetched page by page from MyIp.comm. Tapping a row
 * opens TgMess for its job, and the reply button opens ReplyComments.
 */
public class Comments extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "to" extra, when present, overrides the logged-in user id, and the chosen uid goes
		// into every request URL.
		uid = getIntent().hasExtra("to") ? getIntent().getStringExtra("to") : LoginTask.uid;
		setContentView(R.layout.comments);
		loadingLayout = (RelativeLayout) findViewById(R.id.ll);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		backButton = (Button) findViewById(R.id.fh);
		pullDownView = (PullDownView) findViewById(R.id.lv);
		// Auto fetch-more is switched on here and switched off again in onPostExecute once the
		// server reports a single page.
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setDividerHeight(0);
		listview.setBackgroundResource(R.drawable.main_bg);
		// A fully transparent selector hides the row press highlight.
		listview.setSelector(new ColorDrawable(0X00000000));
		listview.setFadingEdgeLength(0);
		mHandler = new Handler();
		backButton.setOnClickListener(this);
		mImageLoader = ImageLoader.getInstance(this, 6, 2);
		listview.setSelector(new ColorDrawable(0X00000000));
		// Image loading is paused while the list is touched or flung and resumed only when it
		// comes to rest.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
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

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

		pullDownView.setOnPullDownListener(new MyListener());

		// The adapter holds this same itemList instance, so appending to itemList and calling
		// notifyDataSetChanged is enough to show new rows; the field must not be reassigned.
		adapter = new EvalAdapter(itemList, this, mImageLoader);
		listview.setAdapter(adapter);
		// The first request is page 1, since page starts at 1.
		geneItems();

	}

	class MyListener implements PullDownView.OnPullDownListener {

		@Override
		public void onRefresh() {
			// Rows are cleared before the request so the fresh page 1 is not appended after old
			// rows, and page is reset so a later load-more asks for page 2.
			itemList.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			String num = "&p=" + 1 + "&uid=" + uid;
			asyn = new UseAsyn();
			asyn.execute(MyIp.comm + num);
		}

		@Override
		public void onLoadMore() {
			// page is bumped before geneItems builds the URL, so after page 1 the next request
			// carries p=2.
			page++;
			geneItems();
		}

	};

	private PullDownView pullDownView;
	private Button backButton;
	private RelativeLayout loadingLayout;
	private LinearLayout emptyLayout;
	private Handler mHandler;
	private EvalAdapter adapter;
	private ImageLoader mImageLoader;
	private ScrollOverListView listview;
	/**
	 * Each request URL is this base plus "&p=<page>&uid=<uid>"; page 3 for uid 42 appends
	 * "&p=3&uid=42".
	 */
	private String baseUrl = MyIp.comm;
	private String uid;
	private int page = 1;
	private List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
	private UseAsyn asyn;
	/**
	 * Set from the "pages" field of the latest response on the background thread, then read in
	 * onPostExecute to decide whether paging ends.
	 */
	private String pages;
	/**
	 * First visible row, recorded each time scrolling stops.
	 */
	private int  scrollPosition;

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
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fh:
			this.finish();
			break;

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Each call makes a new UseAsyn because an AsyncTask instance can be executed only once.
	 */
	private void geneItems() {
		String num = "&p=" + page + "&uid=" + uid;
		asyn = new UseAsyn();
		asyn.execute(baseUrl + num);
	}

	class UseAsyn extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// Whatever the background step returned is appended, even an empty list after a
			// network or parse failure, so a failed load leaves earlier rows in place.
			for (int i = 0; i < result.size(); i++) {
				itemList.add(result.get(i));
			}
			showTg(itemList);
			// If pages is anything but "1", or this page came back empty, the pull-down view is
			// told loading finished and whether the list is empty. With pages "1" and rows
			// returned, the footer is removed and auto fetch-more switched off, so no further page
			// is requested.
			if (!"1".equals(pages) || result.size() == 0) {
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidRefresh(itemList.isEmpty());
				pullDownView.notifyDidLoadMore(itemList.isEmpty());
			} else {
				pullDownView.removeFooter();
				pullDownView.enableAutoFetchMore(false, 0);
				pullDownView.notifyDidRefresh(itemList.isEmpty());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 在這裡讓轉圈啟動

			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... Url) {

			List<HashMap<String, Object>> tlist = new ArrayList<HashMap<String, Object>>();
			// A new client is made per request; the finally block shuts its connection manager
			// down on every path.
			HttpClient hc = new DefaultHttpClient();
			try {

				HttpGet httpget = new HttpGet(Url[0]);
				HttpParams hp = new BasicHttpParams();

				// 设置连接超时
				HttpConnectionParams.setConnectionTimeout(hp, 3000);
				// 设置读取超时
				HttpConnectionParams.setSoTimeout(hp, 3000);
				// Both timeouts are 3000 ms; a timeout throws, is caught below, and the empty or
				// partly filled list is returned.
				httpget.setParams(hp);
				HttpResponse res = hc.execute(httpget);

				// Any status other than 200 skips parsing and falls through to return the empty
				// list.
				if (res.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(res.getEntity(),"UTF-8").trim();
					// The body is read as UTF-8 and then URL-decoded as a whole, so percent
					// escapes become characters and any "+" becomes a space before JSON parsing.
					String sresult = URLDecoder.decode(result, "utf-8").trim();
					Log.d(" result",result);
					// When the decoded text starts with a byte order mark, only the span from the
					// first "{" to the last "}" is kept, dropping the mark and anything around the
					// object.
					if (sresult != null && sresult.startsWith("\uFEFF")) {
						sresult = sresult.substring(sresult.indexOf("{"),sresult.lastIndexOf("}") + 1);
					}

					JSONObject jsonObject = new JSONObject(sresult);
					String content =jsonObject.getString("content");
					JSONObject contentobject = new JSONObject(content);
					String use =contentobject.getString("userInfo");
					JSONObject object_use= new JSONObject(use);
					// This local uid comes from content.userInfo, shadows the field, and is the
					// same for every row.
					String uid = object_use.getString("id");
					String name =object_use.getString("nickname");
					String image =object_use.getString("middle_avatar");
					String rows  =contentobject.getString("rows");
					pages =contentobject.getString("pages");
					JSONArray jsonArray = new JSONArray(rows);
					// Each element of rows becomes one map; a missing key throws and ends the
					// loop, and rows added before it are still returned by the final return.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						HashMap<String, Object> tmap = new HashMap<String, Object>();
						tmap.put("pl", obj.getString("content").toString());// 评论内容
						tmap.put("addtime", obj.getString("addtime"));// 评论时间

						tmap.put("price_min", obj.getString("price_min"));// job价格
						// rid and bid both hold the row's uid; the adapter compares bid with the
						// logged-in user.
						tmap.put("rid", obj.getString("uid"));// 回复的用户ID
						tmap.put("backUser", obj.getString("backUser"));// 回复的用户
						tmap.put("bid", obj.getString("uid"));
						tmap.put("backid", obj.getString("id"));
						tmap.put("jobid", obj.getString("job_id"));// job_id
						tmap.put("type",obj.getString("type").toString());
						// Only type "1" rows carry a huifu object; the adapter shows its content
						// for those rows and yaoqiu for all others.
						if(obj.getString("type").equals("1")){
						String h_content =obj.getString("huifu");
						JSONObject object_h= new JSONObject(h_content);
						tmap.put("huifu", object_h.get("content").toString());
						}
						tmap.put("huodongfang", obj.getString("huodongfang").toString());
						tmap.put("yaoqiu", obj.getString("yaoqiu").toString());
						
						String user = obj.getString("userInfo");
						JSONObject object = new JSONObject(user);
						tmap.put("name", object.get("nickname"));// 发表人
						tmap.put("renzheng", object.get("renzheng"));
						// Avatar paths are relative and are joined to a fixed host to form the URL
						// given to the image loader.
						String imUrl = "http://www.app-host.example/" + object.getString("middle_avatar");
						tmap.put("image", imUrl);
						// These three keys repeat the response-level userInfo on every row.
						tmap.put("uid", uid);
						tmap.put("url", image);
						tmap.put("username", name);
						tlist.add(tmap);// 返回这个list
					}
					return tlist;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}
			return tlist;
		}
	}

	class EvalAdapter extends BaseAdapter {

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

		private List<HashMap<String, Object>> list;
		private ImageLoader mImageLoader;
		private LayoutInflater inflater;
		private Context context;
		private String image;
		private String name;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse the holder and have every field rewritten below, so no text from an
			// earlier row remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.comments_view, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.contentText=(TextView) convertView.findViewById(R.id.nr);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.commentText = (TextView) convertView.findViewById(R.id.pl);
				holder.authorAvatar = (CircleImageView) convertView.findViewById(R.id.v1);
				holder.authorBadge = (ImageView) convertView.findViewById(R.id.v2);
				holder.replyButton = (Button) convertView.findViewById(R.id.pl_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// name and image are adapter fields overwritten on each bind, so they only hold the
			// last row bound.
			name = list.get(position).get("name").toString();
			image = list.get(position).get("image").toString();
			if(list.get(position).get("type").equals("1")){

			holder.contentText.setText(list.get(position).get("huifu").toString());
			}else{
				holder.contentText.setText("评论的通告:"+list.get(position).get("yaoqiu").toString());
			}
			holder.commentText.setText(list.get(position).get("pl").toString());
			holder.timeText.setText(list.get(position).get("addtime").toString());
			holder.nameText.setText(name);
			// The avatar view is tagged with the same URL that is queued with the image loader, so
			// a recycled view carries the URL of the row it now shows.
			holder.authorAvatar.setTag(list.get(position).get("image").toString());
			mImageLoader.addTask(image, holder.authorAvatar);
			new SelectBgmap().changrzBg(list.get(position).get("renzheng").toString(),holder.authorBadge);
			// A new listener is set on each bind, capturing this position, so a recycled button
			// acts on its current row.
			holder.replyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Replying is refused when the comment's author id equals the logged-in user.
					// Otherwise ReplyComments gets the job, the author's name and id and the
					// comment id, with type "1".
					if(list.get(position).get("bid").equals(LoginTask.uid)){
						Toast.makeText(context, "不能评论自己！", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context, ReplyComments.class);
						intent.putExtra("jobid", list.get(position).get("jobid").toString());
						intent.putExtra("type", "1");
						intent.putExtra("name", list.get(position).get("name").toString());// 这里传进来的是评论人的昵称
						// 回复是  点击评论人的名字 回复
						intent.putExtra("bid", list.get(position).get("bid").toString());// 这是发布人
						intent.putExtra("backid", list.get(position).get("backid").toString());

						startActivity(intent);
					}

				}
			});

			return convertView;
		}
	}

	static class  ViewHolder {
		CircleImageView authorAvatar;
		ImageView authorBadge;
		TextView nameText;
		TextView contentText;
		TextView timeText;
		TextView commentText;
		Button replyButton;
	}

	/**
	 * Called after every load with the whole itemList, not just the new page.
	 */
	public void showTg(final List<HashMap<String, Object>> result) {
		// A non-empty list hides the spinner and the empty view; an empty one shows the empty view
		// and hides the list itself.
		if (result.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// Restoring the saved position keeps the user where they were after a page is
			// appended, instead of jumping back to the top.
			listview.setSelection(scrollPosition);
			// Replaces the listener set in onCreate; scrolling still locks and unlocks the image
			// loader.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
												 int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						scrollPosition = listview.getFirstVisiblePosition();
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

			// The handler reads result, which is itemList itself, so the clicked position indexes
			// the current rows; this listener is set again on each load.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					Intent intent = new Intent(Comments.this, TgMess.class);
					intent.putExtra("jobid", result.get(arg2).get("jobid").toString());
					startActivity(intent);
				}
			});

		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);

		}

	}

}
