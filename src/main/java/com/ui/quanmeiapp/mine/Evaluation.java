/*
 * Hosts two evaluation lists as child activities inside the lay container, switching between them
 * with the jx and ls radio buttons, while fh closes the screen. MyEvaluation is shown on creation
 * and again on jx; ReceiveEvaluation is shown on ls. Each switch clears the container and calls
 * getView, which fetches the child keyed by the intent's string form and embeds its decor view.
 */
package com.ui.quanmeiapp.mine;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.mess.MyEvaluation;
import com.ui.quanmeiapp.mess.ReceiveEvaluation;

public class Evaluation extends ActivityGroup implements OnClickListener {
	private LinearLayout lay;
	private RadioButton jx, ls;
	private Button fh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation);

		lay = (LinearLayout) findViewById(R.id.lay);
		jx = (RadioButton) findViewById(R.id.jx);
		ls = (RadioButton) findViewById(R.id.ls);
		fh = (Button) findViewById(R.id.fh);

		Intent intent = new Intent(this, MyEvaluation.class);
		lay.addView(getView(intent));

		fh.setOnClickListener(this);
		jx.setOnClickListener(this);
		ls.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;

		case R.id.jx:
			// Clearing first keeps only one child view in the container, since each tab click adds
			// a view.
			lay.removeAllViews();
			Intent intent = new Intent(this, MyEvaluation.class);
			lay.addView(getView(intent));
			break;
		case R.id.ls:
			lay.removeAllViews();
			Intent intent1 = new Intent(this, ReceiveEvaluation.class);
			lay.addView(getView(intent1));
			break;
		}
	}

	/**
	 * Each tab runs under its own child id, so both children are kept.
	 */
	protected View getView(Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();

		Window window = manager.startActivity(String.valueOf(intent), intent);
		View view = window.getDecorView();

		return view;
	}
}
