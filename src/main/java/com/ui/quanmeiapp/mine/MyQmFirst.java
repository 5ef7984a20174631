/*
 * Intermediate wallet screen: fh closes it and tapping the tx row starts MyQmSecond.
 */
package com.ui.quanmeiapp.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ui.quanmeiapp.R;

public class MyQmFirst extends Activity implements View.OnClickListener{
	private Button backButton;
	private RelativeLayout txItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqm_first);
		backButton=(Button)findViewById(R.id.fh);
		txItem=(RelativeLayout)findViewById(R.id.tx);
		txItem.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.tx:
			Intent intent = new Intent(MyQmFirst.this, MyQmSecond.class);
			// With no break, control falls into default, which only breaks, so the behaviour
			// matches a break here.
			startActivity(intent); 
		default:
			break;
		}
		
	}
}
