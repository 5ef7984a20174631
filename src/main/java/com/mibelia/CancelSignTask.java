/*
 * Cancels the user's sign-up for the entry identified by jid. onPreExecute disables the button and
 * shows a centered, untitled loading dialog. doInBackground posts jid and LoginTask.uid as a UTF-8
 * form to the given URL and returns the JSON "error" field. onPostExecute re-enables the button
 * and restores its pre-signup look only when that field is exactly "success": tag "1" swaps the
 * background drawable, and any other tag resets the text.
 */
package com.mibelia;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.quanmeiapp.R;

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

public class CancelSignTask extends AsyncTask<String, Integer, String> {
	private Context cont;
	private Button cb;
	private TextView total;
	private String jid;
	private Dialog dl;
	/**
	 * Chooses how the button is restored; must be non-null when a "success" reply arrives, since
	 * equals is called on it.
	 */
	private String tag;

	public CancelSignTask(Context cont, Button cb, String tag, TextView total,
			String jid) {
		this.cont = cont;
		this.cb = cb;
		this.jid = jid;
		this.tag = tag;
		this.total = total;
	}

	@Override
	protected String doInBackground(String... params) {
		String pa = null;
		HttpPost httpPost = new HttpPost(params[0]);
		List<NameValuePair> paramas = new ArrayList<NameValuePair>();
		new GetMapUrl();
		paramas.add(new BasicNameValuePair("jid", jid));
		paramas.add(new BasicNameValuePair("uid", LoginTask.uid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramas, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				// A leading byte-order mark breaks JSON parsing, so the body is cut to the span
				// between the outermost braces; with no braces the substring throws and pa stays
				// null.
				if (strResult != null && strResult.startsWith("\ufeff")) {
					strResult = strResult.substring(
							strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1);
				}

				JSONObject obj = new JSONObject(strResult);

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
		// The button is re-enabled on every outcome, undoing the disable done in onPreExecute so
		// the user can retry.
		cb.setFocusable(false);
		cb.setEnabled(true);
		dl.dismiss();
		// The constant is the receiver, so a null result (non-200, parse error, missing field)
		// falls through to the failure toast instead of throwing.
		if ("success".equals(result)) {
			if (tag.equals("1")) {
				cb.setBackgroundResource(R.drawable.bm_tb);
			} else {
				cb.setText("快速报名");
			}
		} else {
			Toast.makeText(cont, "连接失败！", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		cb.setFocusable(false);
		cb.setEnabled(false);
		View vs = LayoutInflater.from(cont).inflate(R.layout.loading_view, null);
		dl = new Dialog(cont, R.style.MyDialogStyle);
		Window window = dl.getWindow();
		// requestFeature must be called before setContentView, or Android throws, which is why the
		// window is set up in this order.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		dl.setContentView(vs);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// With CENTER gravity, x and y are offsets from the center, so 0 and 0 keep the dialog
		// exactly centered.
		lp.x = 0;
		lp.y = 0;
		TextView tv = (TextView) vs.findViewById(R.id.tv);
		tv.setText("提交中...");
		window.setAttributes(lp);
		dl.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

	}

}
