/*
 * Binds a phone number to the logged-in user. The user enters an 11-digit number and taps the code
 * button. That posts the number through GetYz to MyIp.yz, disables the button and starts a
 * 60-second countdown on the Handler. The finish button compares the typed code with the static
 * GetYz.yzm. On a match it posts LoginTask.uid with the saved phone to MyIp.changUser through
 * PostSetinfo and closes the screen. The inner checkphTask posts to a URL, reads the reply's
 * "error" field, and on "success" requests a code the same way.
 */
package com.ui.quanmeiapp.artistsinfor;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.GetYz;
import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/************************************
 * @desc 绑定手机
 ***********************************/
public class MyBound extends ActivitySupport implements View.OnClickListener{

	private  Button bt;
	private  EditText yz;
	private  Button fh;
	private  Button wc;
	private EditText ph;
	private  Handler han;
	/**
	 * Number captured when a code is requested; this value is sent at completion, even if the
	 * field is edited afterwards.
	 */
	private  String phone;
	/**
	 * Request parameters for GetYz; the code button replaces the list with a new one, while
	 * checkphTask appends to the current one.
	 */
	private List<NameValuePair> paramas = new ArrayList<NameValuePair>();
	/**
	 * Seconds left on the resend countdown; it is reset to 60 when it reaches zero.
	 */
	private int num = 60;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bound);
		
		bt =(Button) findViewById(R.id.bt);
		fh=(Button) findViewById(R.id.ffh);
		wc = (Button) findViewById(R.id.wc);
		ph = (EditText) findViewById(R.id.ph);
		yz = (EditText)findViewById(R.id.yz);
		
		// The field is prefilled only when the stored login phone is exactly 11 characters, and
		// the caret is placed after it.
		if(LoginTask.tel.length()==11){
			ph.setText(LoginTask.tel);
			ph.setSelection(ph.getText().length());
		}
		
		
		// Each message lowers num by one, shows it and schedules the next tick 1000 ms later. The
		// first tick is sent immediately, so 60 becomes 59 and shows "59秒后重试". After about a
		// minute num hits 0, and the next tick resets it to 60 and re-enables the button.
		han = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(num!=0){
					num--;
					bt.setText(String.valueOf(num+"秒后重试"));
					han.sendEmptyMessageDelayed(0, 1000);
				}else{
					num=60;
					bt.setText(String.valueOf("重新获取"));
					bt.setFocusable(true);
					bt.setEnabled(true);
					han.removeMessages(0);
				}
			}
		};
		bt.setOnClickListener(this);
		fh.setOnClickListener(this);
		wc.setOnClickListener(this);
	}
	
	 public void onResume() {
	       super.onResume();
	       MobclickAgent.onResume(this);
	 }
	 public void onPause() {
	       super.onPause();
	       MobclickAgent.onPause(this);
	 }
	 public void onDestroy() {
	       // Dropping the pending tick stops the countdown from posting into a destroyed activity.
	       han.removeMessages(0);
	       super.onDestroy();
	 }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ffh:
			finish();
			break;
		case R.id.bt:
			// The length check uses the trimmed text, while the stored and sent value is the raw
			// field text.
			if(ph.getText().toString().trim().length()==11) {
				phone = ph.getText().toString();
				paramas = new ArrayList<NameValuePair>();
				paramas.add(new BasicNameValuePair("phone",ph.getText().toString()));
				paramas.add(new BasicNameValuePair("check","beautiful"));
				View view = LayoutInflater.from(MyBound.this).inflate(R.layout.loading_view, null);
				// The loading dialog is handed to GetYz together with the parameters.
				Dialog dia = new Dialog(MyBound.this,R.style.MyDialogStyle);
				((TextView)view.findViewById(R.id.tv)).setText("请稍后...");
				dia.setContentView(view);
				dia.show();
				GetYz yz = new GetYz(this,paramas,dia);
				yz.execute(MyIp.yz);
				// The button is disabled before the countdown starts, so further taps cannot start
				// another request or a second tick chain.
				bt.setFocusable(false);
				bt.setEnabled(false);
				han.sendEmptyMessage(0);
			}else{
				Toast.makeText(MyBound.this, "手机号错误！", Toast.LENGTH_SHORT).show();
			}
			break;
		case  R.id.wc:
			// The emptiness test uses the untrimmed text, while the code comparison below trims
			// it.
			if(yz.getText().toString().equals("")||ph.getText().toString().equals("")){
				Toast.makeText(MyBound.this, "输入不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				if(yz.getText().toString().trim().equals(GetYz.yzm)){
					List<NameValuePair> paramas1 = new ArrayList<NameValuePair>();		
					paramas1.add(new BasicNameValuePair("id", String.valueOf(LoginTask.uid)));
					paramas1.add(new BasicNameValuePair("phoneinfo", phone));
					// The update is started and the activity finishes at once, without waiting for
					// the server's answer.
					PostSetinfo ps1 = new PostSetinfo(this,paramas1,10);
					ps1.execute(MyIp.changUser);
					finish();
				}else{
					Toast.makeText(MyBound.this, "验证码错误！", Toast.LENGTH_SHORT).show();
				}
			}
          break;
		}
	}
	
	/**
	 * Runs the POST off the UI thread and returns the reply's "error" string. It returns null when
	 * the status is not 200 or any step throws.
	 */
	class checkphTask extends AsyncTask<String, Integer, String>{
		Dialog dia = null;
		Context cont;
		public checkphTask(Context c){
			this.cont = c;
		}
		@Override
		protected String doInBackground(String... params) {
			 HttpPost httpRequest=new HttpPost(params[0]);
			 String error = null;
			 try {
				HttpResponse httpResponse;
				httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String result = EntityUtils.toString(httpResponse.getEntity());
					
					// A body that starts with a byte order mark is cut down to the span from the
					// first '{' to the last '}' before JSON parsing.
					if(result != null && result.startsWith("\ufeff")) result = result.substring(result.indexOf("{"),result.lastIndexOf("}")+1); 
					
					
					Log.d("zhucceresult", result);
					
					JSONObject jsonob = new JSONObject(result);	
					String content = jsonob.getString("content");
					error = jsonob.getString("error");
					
					Log.d("zhucce1", content);
					Log.d("zhucce2", error);
					
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return error;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Only the exact string "success" leads to a code request; any other value shows the
			// already-registered toast.
			if(result.equals("success")){	
				phone = ph.getText().toString();
				paramas.add(new BasicNameValuePair("phone",ph.getText().toString()));
				paramas.add(new BasicNameValuePair("check","beautiful"));
			
				// The dialog created in onPreExecute is passed on to GetYz.
				GetYz yz = new GetYz(cont,paramas,dia);
				yz.execute(MyIp.yz);
				bt.setFocusable(false);
				bt.setEnabled(false);
				han.sendEmptyMessage(0);
				
			}else{
				Toast.makeText(cont, "账号已经注册", Toast.LENGTH_SHORT).show();
			}
		};
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is showing while the
			// request runs.
			View view = LayoutInflater.from(cont).inflate(R.layout.loading_view, null);
			dia = new Dialog(cont,R.style.MyDialogStyle);
			((TextView)view.findViewById(R.id.tv)).setText("请稍后...");
			dia.setContentView(view);
			dia.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
	}

}
