/*
 * Edits one line of text passed in by the caller and returns it trimmed; the back button doubles
 * as save. Subclasses change only the layout and whether empty text may be returned, through the
 * two hooks that onCreate and onClick read.
 */
package com.ui.quanmeiapp.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Nickname editor, like WriteHeit: starts from extra "text" and answers result code 2 with
 * "text". An empty name is refused.
 */
public class WriteName extends Activity implements View.OnClickListener {

	private ImageView clearButton;
	private EditText editText;
	private TextView countText;

	/**
	 * Hook for subclasses. The layout must contain the ids looked up in onCreate: ed, de, zs and
	 * fh.
	 */
	protected int layout() {
		return R.layout.write_name;
	}

	/**
	 * Hook read by the back button; WriteSign returns true.
	 */
	protected boolean allowEmpty() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		editText = (EditText) findViewById(R.id.ed);
		clearButton = (ImageView) findViewById(R.id.de);
		countText = (TextView) findViewById(R.id.zs);
		editText.setText(getIntent().getStringExtra("text"));
		countText.setText(String.valueOf(editText.getText().length()));
		// Puts the cursor at the end, so typing appends to the existing text.
		editText.setSelection(editText.getText().length());
		((Button) findViewById(R.id.fh)).setOnClickListener(this);
		clearButton.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				countText.setText(String.valueOf(s.length()));
				// Only text changes update the clear button, so its first visibility comes from
				// the layout.
				clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}
		});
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
			// The text is trimmed before the check, so input of only spaces counts as empty and is
			// refused here.
			String text = editText.getText().toString().trim();
			if (text.equals("") && !allowEmpty()) {
				AlertDialog.Builder b1 = new AlertDialog.Builder(this);
				b1.setPositiveButton("确定", null);
				b1.setMessage("输入不能为空，请重新输入！").create().show();
			} else {
				Intent intent1 = new Intent();
				intent1.putExtra("text", text);
				// Result code 2 with "text", the same shape WriteSign returns.
				setResult(2, intent1);
				finish();
			}
			break;
		case R.id.de:
			editText.setText("");
			break;
		default:
			break;
		}
	}
}
