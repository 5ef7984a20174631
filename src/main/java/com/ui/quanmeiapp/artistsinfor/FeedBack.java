/*
 * Feedback form. The fs button checks that the text box is not empty, shows a toast if it is, and
 * otherwise asks for confirmation in a dialog. Confirming posts the user id and the text to
 * MyIp.add_fk through PostSetinfo and closes the screen. Cancelling only dismisses the dialog and
 * keeps the text.
 */
package com.ui.quanmeiapp.artistsinfor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBack extends ActivitySupport implements OnClickListener{
	private Button fh,fs;
	private EditText ed;
	private String type;
	private String job_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		ed=(EditText) findViewById(R.id.ed);
		fs=(Button) findViewById(R.id.fs);
		fh=(Button) findViewById(R.id.fh);
		fs.setOnClickListener(this);
		fh.setOnClickListener(this);
	}
	
	/**
	 * Resume and pause are reported to the analytics agent in pairs.
	 */
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fh:this.finish();
			break;
		case R.id.fs:
			// Empty text is rejected before any dialog appears; text of only spaces still passes.
			if(ed.getText().toString().equals("")||ed.getText().toString()==null){
				Toast.makeText(this,getString(R.string.error_sr), Toast.LENGTH_SHORT).show();
			}else{
			AlertDialog.Builder dia =new AlertDialog.Builder(this);
			dia.setMessage("感谢你的反馈建议，是否提交？");
			dia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The text is read again at confirm time, so it is whatever the box holds when
					// the user accepts.
					List<NameValuePair> paramas2 = new ArrayList<NameValuePair>(); 
					paramas2.add(new BasicNameValuePair("uid", LoginTask.uid+""));
					paramas2.add(new BasicNameValuePair("content", ed.getText().toString()));
					PostSetinfo info2=new PostSetinfo(FeedBack.this, paramas2,11);
					info2.execute(MyIp.add_fk);
					// Finishes right after starting the post, without waiting for its result.
					FeedBack.this.finish();
				}
			});
			// A null listener just closes the dialog, leaving the form open for further editing.
			dia.setNegativeButton("取消", null);
			dia.create().show();
			}
			break;
			
			
		}
		
	}

}
