/*
 * Wallet home screen. onCreate binds a back button, three tappable rows and a balance label.
 * onResume calls MyQmSecond.getPay on a background thread and writes the "ye" field of the
 * returned JSON, followed by 元, into the label on the UI thread. Taps are routed by view id: fh
 * finishes, tq opens MyQmFirst, and both jy and jl open MyQmTrading.
 */
package com.ui.quanmeiapp.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.quanmeiapp.R;

import org.json.JSONObject;

public class MyQm extends Activity implements View.OnClickListener{
	private Button backButton;
	private RelativeLayout firstItem,jlItem,tradingItem;
	private TextView yeText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qm);
		backButton=(Button)findViewById(R.id.fh);
		firstItem=(RelativeLayout)findViewById(R.id.tq);
		tradingItem=(RelativeLayout)findViewById(R.id.jy);
		jlItem=(RelativeLayout)findViewById(R.id.jl);
		yeText=(TextView)findViewById(R.id.ye);
		backButton.setOnClickListener(this);
		jlItem.setOnClickListener(this);
		firstItem.setOnClickListener(this);
		tradingItem.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The balance (xs_ye), again after a visit to the other wallet screens.
		new AsyncTask<String, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				return MyQmSecond.getPay();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// A null result leaves the label's previous text unchanged; a result without a
				// "ye" key shows "0元".
				if (result != null) {
					yeText.setText(result.optString("ye", "0") + "元");
				}
			}
		}.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.tq:
			Intent intent =new Intent(MyQm.this,MyQmFirst.class);
			startActivity(intent);
			break;
		case R.id.jy:
		// jy and jl have no break between them, so both rows start the same screen.
		case R.id.jl:
			Intent intent1 =new Intent(MyQm.this,MyQmTrading.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
		
	}
}
