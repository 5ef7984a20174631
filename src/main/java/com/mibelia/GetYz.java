/*
 * Posts the given form fields to the URL passed to execute and takes the code out of the JSON
 * reply in the background. Back on the main thread it dismisses the dialog, stores the code in the
 * static yzm and shows a toast. Because yzm is one static field shared by every screen that checks
 * a typed code, each success replaces the earlier code. A failed request leaves the old code in
 * place.
 */
package com.mibelia;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the server to send an SMS code (POST phone, check). Reply:
 * {"error":"success","content":"<code>"}; the code is kept in yzm, and the screens compare the
 * typed code with it. The given dialog (may be null) is dismissed.
 */
public class GetYz extends AsyncTask<String, Integer, String> {
	/**
	 * Stays null until the first successful request and is never reset when a later request fails.
	 */
	public static String yzm;
	private Context cont;
	private List<NameValuePair> paramas;
	private Dialog dia;

	public GetYz(Context cont, List<NameValuePair> paramas, Dialog dia) {
		this.cont = cont;
		this.paramas = paramas;
		this.dia = dia;
	}

	@Override
	protected String doInBackground(String... params) {
		String code = null;
		try {
			HttpPost httpPost = new HttpPost(params[0]);
			httpPost.setEntity(new UrlEncodedFormEntity(paramas, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			// A status other than 200 leaves code null, which onPostExecute reports as a failed
			// send.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String sc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8").trim();
				// A leading byte-order mark would make JSONObject reject the text, so the body is
				// cut to the span from the first "{" to the last "}".
				if (sc.startsWith("\ufeff")) {
					sc = sc.substring(sc.indexOf("{"), sc.lastIndexOf("}") + 1);
				}
				JSONObject obj = new JSONObject(sc);
				// Any other error value leaves code null. A missing key makes getString throw,
				// which the catch below swallows, so it also gives null.
				if ("success".equals(obj.getString("error"))) {
					code = obj.getString("content");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dia != null && dia.isShowing()) {
			dia.dismiss();
		}
		if (result != null) {
			yzm = result;
			Toast.makeText(cont, "验证码已发送", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(cont, "验证码发送失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
