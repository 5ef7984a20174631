/*
 * Edit screen for a phone number. onCreate preloads the "text" extra, and a TextWatcher keeps the
 * length label in step, hiding it and the clear icon when the field is empty. fh hands the text
 * back only if RegexUtil.isMobileNumber accepts it: accepted text is returned under "text" with
 * result code 2 and the screen closes, and rejected text raises an alert while the screen stays.
 * MobclickAgent is notified on every resume and pause.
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

import com.tools.RegexUtil;
import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

public class WriteData  extends Activity implements View.OnClickListener{
	
	private Button backButton;
	private ImageView clearButton;
	private EditText editText;
	private TextView countText;
	private String text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_data);
		editText=(EditText)findViewById(R.id.ed);
		backButton=(Button)findViewById(R.id.fh);
		clearButton=(ImageView)findViewById(R.id.de);
		countText=(TextView)findViewById(R.id.zs);
		editText.setText(getIntent().getStringExtra("text"));
		// The watcher is attached afterwards, so the initial length is written here rather than by
		// afterTextChanged.
		countText.setText(String.valueOf(editText.getText().length()));
		editText.setSelection(editText.getText().length());
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {			
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}	
			@Override
			public void afterTextChanged(Editable s) {
				countText.setText(String.valueOf(s.length()));
				if(s.length()==0){
					clearButton.setVisibility(View.GONE);
					countText.setVisibility(View.GONE);
				}else{
					clearButton.setVisibility(View.VISIBLE);
					countText.setVisibility(View.VISIBLE);
				}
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
			text = editText.getText().toString();
			// The full acceptance rule is RegexUtil's; an empty field is passed to it like any
			// other string.
			if (RegexUtil.isMobileNumber(text)) {		
			Intent intent1 = new Intent();
			intent1.putExtra("text", text);
			// Code 2 with the number under "text" is what the caller reads; the system back key
			// returns RESULT_CANCELED instead.
			setResult(2, intent1);
			finish();
			}else{
				AlertDialog.Builder b1 = new AlertDialog.Builder(this);
				b1.setPositiveButton("确定", null);
				b1.setMessage( "输入错误，请重新输入！").create().show();
			}
			
			break;
		case R.id.de:
			// Clearing fires the watcher, which hides the icon and counter.
			editText.setText("");
			break;
		default:
			break;
		}
	}
}
