/*
 * Loads the details of one job posting and its poster, then fills a detail screen and wires up the
 * sign-up button, avatar, image grid and message bar. onPreExecute shows a loading dialog, and
 * doInBackground fetches the reply and flattens it into a map. onPostExecute dismisses the dialog
 * and then either shows a failure toast or fills every view from the map. Button behaviour depends
 * on the reply's isJoin value and on the static login state in LoginTask (type, flag, uid). The
 * click listeners keep the map, so its values are read again at click time.
 */
package com.mibelia;

import ImageManager.ImageChang;
import ImageManager.ImageLoader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MyExImage;
import com.cyretra.infor.MyIp;
import com.tools.SelectBgmap;
import com.tools.StringUtil;
import com.ui.quanmeiapp.LoginActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgtypeActivity;
import com.ui.quanmeiapp.TypeTg;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.homepage.GalleryUrlActivity;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.MyGridview;
import com.umeng.common.Log;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetJoinTask extends AsyncTask<String, Integer, HashMap<String, Object>> {

	private LinearLayout xx;
	private Button ck;
	private TextView name, time, type, address, yaoqiu, price, addtime, total;
	private ImageView v2, fg;
	private CircleImageView v1;
	private Context context;
	/**
	 * Job id appended to the sign-up request.
	 */
	private String id;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, which relies on AsyncTask running
	 * onPreExecute first.
	 */
	private Dialog dl;
	private ImageLoader mImageLoader;
	/**
	 * Full avatar URL built in onPostExecute. It stays null when the avatar is empty and is then
	 * passed as null to the chat screen.
	 */
	private String imUrl = null;
	private MyGridview ga;

	public GetJoinTask(Button ck, LinearLayout xx, TextView name, TextView time, TextView type, TextView address,
			TextView yaoqiu, TextView total, TextView price, TextView addtime, CircleImageView v1, ImageView v2,
			ImageView fg, Context context, String id, MyGridview ga, ImageLoader mImageLoader) {
		this.ck = ck;
		this.xx = xx;
		this.name = name;
		this.time = time;
		this.type = type;
		this.addtime = addtime;
		this.address = address;
		this.yaoqiu = yaoqiu;
		this.price = price;
		this.total = total;
		this.fg = fg;
		this.context = context;
		this.id = id;
		this.v1 = v1;
		this.v2 = v2;
		this.ga = ga;
		this.mImageLoader = mImageLoader;
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		// This stays null unless a 200 reply arrives. It is created before parsing, and a failure
		// partway discards it so null is returned.
		HashMap<String, Object> xq_map = null;

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				String result = URLDecoder.decode(strResult, "utf-8").trim();
				if (result != null && result.startsWith("\uFEFF")) {// 汉字编码格式
					int start = result.indexOf("{");
					int end = result.lastIndexOf("}");
					result = result.substring(start, end + 1);
				}
				xq_map = new HashMap<String, Object>();
				JSONObject object = new JSONObject(result);
				Log.d("joinUserrrrrrrrrrrrr", result);
				String content = object.getString("content");

				JSONObject jobs = new JSONObject(content);
				// "userInfo" is a nested JSON text holding the poster's fields; it is parsed into
				// users.
				String user = jobs.getString("userInfo");
				JSONObject users = new JSONObject(user);
				xq_map.put("is_join", jobs.getString("isJoin"));
				// 取出时间
				String start = jobs.getString("setWorkTime");
				// Each time value keeps characters 5 to 9, and the two parts are joined with '~'.
				// A value shorter than 10 characters throws, and null is returned.
				String end = jobs.getString("work_date_end");

				// 获取通告时间
				xq_map.put("time", start.substring(5, 10) + "~" + end.substring(5, 10));
				// The numeric "type" is an index into TgtypeActivity.type1. A value outside its
				// range throws, and null is returned.
				xq_map.put("type", (TgtypeActivity.type1)[Integer.parseInt(jobs.getString("type"))]);
				// A missing key makes getString throw, so a map that is returned has every key
				// read in onPostExecute.
				xq_map.put("work_address", jobs.getString("work_address"));
				xq_map.put("image", jobs.getString("image"));
				xq_map.put("price_min", jobs.getString("price_min"));
				xq_map.put("yaoqiu", jobs.getString("yaoqiu"));
				xq_map.put("huodongfang", jobs.getString("huodongfang"));
				xq_map.put("addtime", jobs.getString("addtime"));
				xq_map.put("renzheng", jobs.getString("renzheng"));
				xq_map.put("total", jobs.getString("total"));
				xq_map.put("name", users.getString("nickname"));
				xq_map.put("user_type", users.getString("user_type"));
				xq_map.put("phoneinfo", users.getString("phone"));
				xq_map.put("user_id", users.getString("id"));
				xq_map.put("avatar", users.getString("middle_avatar"));

			}
		} catch (Exception e) {
			e.printStackTrace();
			xq_map = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return xq_map;
	}

	@Override
	protected void onPostExecute(final HashMap<String, Object> result) {
		super.onPostExecute(result);
		// The dialog is closed before any branch, so it also goes away on failure.
		dl.dismiss();

		if (result == null) {
			Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// A non-null result has been fully filled, so this message is sent on every successful
		// load.
		if (result.size() != 0) {
			TypeTg.getCt.sendEmptyMessage(1);
		}

		// A null LoginTask.type is treated like "1": the button and fg are shown.
		if (LoginTask.type != null && !LoginTask.type.equals("1")) {
			ck.setVisibility(View.GONE);
			fg.setVisibility(View.GONE);
		} else {

			ck.setVisibility(View.VISIBLE);
			fg.setVisibility(View.VISIBLE);
		}

		// image holds all picture references in one string. StringUtil.convertStrToArray splits it
		// for the grid, and the gallery receives the raw string with the tapped position.
		final String ims = result.get("image").toString();
		if (ims.equals("") || ims == null) {
			ga.setVisibility(View.GONE);

		} else {

			ga.setVisibility(View.VISIBLE);
			String[] images = StringUtil.convertStrToArray(ims);

			ga.setAdapter(new MyExImage(images, context, mImageLoader));

			// A colour of 0 is fully transparent, so taps on grid cells show no highlight.
			ga.setSelector(new ColorDrawable(0));
			ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(context, GalleryUrlActivity.class);
					intent.putExtra("position", arg2);
					intent.putExtra("image", ims);
					context.startActivity(intent);

				}
			});
		}
		// isJoin selects the button's behaviour. "2" marks it signed up and sets LoginTask.flag.
		// "0" sends a tap to the login screen. "1" asks for confirmation and then sends the
		// sign-up request. Any other value leaves the button's text and listener as they were.
		if (result.get("is_join").equals("2")) {

			ck.setText("已报名");
			LoginTask.flag = true;
		}
		if (result.get("is_join").equals("0")) {
			ck.setText("快速报名");
			ck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			});
		}

		if (result.get("is_join").equals("1")) {
			ck.setText("快速报名");
			ck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TypeTg.getCt.sendEmptyMessage(1);
					AlertDialog.Builder dia = new AlertDialog.Builder(context);
					// One poster id gets a different confirmation text; the request that follows
					// is the same.
					if (result.get("user_id").equals("2233")) {
						dia.setMessage("报名星河转发的通告，简历将会发送到通告详情中的邮箱！");

					} else {
						dia.setMessage("是否报名该通告");
					}
					dia.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							SignTask stk = new SignTask(context, ck, "2", total);
							// SignTask receives the button and the total view, and the URL carries
							// the logged-in uid and this job's id.
							stk.execute(MyIp.bm + "&uid=" + LoginTask.uid + "&job_id=" + id);
						}
					});
					dia.setNegativeButton(context.getString(R.string.exit), null);
					dia.create().show();
				}
			});
		}
		name.setText(result.get("name").toString());
		price.setText(result.get("price_min").toString());
		type.setText(result.get("type").toString());
		address.setText(result.get("work_address").toString());
		yaoqiu.setText(result.get("yaoqiu").toString());
		total.setText(result.get("total").toString());
		addtime.setText(result.get("addtime").toString());
		new SelectBgmap().changrzBg(result.get("renzheng").toString(), v2);
		time.setText(result.get("time").toString());

		// Avatars that start with "http" are used as they are; any other value is taken as a path
		// under the fixed site root.
		if (!result.get("avatar").toString().equals("")) {

			if (result.get("avatar").toString().startsWith("http")) {
				imUrl = result.get("avatar").toString();
			} else {
				imUrl = "http://www.mediaapp.example/" + result.get("avatar").toString();
			}

			v1.setImageDrawable(new ImageChang().BitmapConvertToDrawale(new UrlCacheMap().CacheMap(imUrl, context)));

		}

		v1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InstitutionsHome.class);
				intent.putExtra("id", result.get("user_id").toString());
				context.startActivity(intent);
			}
		});
		xx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Messaging needs LoginTask.flag set; otherwise the login screen opens. Messaging
				// oneself is refused by comparing the poster id with LoginTask.uid.
				if (!LoginTask.flag) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					if (result.get("user_id").toString().equals(LoginTask.uid)) {
						Toast.makeText(context, "不能给自己发消息", Toast.LENGTH_SHORT).show();

					} else {
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("name", result.get("name").toString());
						intent.putExtra("user_type", result.get("user_type").toString());
						intent.putExtra("user_id", result.get("user_id").toString());
						intent.putExtra("image", imUrl);
						// The chat target is derived from the poster's phone value by
						// StringUtil.getJidByName.
						intent.putExtra("to", StringUtil.getJidByName(result.get("phoneinfo").toString()));
						context.startActivity(intent);
					}
				}
			}
		});

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		View view = LayoutInflater.from(context).inflate(R.layout.loading_view, null);

		dl = new Dialog(context, R.style.MyDialogStyle);
		Window window = dl.getWindow();
		// requestFeature has to come before setContentView, because Android rejects feature
		// requests once content is set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		dl.setContentView(view);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);

		// With centre gravity, x and y of 0 leave the dialog centred on screen.
		lp.x = 0;
		lp.y = 0;
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText("提交中...");
		window.setAttributes(lp);

		dl.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
