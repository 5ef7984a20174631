package com.ui.quanmeiapp.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyretra.infor.MyIp;
import com.mibelia.LoginTask;
import com.ui.quanmeiapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Withdrawal account: the balance and the account name from xs_ye; the account row opens
 * MyQmThird (extra "name"), which posts the new name to tj_zf.
 */
public class MyQmSecond extends Activity implements View.OnClickListener {

	private TextView yeText, nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqm_second);
		yeText = (TextView) findViewById(R.id.ye);
		nameText = (TextView) findViewById(R.id.name);
		((Button) findViewById(R.id.fh)).setOnClickListener(this);
		findViewById(R.id.zfb).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also after MyQmThird, so a changed account shows.
		new AsyncTask<String, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				return getPay();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					yeText.setText(result.optString("ye", "0") + "元");
					nameText.setText(result.optString("name", ""));
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.zfb:
			Intent intent = new Intent(this, MyQmThird.class);
			intent.putExtra("name", nameText.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The wallet of the logged-in user from xs_ye: the "content" object (ye, name, rows), or null.
	 * Runs on the calling thread.
	 */
	static JSONObject getPay() {
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(MyIp.xs_ye + "&uid=" + LoginTask.uid));
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String sc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8").trim();
				if (sc.startsWith("\ufeff")) {
					sc = sc.substring(sc.indexOf("{"), sc.lastIndexOf("}") + 1);
				}
				return new JSONObject(sc).getJSONObject("content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
