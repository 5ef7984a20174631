/*
 * Collects a comment and posts it through PostSetinfo (mode 3) to MyIp.add_comm. The comment text
 * is prefixed with the logged-in name and "的评论：", URL-encoded, and sent with uid, the launching
 * intent's type and job_id. The screen closes right after the task starts, without waiting for its
 * result.
 */
package com.ui.quanmeiapp.mess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交评论
 */
public class AddComments extends ActivitySupport implements View.OnClickListener {
	private EditText editText;
	private Button submitButton;
	private Button finishButton;
	private String type;
	private String job_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_com);
		editText = (EditText) findViewById(R.id.ed);
		submitButton = (Button) findViewById(R.id.fs);
		finishButton = (Button) findViewById(R.id.fh);

		Intent intent = getIntent();
		// Both extras come from the launching intent; if either is absent, the null value is sent
		// as that pair's value.
		job_id = intent.getStringExtra("jobid");
		type = intent.getStringExtra("type");
		submitButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:// 后退
			this.finish();
			break;
		case R.id.fs:// 提交数据
			if (editText.getText().toString().equals("")
					|| editText.getText().toString() == null) {
				Toast.makeText(this, getString(R.string.error_sr),
						Toast.LENGTH_SHORT).show();
			} else {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("uid", LoginTask.uid + ""));
				pairs.add(new BasicNameValuePair("type", type));
				// The one-argument URLEncoder.encode uses the platform default charset.
				pairs.add(new BasicNameValuePair("content", URLEncoder
						.encode(LoginTask.name + "的评论："
								+ editText.getText().toString())));
				pairs.add(new BasicNameValuePair("job_id", job_id));

				PostSetinfo asyn = new PostSetinfo(AddComments.this, pairs, 3);
				asyn.execute(MyIp.add_comm);
				// The activity finishes as soon as the task is started, while the task still holds
				// a reference to it.
				this.finish();
			}

			break;
		default:
			break;
		}

	}
}
