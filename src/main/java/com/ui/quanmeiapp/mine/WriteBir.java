/*
 * Edit screen for a birth date that is handed back only when it has the shape of four, two and two
 * digits joined by hyphens. onCreate preloads the "text" extra, and a TextWatcher keeps the length
 * label current, hiding it and the clear icon whenever the field is empty. On fh the text is
 * checked: a match returns it and finishes, a mismatch shows an alert and the screen stays open.
 * MobclickAgent is told about each resume and pause.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WriteBir  extends Activity implements View.OnClickListener{
	
	private Button backButton;
	private ImageView clearButton;
	private EditText editText;
	private TextView countText;
	private String text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_bir);
		editText=(EditText)findViewById(R.id.ed);
		backButton=(Button)findViewById(R.id.fh);
		clearButton=(ImageView)findViewById(R.id.de);
		countText=(TextView)findViewById(R.id.zs);
		editText.setText(getIntent().getStringExtra("text"));
		// The watcher is attached only below, so this line sets the starting count; the watcher
		// reacts only to later edits.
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
				// Runs after every edit, including the clear from the de icon.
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
		text=editText.getText().toString();	
		// matches() tests the whole string and checks digits only: "2020-13-45" passes, while
		// "2020-1-05" fails because the month needs exactly two digits.
		String regex="[0-9]{4}-[0-9]{2}-[0-9]{2}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(text);
		boolean dateFlag = matcher.matches();
		if(dateFlag){
			Intent intent1=new Intent();
			intent1.putExtra("text", text);
			// The caller receives code 2 with the date under "text"; leaving by the system back
			// key returns RESULT_CANCELED with no data.
			setResult(2,intent1);
			finish();
				}else{
					AlertDialog.Builder b1 = new AlertDialog.Builder(this);
					b1.setPositiveButton("确定", null);
					b1.setMessage("输入错误，请重新输入！").create().show();
				}
			break;
		case R.id.de:
			// Emptying the field fires the watcher, which hides the clear icon and the counter.
			editText.setText("");
			break;
		default:
			break;
		}
	}
}
