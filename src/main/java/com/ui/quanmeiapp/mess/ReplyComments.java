/*
 * Collects reply text and posts it as a comment on a job. The job id, type, bid, name and backid
 * come from the launching intent. Pressing send with text builds form fields, hands them to
 * PostSetinfo with code 4 to post to MyIp.add_comm, and closes the screen without waiting for the
 * result.
 */
package com.ui.quanmeiapp.mess;

import android.app.Activity;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReplyComments extends Activity implements View.OnClickListener {
	private EditText replyInput;
	private Button sendButton;
	/**
	 * Intent extras, passed to the server unchanged. Any extra the caller did not set stays null.
	 */
	private String job_id,bid,type,name,backid;
	private Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_comm);
		replyInput=(EditText) this.findViewById(R.id.ed);
		sendButton=(Button) this.findViewById(R.id.fs);
		backButton=(Button) this.findViewById(R.id.fh);
		Intent intent=getIntent();
		job_id=intent.getStringExtra("jobid");
		type=intent.getStringExtra("type");
		bid=intent.getStringExtra("bid");
		name=intent.getStringExtra("name");
		backid=intent.getStringExtra("backid");
		replyInput.setFocusable(true);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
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
		case R.id.fh:
			finish();
			break;
		case R.id.fs:
			// Empty input only shows the error toast and leaves the screen open.
			if(replyInput.getText().toString().equals("")||replyInput.getText().toString()==null){
				Toast.makeText(this, this.getString(R.string.error_sr), Toast.LENGTH_SHORT).show();
			}else{
			List<NameValuePair> paramas2 = new ArrayList<NameValuePair>();
			paramas2.add(new BasicNameValuePair("uid", String.valueOf(LoginTask.uid)));
			paramas2.add(new BasicNameValuePair("type", type));
			paramas2.add(new BasicNameValuePair("bid", bid));
			paramas2.add(new BasicNameValuePair("backid", backid));
			// The posted text names both users. A user A answering B with "ok" sends "A回复B:ok".
			paramas2.add(new BasicNameValuePair("content", LoginTask.name+"回复"+name+":"+replyInput.getText().toString()));
			paramas2.add(new BasicNameValuePair("job_id", job_id));
			PostSetinfo info2= new PostSetinfo(ReplyComments.this, paramas2, 4);
			info2.execute(MyIp.add_comm);
			// Finishes right after starting the post; any response is handled by PostSetinfo, not
			// by this activity.
			finish();
			}
			break;
		default:
			break;
		}
	}
}
