/*
 * First step of registration. Tapping bt with an 11-character phone runs checkphTask against the
 * phone-check URL. Only when the server's "error" field is "success" does it request a code
 * through GetYz and start the 60-second countdown on bt. Otherwise it reports the number as
 * registered. Tapping wc compares the typed code with GetYz.yzm and opens Register_second, leaving
 * this screen in the back stack.
 */
package com.ui.quanmeiapp.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.GetYz;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Register_first extends Activity implements View.OnClickListener {

	public static String phone;

	public static List<NameValuePair> paramas = new ArrayList<NameValuePair>();

	private EditText ph, yz;

	private Button bt, fh, wc;

	private int num = 60;
	private Handler han;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_first);

		bt = (Button) findViewById(R.id.bt);
		fh = (Button) findViewById(R.id.ffh);
		wc = (Button) findViewById(R.id.wc);
		ph = (EditText) findViewById(R.id.ph);
		yz = (EditText) findViewById(R.id.yz);

		han = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each tick lowers num by one and reschedules itself one second later. When num
				// hits 0, bt is re-enabled with the text "60".
				if (num != 0) {
					num--;
					bt.setText(num + "" + "秒后重试");
					han.sendEmptyMessageDelayed(0, 1000);
				} else {
					num = 60;
					bt.setText(num + "" );
					bt.setFocusable(true);
					bt.setEnabled(true);
					han.removeMessages(0);
				}
			}

		};

		bt.setOnClickListener(this);
		fh.setOnClickListener(this);
		wc.setOnClickListener(this);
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
		case R.id.wc:
			if (!yz.getText().toString().equals("")
					&& !ph.getText().toString().equals("")) {
				if (yz.getText().toString().trim().equals(GetYz.yzm)) {

					Intent intent = new Intent(Register_first.this,
							Register_second.class);
					// This screen does not finish, so going back from Register_second returns here
					// with its fields intact.
					startActivity(intent);
				} else {

					Toast.makeText(Register_first.this, "验证码错误！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(Register_first.this, "输入不能为空！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.bt:
			if (ph.getText().toString().trim().length() == 11) {

				checkphTask ch=new checkphTask(Register_first.this);
			     ch.execute(MyIp.yz_phone+"&phone="+ph.getText().toString());
				
			} else {
				Toast.makeText(Register_first.this, "手机号错误！", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ffh:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * An inner class, so onPostExecute can reach the outer ph, bt and han directly. Its dialog is
	 * created in onPreExecute before the request starts.
	 */
	class checkphTask extends AsyncTask<String, Integer, String> {

		Dialog dia = null;
		Context cont;

		public checkphTask(Context cont) {
			this.cont = cont;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The phone already sits in the URL's query string, and the POST carries no body.
			HttpPost httpRequest = new HttpPost(params[0]);
					

			String result = null;
			try {
				 HttpClient httpClient = new DefaultHttpClient();
				  HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200ok
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(httpResponse.getEntity());
						// 去掉 BOM，只保留 json 部分
						if (body != null && body.startsWith("\ufeff")) {
							body = body.substring(body.indexOf("{"),
									body.lastIndexOf("}") + 1);
						}
						Log.d("zhucceresult", body);
						
						JSONObject json = new JSONObject(body);
						// If "content" is missing, getString throws before result is set, so
						// result stays null.
						String content =json.getString("content");
						result=json.getString("error");
						Log.d("zhucce1", content);
						Log.d("zhucce2", result);
					
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			
			// Written as "success".equals(s) so that a null result falls into the else branch
			// instead of throwing.
			if ("success".equals(s)) {
				
				  phone = ph.getText().toString();

				paramas.add(new BasicNameValuePair("phone", ph.getText()
						.toString()));
				paramas.add(new BasicNameValuePair("check", "beautiful"));

				// In this branch the loading dialog is still showing and is handed to GetYz. This
				// code does not dismiss it.
				GetYz yz = new GetYz(cont, paramas, dia);

				yz.execute(MyIp.yz);
				bt.setFocusable(false);
				bt.setEnabled(false);

				han.sendEmptyMessage(0);
			} else {
				Toast.makeText(cont, "账号已经注册", Toast.LENGTH_SHORT).show();
				// The dialog is dismissed only here.
				dia.dismiss();
				}
	}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the dialog covers the
			// whole network call.
			View v = LayoutInflater.from(cont).inflate(
					R.layout.loading_view, null);
			dia = new Dialog(cont, R.style.MyDialogStyle);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			tv.setText(("请稍后..."));
			dia.setContentView(v);
			dia.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
