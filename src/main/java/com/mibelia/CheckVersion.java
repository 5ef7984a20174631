/*
 * Fetches the newest version on a background thread, then updates the settings row on the UI
 * thread. doInBackground returns an empty map on any failure, or one holding version and url on
 * success. onPostExecute picks one of three states from that map and installs a matching tap
 * listener on jc.
 */
package com.mibelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyretra.infor.Infor;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Version check (app_bb&name=<Infor.version>&type=2). Reply
 * {"error":"success","content":{"version":"<newest>","url":"<download page>"}}. tv shows the
 * outcome; tapping jc says the app is up to date, or offers the download when the newest version
 * differs from Infor.version.
 */
public class CheckVersion extends AsyncTask<String, Integer, HashMap<String, String>> {
	private Context cont;
	private TextView tv;
	private RelativeLayout jc;

	public CheckVersion(Context cont, TextView tv, RelativeLayout jc) {
		// cont is used for toasts and an AlertDialog, and the dialog needs an activity context to
		// show.
		this.cont = cont;
		this.tv = tv;
		this.jc = jc;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		// The map is returned even when the request or parsing fails, so an empty map is the
		// failure signal.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(params[0]));
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body is URL-decoded after reading, so percent-escaped replies become plain
				// JSON text.
				String result = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"), "utf-8").trim();
				if (result.startsWith("\ufeff")) {
					// When a byte order mark leads the text, everything outside the outermost
					// braces is cut off so JSONObject can parse it.
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
				}
				JSONObject obj = new JSONObject(result);
				if ("success".equals(obj.getString("error"))) {
					// content is read as text and parsed again, which works whether the server
					// sends a nested object or a JSON string.
					JSONObject content = new JSONObject(obj.getString("content"));
					map.put("version", content.getString("version"));
					// optString gives "" when url is missing, so such a reply still counts as
					// success.
					map.put("url", content.optString("url"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	protected void onPostExecute(final HashMap<String, String> result) {
		super.onPostExecute(result);
		// Empty means the request, the status or the parsing failed, or error wasn't "success".
		if (result.size() == 0) {
			tv.setText("检查失败");
			jc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(cont, "连接失败！", Toast.LENGTH_SHORT).show();
				}
			});
		} else if (result.get("version").equals(Infor.version)) {
			// Reached only when the server version equals Infor.version exactly; any other string,
			// older or newer, falls to the next branch.
			tv.setText("已是最新版本");
			jc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(cont, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			tv.setText("发现新版本" + result.get("version"));
			jc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(cont).setTitle("发现新版本" + result.get("version"))
							.setMessage("是否下载更新？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String url = result.get("url");
									// An empty url only closes the dialog; otherwise the page
									// opens in whatever app handles the link.
									if (url != null && url.length() > 0) {
										cont.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								}
							}).setNegativeButton("取消", null).show();
				}
			});
		}
	}
}
