/*
 * Uploads one bitmap as an album entry for the logged-in user. onPreExecute shows a modal loading
 * dialog, doInBackground turns the bitmap into a URL string through GetMapUrl and posts it with
 * LoginTask.uid as a UTF-8 form to the URL given to execute, and onPostExecute closes the dialog.
 * When the server's JSON held an "error" field, onPostExecute also sends message 0 to the static
 * handlers of PicEditor and ArtistsGrid.
 */
package com.mibelia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.artistsinfor.ArtistsGrid;
import com.ui.quanmeiapp.artistsinfor.PicEditor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddAlbum extends AsyncTask<String, Integer, String> {
	private Dialog dl;
	private Context cont;
	/**
	 * Bitmap handed to GetMapUrl in doInBackground; only the resulting string goes over the
	 * network.
	 */
	private Bitmap map;

	public AddAlbum(Context cont, Bitmap map) {
		this.cont = cont;
		this.map = map;
	}

	@Override
	protected String doInBackground(String... params) {
		String pa = null;
		// params[0] is the endpoint; execute must receive at least one string, because this line
		// sits outside the try.
		HttpPost httpPost = new HttpPost(params[0]);
		List<NameValuePair> paramas = new ArrayList<NameValuePair>();
		GetMapUrl mapurl = new GetMapUrl();
		String url = mapurl.mapUrl(cont, MyIp.czp, map);
		paramas.add(new BasicNameValuePair("big_file", url));
		Log.d("adddddxcurl", String.valueOf(url));
		paramas.add(new BasicNameValuePair("uid", LoginTask.uid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramas, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				// A leading UTF-8 byte-order mark makes JSONObject fail, so the body is cut from
				// the first "{" to the last "}"; a body with no braces throws here and the catch
				// leaves pa null.
				if (strResult != null && strResult.startsWith("\ufeff")) {
					strResult = strResult.substring(
							strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1);
				}

				JSONObject obj = new JSONObject(strResult);
				Log.d("xcresult", strResult);
				 // pa takes whatever the "error" field holds, so any non-null value counts as done
				 // in onPostExecute; a non-200 status, a missing field or an exception leaves it
				 // null.
				 pa = obj.getString("error");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pa;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// dl is built in onPreExecute, which AsyncTask runs on the UI thread before
		// doInBackground, so it is set by now.
		dl.dismiss();
		if (result == null) {
			return;
		}
		// Both static handler fields must already be assigned here, or sendEmptyMessage throws on
		// the UI thread.
		PicEditor.han.sendEmptyMessage(0);
		ArtistsGrid.hl.sendEmptyMessage(0);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		View vs = LayoutInflater.from(cont).inflate(R.layout.loading_view, null);
		dl = new Dialog(cont, R.style.MyDialogStyle);
		TextView tv = (TextView) vs.findViewById(R.id.tv);
		tv.setText("提交中...");
		dl.setContentView(vs);
		dl.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
