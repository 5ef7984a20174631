/*
 * Hosts one of two child activities inside the lay container, switching between them with the jx
 * and ls radio buttons and closing on fh. getView starts a child through the LocalActivityManager
 * and returns its window's decor view, which onClick places in lay after removing the previous
 * view. SuitableTg is shown at creation.
 */
package com.ui.quanmeiapp.artistsinfor;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.mess.SuitableTg;

public class TsTgGroup extends ActivityGroup implements View.OnClickListener {
	private LinearLayout lay;
	private RadioButton jx, ls;
	private Button fh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_tg_group);

		lay = (LinearLayout) findViewById(R.id.lay);
		jx = (RadioButton) findViewById(R.id.jx);
		ls = (RadioButton) findViewById(R.id.ls);
		fh = (Button) findViewById(R.id.fh);
		Intent intent = new Intent(this, SuitableTg.class);
		lay.addView(getView(intent));
		fh.setOnClickListener(this);
		jx.setOnClickListener(this);
		ls.setOnClickListener(this);

	}

	/**
	 * The intent's toString() serves as the child id, so the two child classes get distinct ids;
	 * the returned view is the child's whole window.
	 */
	protected View getView(Intent intent2) {
		LocalActivityManager manager = getLocalActivityManager();
		// Each child runs under its own id, so both are kept.
		Window window = manager.startActivity(String.valueOf(intent2), intent2);
		View view = window.getDecorView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.jx:
			// The old view is removed first, so lay shows only one child at a time.
			lay.removeAllViews();
			Intent intent = new Intent(this, SuitableTg.class);
			lay.addView(getView(intent));
			break;
		case R.id.ls:
			lay.removeAllViews();
			Intent intent1 = new Intent(this, MyGzTg.class);
			lay.addView(getView(intent1));
			break;

		default:
			break;
		}

	}
}
