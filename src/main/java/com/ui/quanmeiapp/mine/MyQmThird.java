/*
 * Lets the user edit a name and post it. onCreate fills the field from the launching intent's
 * "name" extra and puts the cursor at its end. qk empties the field, and t1 builds a uid and name
 * pair list and runs PostSetinfo against MyIp.tj_zf.
 */
package com.ui.quanmeiapp.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyQmThird extends Activity implements View.OnClickListener {

	private Button backButton, clearButton;
	private EditText nameEdit;
	private TextView submitText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqm_third);

		backButton = (Button) findViewById(R.id.fh);
		nameEdit = (EditText) findViewById(R.id.zh);
		clearButton = (Button) findViewById(R.id.qk);
		submitText = (TextView) findViewById(R.id.t1);

		Intent intent = this.getIntent();
		nameEdit.setText(intent.getStringExtra("name"));
		// Placing the selection at the text length puts the cursor after the prefilled name; a
		// missing extra leaves the field empty with the cursor at 0.
		nameEdit.setSelection(nameEdit.getText().toString().length());

		clearButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.t1:// 提交
			List<NameValuePair> zhxx = new ArrayList<NameValuePair>();
			// The uid is sent as text, whatever LoginTask.uid holds at the moment of the tap.
			zhxx.add(new BasicNameValuePair("uid", String.valueOf(LoginTask.uid)));
			zhxx.add(new BasicNameValuePair("name", nameEdit.getText().toString()));
			PostSetinfo postInfo = new PostSetinfo(MyQmThird.this, zhxx, 6);
			// execute starts the request asynchronously, so finish below closes the screen without
			// waiting for the server's answer.
			postInfo.execute(MyIp.tj_zf);
			finish();
			break;
		case R.id.qk:
			// Only the field is cleared; nothing is sent until t1 is tapped.
			nameEdit.setText("");
			break;
		default:
			break;
		}

	}
}
