/*
 * Shows a loading dialog, then in the background uploads the bitmap and sends the returned path to
 * the URL passed to execute. On the main thread it closes the dialog and reports the outcome. The
 * field file carries the uploaded path from doInBackground to onPostExecute, and only a "success"
 * reply copies it into LoginTask.file. The caller's URL must already hold its query, because
 * "&file=" is appended to it.
 */
package com.mibelia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Uploads the bitmap to czp, then saves its path as the user's cover: GET ad_fm&uid=&file=, both
 * in the background. Reply
 * {"error":"success"}; on success LoginTask.file takes the new path. The caller has already shown
 * the bitmap.
 */
public class PostFm extends AsyncTask<String, Integer, String> {
	private Context cont;
	private Bitmap map;
	/**
	 * Created in onPreExecute, which AsyncTask runs before doInBackground, so onPostExecute can
	 * dismiss it.
	 */
	private Dialog dl;
	private String file;

	public PostFm(Context cont, Bitmap map) {
		this.cont = cont;
		this.map = map;
	}

	@Override
	protected String doInBackground(String... params) {
		String error = null;
		try {
			// The upload runs on this background thread, and the path it returns is checked below
			// before anything is saved.
			file = new GetMapUrl().mapUrl(cont, MyIp.czp, map);
			// String.valueOf turns a null path into "null", so the encode call cannot fail on
			// null. That text is one of the cases rejected next.
			String url = params[0] + "&file=" + URLEncoder.encode(String.valueOf(file), "UTF-8");
			// The picture upload failed: nothing to save.
			if (file == null || file.equals("") || file.equals("null")) {
				return null;
			}
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"), "utf-8").trim();
				if (result.startsWith("\ufeff")) {
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
				}
				// Only the error value is returned. onPostExecute treats anything but "success" as
				// failure, including null from a bad status or a parse error.
				error = new JSONObject(result).getString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dl.dismiss();
		if ("success".equals(result)) {
			LoginTask.file = file;
			Toast.makeText(cont, "封面修改成功！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(cont, "封面上传失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		View view = LayoutInflater.from(cont).inflate(R.layout.loading_view, null);
		dl = new Dialog(cont, R.style.MyDialogStyle);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText("提交中...");
		dl.setContentView(view);
		dl.show();
	}
}
