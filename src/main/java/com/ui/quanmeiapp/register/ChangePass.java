/*
 * Sets a new password for the phone passed in the "ph" extra. On confirm, both fields must be
 * non-empty and equal after trimming. ChangePassTask is then started with the change URL plus that
 * phone, and the screen closes without waiting for the result.
 */
package com.ui.quanmeiapp.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mibelia.ChangePassTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

public class ChangePass extends Activity implements View.OnClickListener {
	private Button fh,wc;
	private EditText mm;
	private EditText mm_qr;
	private String ph;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pass);
		
		fh=(Button) findViewById(R.id.fh);
		wc=(Button) findViewById(R.id.wc);
		mm=(EditText) findViewById(R.id.mm);
		mm_qr=(EditText) findViewById(R.id.mm_qr);
		
		ph=this.getIntent().getStringExtra("ph");
		
		wc.setOnClickListener(this);
		fh.setOnClickListener(this);
		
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
			finish();
			break;
		case R.id.wc:
			// Trimmed input is what gets tested, so a password of only spaces counts as empty.
			if(!mm.getText().toString().trim().equals("")&&mm.getText().toString().trim()!=null){
				if(mm.getText().toString().trim().equals(mm_qr.getText().toString().trim())){
					
					ChangePassTask cp=new ChangePassTask(ChangePass.this);
					// The phone goes in as a query parameter on the URL. The password is the
					// second execute argument and is taken as typed, not trimmed.
					cp.execute(MyIp.sj_xg+"&phone="+ph, mm.getText().toString());
					// finish() runs right after execute, so the task carries on with this activity
					// as its context after the screen has closed.
					finish();
					
				}else{
					Toast.makeText(ChangePass.this, "两次输入不一致！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ChangePass.this, "输入不能为空！", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}

}
