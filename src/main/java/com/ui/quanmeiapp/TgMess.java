/*
 * Shows one posting's details and its comment list, for the id passed in the launching intent's
 * "jobid" extra. onCreate binds the back button and, only when NetWork reports a connection, runs
 * init. init binds the views, applies the bundled font and hands the detail views to GetJoinTask.
 * It also starts GetTgpl, which downloads and parses the comments; its onPostExecute passes them
 * to showTg, which installs an EvalAdapter. The activity, the adapter and the scroll listener
 * share the typeface, the image loader, jobid, total and the popupWindow field. Sharing, adding a
 * comment, replying and reporting each first check LoginTask.flag and open LoginActivity when it
 * is false.
 */
package com.ui.quanmeiapp;

import ImageManager.ImageLoader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mibelia.GetJoinTask;
import com.mibelia.GetTask;
import com.mibelia.LoginTask;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.tools.SelectBgmap;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.mess.AddComments;
import com.ui.quanmeiapp.mess.ReplyComments;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.MyGridview;
import com.ui.quanmeiapp.view.MyListview;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
* 类说明  通告详情
*/
public class TgMess extends ActivitySupport implements OnClickListener {

	/**
	 * Holds the launching intent. It is read only in init, to get the posting id.
	 */
	private Intent intent;
	private TextView backButton;
	private TextView shareButton;
	private MyGridview gridView;
	private LinearLayout emptyLayout;
	private CircleImageView authorAvatar;
	private ImageView authorBadge;
	private ImageView bannerImage;
	private TextView consultText;
	private LinearLayout detailLayout;
	private TextView infoText1;
	private TextView infoText3;
	private TextView infoText2;
	private TextView infoText4;
	private TextView infoText5;
	private TextView infoText7;
	private TextView infoText8;
	private TextView priceText;
	private TextView postTitleText;
	private TextView joinCountText;
	private TextView commentCountText;
	private Typeface typeface;
	/**
	 * Comment count as text. GetTgpl writes it on its background thread and onPostExecute reads
	 * it. It stays null until a response gets as far as the "total" field, and the counter label
	 * is not touched while it is null.
	 */
	private String total;
	private ImageLoader mImageLoader;
	private MyListview commentList;
	/**
	 * One popup shared by all rows. Each row tap replaces it with a newly built popup, so the
	 * reply button's dismiss acts on the most recent one.
	 */
	private PopupWindow popupWindow;
	private Button addCommentButton;//评论
	private Button joinButton;
	/**
	 * Posting id from the "jobid" extra. It goes into both request URLs and into the extras for
	 * AddComments and ReplyComments. It is null if the extra is absent.
	 */
	private String jobid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tgmess);
		backButton = (TextView) findViewById(R.id.fh);
		backButton.setOnClickListener(this);
		// Without a connection init never runs, so only the back button is bound and every other
		// view field stays null.
		if (NetWork.IsHaveInternet(getApplicationContext())) {
			init();
		} else {
			Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		infoText1 = (TextView) findViewById(R.id.te1);
		infoText3 = (TextView) findViewById(R.id.t3);
		infoText2 = (TextView) findViewById(R.id.t2);
		infoText4 = (TextView) findViewById(R.id.t4);
		infoText5 = (TextView) findViewById(R.id.t5);
		infoText7 = (TextView) findViewById(R.id.t7);
		infoText8 = (TextView) findViewById(R.id.t8);
		priceText = (TextView) findViewById(R.id.yb);
		postTitleText = (TextView) findViewById(R.id.pt);
		joinCountText = (TextView) findViewById(R.id.bms);

		commentCountText = (TextView) findViewById(R.id.pl_num);
		authorAvatar = (CircleImageView) findViewById(R.id.v1);
		authorBadge = (ImageView) findViewById(R.id.v2);
		bannerImage = (ImageView) findViewById(R.id.fg);
		commentList = (MyListview) findViewById(R.id.lv);
		shareButton = (TextView) findViewById(R.id.fx);

		consultText = (TextView) findViewById(R.id.m_zx);
		detailLayout = (LinearLayout) findViewById(R.id.xx);
		addCommentButton = (Button) findViewById(R.id.ad_pl);
		joinButton = (Button) findViewById(R.id.bm_bt);
		emptyLayout = (LinearLayout) findViewById(R.id.ql);
		gridView = (MyGridview) findViewById(R.id.gv);

		//接收值
		intent = getIntent();
		// If the extra is missing this is null, and the URL concatenations below then contain the
		// text "null".
		jobid = intent.getStringExtra("jobid");
		shareButton.setOnClickListener(this);
		addCommentButton.setOnClickListener(this);//添加评论
		// Loaded once here and reused by every comment row in EvalAdapter, so rows do not reload
		// the font asset.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/dqw.ttf");
		infoText7.setTypeface(typeface);
		consultText.setTypeface(typeface);
		joinButton.setTypeface(typeface);
		addCommentButton.setTypeface(typeface);
		postTitleText.setTypeface(typeface);
		joinCountText.setTypeface(typeface);
		priceText.setTypeface(typeface);
		infoText5.setTypeface(typeface);
		infoText2.setTypeface(typeface);
		infoText1.setTypeface(typeface);
		// The same loader instance goes to GetJoinTask and EvalAdapter, so the scroll listener's
		// lock and unlock affect every image requested through it.
		mImageLoader = ImageLoader.getInstance(this, 6, 2);
		commentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//设置滚动监听
		commentList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动时暂停图片加载,停止后恢复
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
		//请求数据
		GetJoinTask gt = new GetJoinTask(joinButton, detailLayout,
				infoText1, infoText2, infoText4, infoText5, infoText7, joinCountText,
				infoText3,infoText8, authorAvatar, authorBadge, bannerImage, this,
				jobid, gridView,mImageLoader);
		// The detail URL carries the posting id and the current LoginTask.uid. A null uid is
		// appended as the text "null".
		gt.execute(MyIp.xqTg + "&id=" + jobid+ "&uid=" + LoginTask.uid);
		//通告评论
		GetTgpl pl = new GetTgpl(this);
		// Runs independently of the detail task, so either request may finish first.
		pl.execute(MyIp.getjb_comm + "&jid=" + jobid);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Initialised on every resume. showShare initialises it again before building the share
		// panel.
		ShareSDK.initSDK(this);
		//友盟接入
		MobclickAgent.onResume(this);
	}

	/** 在暂停的时候,暂时还没有退出程序; **/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	* 
	* 分享功能  share SDK
	*/
	public void showShare() {
		// Builds a one-tap share with a fixed title, text, links and comment plus the app name as
		// the site, then shows it at once.
		ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare(this);
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.quanmei,
				this.getString(R.string.app_name));
		oks.setTitle("云美通告");
		oks.setTitleUrl("http://www.appsite.example");
		oks.setText("实时通告，头条通告。马上找到你。一切尽在云美通告！http://www.appsite.example");
		oks.setUrl("http://www.appsite.example");
		oks.setComment("通告分享");
		oks.setSite(this.getString(R.string.app_name));
		oks.setSiteUrl("http://www.appsite.example");
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		// Only these three ids are handled. A click from any other view does nothing.
		switch (v.getId()) {
        // 返回
		case R.id.fh:
			finish();
			break;
        // 分享功能
		case R.id.fx:
			// When not logged in, the login screen opens instead of the share panel.
			if (LoginTask.flag == false) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				showShare();
			}
			break;
        //添加评论
		case R.id.ad_pl:
			if (LoginTask.flag == false) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, AddComments.class);
				intent.putExtra("jobid", jobid);
				// "0" marks a top-level comment, matching the 0 comment / 1 reply convention noted
				// in the adapter. Replies send "1".
				intent.putExtra("type", "0");
				startActivity(intent);
			}
			break;
		}

	}

	//通告评论
	class GetTgpl extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
		/**
		 * Used only to show the failure toast.
		 */
		Context cont;
		public GetTgpl(Context context) {
			this.cont = context;
		}

		@Override
		protected List<HashMap<String, Object>> doInBackground(String... params) {

			// A new client is created for every request.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			String strResult = null;
			List<HashMap<String, Object>> tlist = null;

			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();

				// Any status other than 200 skips parsing, so the task returns null and the empty
				// layout plus the network toast are shown.
				if (statusCode == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					// 提取出中文字符
					strResult = URLDecoder.decode(strResult, "utf-8").trim();
					if (strResult != null && strResult.startsWith("\ufeff")) {
						strResult = strResult.substring(
								strResult.indexOf("{"), strResult.lastIndexOf("}") + 1);
					}
					// Expected shape: an outer object whose "content" holds JSON with "total" and
					// a "rows" array. getString returns the nested JSON as text, so this works
					// whether those values are nested objects or encoded strings.
					JSONObject object = new JSONObject(strResult);
					String content = object.getString("content");
					JSONObject jobs = new JSONObject(content);
					// Written on the background thread and read in onPostExecute. If parsing fails
					// before this line, the counter keeps whatever it showed before.
					total = jobs.getString("total");
					String rows = jobs.getString("rows");
					JSONArray array = new JSONArray(rows);
					// Created before the loop, so an exception thrown midway through the rows
					// returns the rows already added rather than null.
					tlist = new ArrayList<HashMap<String, Object>>();
					// Each row becomes one map. The commenter's "uid" is stored as "bid" and the
					// comment's "id" as "backid"; the reply and report actions read these keys
					// back.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object2 = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("content", object2.getString("content"));
						map.put("addtime", object2.getString("addtime"));
						map.put("bid", object2.getString("uid"));
						map.put("backid", object2.getString("id"));
						map.put("type", object2.getString("type").toString());
						String user = object2.getString("userInfo");
						JSONObject object3 = new JSONObject(user);
						// get stores the raw JSON value, which may not be a String. The adapter
						// therefore reads these keys through toString.
						map.put("name", object3.get("nickname"));
						map.put("renzheng", object3.get("renzheng"));
						String iurl = null;
						// Avatar paths that already start with "http" are used as they are. Any
						// other path, for example "a/b.jpg", is appended to the site root.
						if (object3.getString("middle_avatar").startsWith("http")) {
							iurl = object3.getString("middle_avatar");
						} else {
							iurl = "http://www.appsite.example/"+ object3.getString("middle_avatar");
						}
						map.put("image", iurl);
						tlist.add(map);
					}
					return tlist;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			// Reached with null after a non-200 status or an exception before the list was
			// created, or with a partial list if a row failed to parse.
			return tlist;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			//显示通告评论
			showTg(result);
			if (result == null) {
				Toast.makeText(cont, "请检查网络...", Toast.LENGTH_SHORT).show();
			}
			// This may be the value from an earlier run of the task, because a failed parse does
			// not reset it.
			if (total != null) {
				commentCountText.setText("(" + total + ")");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

    /**
    * 
    * 显示通告评论
    */
	public void showTg(List<HashMap<String, Object>> result) {
		// Null and empty are treated alike: the list is hidden and the empty layout shown.
		if (result != null && result.size() != 0) {
			emptyLayout.setVisibility(View.GONE);
			commentList.setVisibility(View.VISIBLE);
			// A fresh adapter is built on every call, and it keeps the given list itself rather
			// than a copy.
			EvalAdapter adapter = new EvalAdapter(result, this, mImageLoader);
			commentList.setAdapter(adapter);
		} else {
			commentList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
    * 
    *  通告评论填充
    */
	class EvalAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;
		private Context context;
		private ImageLoader mImageLoader;
		private LayoutInflater inflater;
		public EvalAdapter(List<HashMap<String, Object>> list, Context context, ImageLoader mi) {
			this.list = list;
			this.context = context;
			this.mImageLoader = mi;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes from the list. getItem returns null and getItemId returns 0, so
			// callers can identify rows only through this adapter's own list.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder1;
			// Rows are inflated only when no recycled view is offered. Recycled views carry their
			// ViewHolder as the tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.xq_plview, null);
				holder1 = new ViewHolder();
				holder1.itemLayout = (LinearLayout) convertView.findViewById(R.id.la);
				holder1.name = (TextView) convertView.findViewById(R.id.name);
				holder1.pl_nr = (TextView) convertView.findViewById(R.id.pl_nr);
				holder1.time = (TextView) convertView.findViewById(R.id.time);
				holder1.avatar = (CircleImageView) convertView.findViewById(R.id.v1);
				holder1.verifyBadge = (ImageView) convertView.findViewById(R.id.v2);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder) convertView.getTag();
			}
			holder1.pl_nr.setTypeface(typeface);
			holder1.name.setTypeface(typeface);
			holder1.time.setTypeface(typeface);
			if (list.get(position).get("type").equals("1")) {
				holder1.pl_nr.setText(list.get(position).get("content").toString());
			} else {
				holder1.pl_nr.setText(list.get(position).get("content").toString());// 0评论1回复
			}
			//设置监听
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap inflates a new reply/report panel and stores its popup in the
					// shared field.
					View view = getLayoutInflater().inflate(R.layout.details_hf_jb, null);
					popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					popupWindow.setFocusable(true);// 取得焦点
					// 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
					popupWindow.setOutsideTouchable(false);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.update();
					popupWindow.showAsDropDown(holder1.itemLayout);
					popupWindow.showAtLocation(view,
							Gravity.RIGHT, 0, 0);
					Button hf = (Button) view.findViewById(R.id.pl_bt);
					Button jb = (Button) view.findViewById(R.id.jb_bt);
					hf.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							if (LoginTask.flag==false) {
								Intent intent = new Intent(context,LoginActivity.class);
								startActivity(intent);
							} else {
								// A user cannot reply to their own comment. The check compares the
								// logged-in uid with the row's "bid".
								if (LoginTask.uid.equals(list.get(position).get("bid"))) {
									Toast.makeText(TgMess.this, "不能回复自己！",Toast.LENGTH_SHORT).show();
								} else {
									// The reply screen gets the posting id, type "1", and the
									// target's name, uid and comment id.
									Intent intent = new Intent(context,ReplyComments.class);
									intent.putExtra("jobid", jobid);
									intent.putExtra("type", "1");
									intent.putExtra("name", list.get(position).get("name").toString());
									intent.putExtra("bid", list.get(position).get("bid").toString());
									intent.putExtra("backid", list.get(position).get("backid").toString());
									startActivity(intent);
								}
							}
						}
					});
					jb.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (LoginTask.flag == false) {
								Intent intent = new Intent(context,LoginActivity.class);
								startActivity(intent);
							} else {
								if (LoginTask.uid.equals(list.get(position).get("bid"))) {
									Toast.makeText(TgMess.this, "不能举报自己！",Toast.LENGTH_SHORT).show();
								} else {
									// Reporting needs a confirmation. Only the neutral button
									// sends the request, and cancel just closes the dialog.
									new AlertDialog.Builder(TgMess.this).setTitle("是否举报对方！")
											.setNeutralButton("确定",new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The report request carries the reporter's uid and
													// the commenter's uid as "rid".
													GetTask lh = new GetTask(TgMess.this);
													lh.execute(MyIp.lh + "&uid=" + LoginTask.uid+ "&rid="
															+list.get(position).get("bid"));
												}
											}).setNegativeButton("取消", null).create().show();
								}
							}
						}
					});
				}
			});
			// Text fields are set on every bind so a recycled view never shows another row's
			// values.
			holder1.time.setText(list.get(position).get("addtime").toString());
			holder1.name.setText(list.get(position).get("name").toString());
			holder1.avatar.setTag(list.get(position).get("image").toString());// 防止ListView加载图片错乱
			mImageLoader.addTask(list.get(position).get("image").toString(),
					holder1.avatar);
			// The badge is chosen from the row's "renzheng" value as text. A JSON null comes
			// through as the text "null".
			new SelectBgmap().changrzBg(list.get(position).get("renzheng").toString(), holder1.verifyBadge);
			return convertView;
		}
	}

	/**
	 * Caches one row's views. Being static, it holds no reference to the activity.
	 */
	static class ViewHolder {
		LinearLayout itemLayout;
		TextView pl_nr;
		TextView name;
		TextView time;
		CircleImageView avatar;
		ImageView verifyBadge;
	}
}
