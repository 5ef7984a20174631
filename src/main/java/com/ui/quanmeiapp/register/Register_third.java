/*
 * Collects a nickname and a role, then on a background thread checks the nickname and creates the
 * account, in that order. The second request is sent only when the first replies "success". On
 * success the login screen is brought back and this screen closes; on failure the user stays here
 * to retry.
 */
package com.ui.quanmeiapp.register;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.LoginActivity;
import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Registration step 3: nickname and role (artist "1", institution "2"). The nickname is checked
 * (checkNmae), then the account is made (register: phone from Register_first, "pass" from
 * Register_second) and the login screen comes back.
 */
public class Register_third extends Activity implements View.OnClickListener {

	private EditText nameEdit;
	/**
	 * Checked means role "1"; unchecked sends "2".
	 */
	private RadioButton artistButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_third);
		nameEdit = (EditText) findViewById(R.id.name);
		artistButton = (RadioButton) findViewById(R.id.r1);
		((Button) findViewById(R.id.fh)).setOnClickListener(this);
		((Button) findViewById(R.id.wc)).setOnClickListener(this);
	}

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
			finish();
			break;
		case R.id.wc:
			String nickname = nameEdit.getText().toString().trim();
			// The nickname is trimmed, so spaces alone count as empty and no request is sent.
			if (nickname.equals("")) {
				Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				new RegTask().execute(nickname, artistButton.isChecked() ? "1" : "2");
			}
			break;
		default:
			break;
		}
	}

	/** The "error" of a reply; throws when the reply is not 200. */
	private static String error(HttpUriRequest request) throws Exception {
		// Each call opens a new DefaultHttpClient.
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);
		// Throwing here turns a failed status into RegTask's generic failure message instead of a
		// wrong "nickname taken".
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			throw new Exception("HTTP " + httpResponse.getStatusLine().getStatusCode());
		}
		String sc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8").trim();
		// Strips a leading byte order mark, which String.trim keeps, by cutting from the first "{"
		// to the last "}".
		if (sc.startsWith("\ufeff")) {
			sc = sc.substring(sc.indexOf("{"), sc.lastIndexOf("}") + 1);
		}
		return new JSONObject(sc).getString("error");
	}

	/** params: nickname, type. Returns null when registered, else the message to show. */
	class RegTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Any value other than "success" from the check is read as a taken nickname, and
				// registration stops before the POST.
				if (!"success".equals(error(new HttpGet(MyIp.checkNmae + "&nickname=" + URLEncoder.encode(params[0], "UTF-8"))))) {
					return "昵称已存在！";
				}
				List<NameValuePair> paramas = new ArrayList<NameValuePair>();
				paramas.add(new BasicNameValuePair("phone", Register_first.phone));
				paramas.add(new BasicNameValuePair("pass", getIntent().getStringExtra("pass")));
				paramas.add(new BasicNameValuePair("nickname", params[0]));
				paramas.add(new BasicNameValuePair("type", params[1]));
				HttpPost httpPost = new HttpPost(MyIp.register);
				httpPost.setEntity(new UrlEncodedFormEntity(paramas, "UTF-8"));
				// Only "success" returns null; any other reply falls through to "注册失败！".
				if ("success".equals(error(httpPost))) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on a register reply other than "success" and on any exception, including a
			// non-200 status from either request.
			return "注册失败！";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result is the message to show, and the user stays on this screen to
			// retry.
			if (result != null) {
				Toast.makeText(Register_third.this, result, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(Register_third.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
			// Closes the registration steps above the login screen.
			Intent intent = new Intent(Register_third.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
