/*
 * Shows the help screen: onCreate loads the layout, makes the back button finish the activity,
 * then reads the raw help resource into memory in 1 KB chunks and shows it, decoded as UTF-8, in
 * the text view. onResume and onPause pass the activity to MobclickAgent.
 */
package com.ui.quanmeiapp.settg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 帮助: shows the text of res/raw/help.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		((Button) findViewById(R.id.fh)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			InputStream in = getResources().openRawResource(R.raw.help);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 only at end of stream, and a chunk may be shorter than 1024 bytes,
			// so only its first n bytes are written.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			((TextView) findViewById(R.id.nr)).setText(out.toString("UTF-8"));
		} catch (Exception e) {
			// If the read fails, the screen still opens, and the text view keeps whatever text the
			// layout gives it.
			e.printStackTrace();
		}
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
}
