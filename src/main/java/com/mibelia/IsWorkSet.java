/*
 * Fetches a yes/no flag in the background and, on the main thread, sends the user to one of three
 * screens by its value. doInBackground returns the reply's content only when the status is 200 and
 * error is "success". A null result therefore stands for network, status and parse failures alike,
 * and onPostExecute shows a connection toast for it.
 */
package com.mibelia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ui.quanmeiapp.artistsinfor.MyWorkSet;
import com.ui.quanmeiapp.artistsinfor.TsTgGroup;
import com.ui.quanmeiapp.artistsinfor.WorkSet;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks whether the artist has saved work settings (w_set&uid=). Reply
 * {"error":"success","content":"1"} when set, "0" when not. Set: opens the suitable jobs
 * (TsTgGroup). Not set: opens the work settings, WorkSet for vip "1" and MyWorkSet otherwise, as
 * ArtistsCenter's own settings row does.
 */
public class IsWorkSet extends AsyncTask<String, Integer, String> {
	private Context cont;

	public IsWorkSet(Context cont) {
		this.cont = cont;
	}

	@Override
	protected String doInBackground(String... params) {
		String content = null;
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(params[0]));
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body is URL-decoded before parsing, so percent-escapes in the JSON text are
				// turned back and a literal "+" becomes a space.
				String result = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"), "utf-8").trim();
				if (result.startsWith("\ufeff")) {
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
				}
				JSONObject obj = new JSONObject(result);
				if ("success".equals(obj.getString("error"))) {
					content = obj.getString("content");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(cont, "连接失败！", Toast.LENGTH_SHORT).show();
		} else if (result.equals("1")) {
			cont.startActivity(new Intent(cont, TsTgGroup.class));
		} else {
			Toast.makeText(cont, "请先设置工作意向", Toast.LENGTH_SHORT).show();
			// The constant is compared first, so a null or any other value in LoginTask.vip opens
			// MyWorkSet.
			if ("1".equals(LoginTask.vip)) {
				cont.startActivity(new Intent(cont, WorkSet.class));
			} else {
				cont.startActivity(new Intent(cont, MyWorkSet.class));
			}
		}
	}
}
