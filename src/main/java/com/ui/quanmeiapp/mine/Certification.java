/*
 * Shows the user's certification state and submits a photo for it. getState runs the state task on
 * create and again after a successful submit. Tapping tx opens the album picker, and
 * onActivityResult hands the picked Uri to PostCerti, which uploads the picture and then submits
 * it off the main thread.
 */
package com.ui.quanmeiapp.mine;

import ImageManager.PicTool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyretra.infor.MyIp;
import com.mibelia.GetCertiState;
import com.mibelia.GetMapUrl;
import com.mibelia.LoginTask;
import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Certification: the three steps (GetCertiState from rz_pd) and the photo tx, which uploads a
 * picture from the album (rz_tx) and submits it (rz_tj).
 */
public class Certification extends Activity implements View.OnClickListener {

	/**
	 * Request code for the album pick, matched again in onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private TextView t1, t2, t3;
	private ImageView im1, im2, tg, tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certification);
		t1 = (TextView) findViewById(R.id.t1);
		t2 = (TextView) findViewById(R.id.t2);
		t3 = (TextView) findViewById(R.id.t3);
		im1 = (ImageView) findViewById(R.id.im1);
		im2 = (ImageView) findViewById(R.id.im2);
		tg = (ImageView) findViewById(R.id.tg);
		tx = (ImageView) findViewById(R.id.tx);
		((Button) findViewById(R.id.fh)).setOnClickListener(this);
		tx.setOnClickListener(this);
		getState();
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

	private void getState() {
		// The uid is appended to the rz_pd query string, and the task receives all seven views to
		// fill in.
		new GetCertiState(this, t1, t2, t3, im1, im2, tg, tx).execute(MyIp.rz_pd + "&uid=" + LoginTask.uid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.tx:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, IMAGE_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick arrives without RESULT_OK or without data, and nothing is sent.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			new PostCerti().execute(data.getData());
		}
	}

	/** Uploads the picture to rz_tx, then posts its address (uid, image) to rz_tj. */
	class PostCerti extends AsyncTask<Uri, Integer, String> {
		@Override
		protected String doInBackground(Uri... params) {
			// This stays null unless a 200 reply parses, so every failure reaches onPostExecute as
			// a value other than "success".
			String error = null;
			try {
				Bitmap map = PicTool.decode(Certification.this, params[0]);
				String image = new GetMapUrl().mapUrl(Certification.this, MyIp.rz_tx, map);
				// Without an address from the upload there is no submit; the null shows the
				// failure toast.
				if (image == null) {
					return null;
				}
				HttpPost httpPost = new HttpPost(MyIp.rz_tj);
				List<NameValuePair> paramas = new ArrayList<NameValuePair>();
				paramas.add(new BasicNameValuePair("uid", LoginTask.uid));
				paramas.add(new BasicNameValuePair("image", image));
				httpPost.setEntity(new UrlEncodedFormEntity(paramas, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String sc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8").trim();
					if (sc.startsWith("\ufeff")) {
						sc = sc.substring(sc.indexOf("{"), sc.lastIndexOf("}") + 1);
					}
					error = new JSONObject(sc).getString("error");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return error;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the exact "success" counts; null, any other value or an exception all show the
			// failure toast.
			if ("success".equals(result)) {
				Toast.makeText(Certification.this, "提交成功！", Toast.LENGTH_SHORT).show();
				// Reloads the state so the screen reflects the new submission.
				getState();
			} else {
				Toast.makeText(Certification.this, "提交失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
