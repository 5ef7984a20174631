/*
 * Password step of registration. After checking that both fields are non-empty and match once
 * trimmed, it opens Register_third with the trimmed password in the "pass" extra. It then clears
 * both fields and stays in the back stack.
 */
package com.ui.quanmeiapp.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ui.quanmeiapp.R;
import com.umeng.analytics.MobclickAgent;

public class Register_second extends Activity implements View.OnClickListener{
	private Button fh,wc;
	private EditText mm;
	private EditText mm_qr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register_scond);
		fh=(Button) findViewById(R.id.fh);
		wc=(Button) findViewById(R.id.wc);
		mm=(EditText) findViewById(R.id.mm);
		mm_qr=(EditText) findViewById(R.id.mm_qr);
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
			// Trimmed input is tested, so a password of only spaces is rejected as empty.
			if(!mm.getText().toString().trim().equals("")&&mm.getText().toString().trim()!=null){
				if(mm.getText().toString().trim().equals(mm_qr.getText().toString().trim())){
					
					Intent intent=new Intent(Register_second.this, Register_third.class);
					// The trimmed value is passed on, so leading and trailing spaces are never
					// part of the password.
					intent.putExtra("pass", mm.getText().toString().trim());
					startActivity(intent);
					// The fields are cleared after launching, so going back to this screen shows
					// empty inputs rather than the old password.
					mm.setText("");
					mm_qr.setText("");
				}else{
					Toast.makeText(Register_second.this, "两次输入不一致！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(Register_second.this, "输入不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

}
