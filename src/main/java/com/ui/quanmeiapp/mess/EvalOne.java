/*
 * Lets the logged-in user rate and comment on a job's poster. onCreate fills the header from
 * intent extras and links three checkboxes so that checked ratings always form a run from the
 * first: none, 1, 1–2 or 1–2–3. Pressing the qpj checkbox counts that run into a level from 1 to
 * 3. If some text was typed, it then posts the user, poster, job, text and level to MyIp.ad_pj
 * through PostSetinfo and closes the screen.
 */
package com.ui.quanmeiapp.mess;

import ImageManager.ImageChang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
import com.mibelia.UrlCacheMap;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EvalOne extends Activity implements View.OnClickListener {

	private Button backButton;
	private CheckBox rating1, rating2, rating3, qpj;
	private TextView infoText1, infoText2, infoText3, infoText4;
	private TextView infoText5;
	private EditText replyInput;
	private CircleImageView authorAvatar;
	private ImageView authorBadge;
	private String uid;
	private String jobid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eval_one);
		rating1 = (CheckBox) findViewById(R.id.c1);
		rating2 = (CheckBox) findViewById(R.id.c2);
		rating3 = (CheckBox) findViewById(R.id.c3);
		qpj = (CheckBox) findViewById(R.id.qpj);
		replyInput = (EditText) findViewById(R.id.ed);
		backButton = (Button) findViewById(R.id.fh);
		authorAvatar = (CircleImageView) findViewById(R.id.v1);
		authorBadge = (ImageView) findViewById(R.id.v2);
		infoText1 = (TextView) findViewById(R.id.t1);
		infoText2 = (TextView) findViewById(R.id.t2);
		infoText3 = (TextView) findViewById(R.id.t3);
		infoText4 = (TextView) findViewById(R.id.t4);
		infoText5 = (TextView) findViewById(R.id.t5);
		Intent intent = this.getIntent();
		infoText1.setText(intent.getStringExtra("name"));
		authorAvatar.setImageDrawable(new ImageChang().BitmapConvertToDrawale(new UrlCacheMap().CacheMap(intent.getStringExtra("image"), this)));
		// The time, price and type extras must be present, since toString is called on each.
		infoText2.setText(intent.getStringExtra("time").toString());
		infoText3.setText(intent.getStringExtra("price").toString());
		infoText4.setText(intent.getStringExtra("type").toString());
		infoText5.setText(intent.getStringExtra("address"));
		uid = LoginTask.uid;
		juid =intent.getStringExtra("juid"); // 发通告的人
		jobid = intent.getStringExtra("jobid");
		// Unchecking the first level clears the two higher ones.
		rating1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(!isChecked){
					rating2.setChecked(false);
					rating3.setChecked(false);
				}
			}
		});
		// Checking level 2 also checks level 1; unchecking it clears level 3.
		rating2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rating1.setChecked(true);
				}else{
					rating3.setChecked(false);
				}
			}
		});
		// Checking level 3 checks both lower levels; unchecking it changes nothing else.
		rating3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked){
					rating1.setChecked(true);
					rating2.setChecked(true);

				}
			}
		});



		// Once checked, qpj is disabled so it cannot be pressed again. It is re-enabled only when
		// unchecked in code, as onClick does when no rating or no text is set.
		qpj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					qpj.setFocusable(false);
					qpj.setEnabled(false);
					qpj.setClickable(false);
				}else{
					qpj.setFocusable(true);
					qpj.setEnabled(true);
					qpj.setClickable(true);
				}
			}
		});
		backButton.setOnClickListener(this);
		qpj.setOnClickListener(this);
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
	private String juid;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			this.finish();
			break;
		case R.id.qpj:
			// tag is recomputed on every press; for example, levels 1 and 2 checked with 3 clear
			// gives tag 2. With level 1 clear, nothing is sent.
			if(rating1.isChecked()){
				tag = 1;
				if(rating2.isChecked()){
					tag =2;
					if(rating3.isChecked()){
						tag = 3;
					}else{ 
						tag = 2;
					}
				} else{
					tag = 1;
				}
				// Only the exact empty string is refused, so text of spaces alone passes;
				// unchecking qpj re-enables it for another try.
				if(replyInput.getText().toString().equals("")){
					Toast.makeText(EvalOne.this, "输入不能为空！", Toast.LENGTH_SHORT).show();
					qpj.setChecked(false);
				}else{
					List<NameValuePair> paramas2 = new ArrayList<org.apache.http.NameValuePair>();
					paramas2.add(new BasicNameValuePair("uid",uid));
					paramas2.add(new BasicNameValuePair("juid",juid));
					paramas2.add(new BasicNameValuePair("content",replyInput.getText().toString()));
					paramas2.add(new BasicNameValuePair("jobid",jobid));
					paramas2.add(new BasicNameValuePair("chengdu",String.valueOf(tag)));
					// execute is called and the activity finishes immediately after, without
					// waiting for the request's result.
					PostSetinfo pi = new PostSetinfo(this,paramas2,5);
					pi.execute(MyIp.ad_pj);
					finish();
				}
				Log.d("tagggg",String.valueOf(tag));
			}else{
				Toast.makeText(EvalOne.this, "你还没打分了！", Toast.LENGTH_SHORT).show();
				// Unchecking re-enables qpj so the user can set a rating and press again.
				qpj.setChecked(false);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Default level; each press that reaches the post overwrites it before it is sent.
	 */
	private int tag = 1;

}
