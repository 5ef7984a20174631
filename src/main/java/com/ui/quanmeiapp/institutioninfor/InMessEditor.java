/*
 * Lets the logged-in user edit their profile. onCreate sizes the header and starts three
 * background loads keyed by LoginTask.uid: one fills the header views through a MyUserView holder,
 * one fills the four count labels, and one fills the id, sign, birthday and name texts. Tapping
 * the sign, birthday or name row opens an editor screen seeded with the current text, and
 * onActivityResult writes the returned text back into that label. The confirm button posts the
 * sign, nickname and birthday labels as they stand and closes the screen, so the labels are the
 * only state the edit flow carries.
 */
package com.ui.quanmeiapp.institutioninfor;

import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.GetFile;
import com.mibelia.GetInsitInfor;
import com.mibelia.LoginTask;
import com.mibelia.MyNumTask;
import com.mibelia.PostSetinfo;
import com.mibelia.UrlCacheMap;
import com.entity.MyUserView;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.FriendGroup;
import com.ui.quanmeiapp.mine.WriteBir;
import com.ui.quanmeiapp.mine.WriteName;
import com.ui.quanmeiapp.mine.WriteSign;
import com.ui.quanmeiapp.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InMessEditor extends ActivityGroup implements View.OnClickListener{
	private TextView rqCount,hpCount,fsCount,gzCount,name,sign,idText,signText,birthdayText,nameText;
	private ImageView icon,image,icon1,icon2,icon3;
	private LinearLayout rqRow,hpRow, fansRow,followRow;
	private RelativeLayout headerBg,signRow,birthdayRow,nameRow;
	private int screenWidth;
	private CircleImageView avatar ;

	private int tag ;

	private Dialog dialog;
	private Button backButton,confirmButton ;
   private Dialog alertDialog;
	 private UrlCacheMap urlCache = new UrlCacheMap();
	private Drawable coverDrawable = null;
	private File tempFile = null;
	private Bitmap bitmap = null;
	 private DatePickerDialog.OnDateSetListener dateListener;
	private GetInsitInfor info;

      @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inst_editor);
		headerBg = (RelativeLayout) findViewById(R.id.h_bg);
		rqCount=(TextView) findViewById(R.id.rl_rq);
		hpCount=(TextView) findViewById(R.id.rl_hp);
		fsCount=(TextView) findViewById(R.id.rl_fs);
		gzCount=(TextView) findViewById(R.id.rl_gz);
		backButton =(Button) findViewById(R.id.fh);
		confirmButton=(Button) findViewById(R.id.wc);
		name=(TextView) findViewById(R.id.name);
		sign=(TextView) findViewById(R.id.sign);
		image = (ImageView)findViewById(R.id.ima);
		icon1=(ImageView)findViewById(R.id.iv1);
		icon2=(ImageView)findViewById(R.id.iv2);
		icon3=(ImageView)findViewById(R.id.iv3);
		fansRow =(LinearLayout)findViewById(R.id.fs);
		followRow=(LinearLayout)findViewById(R.id.gz);
		hpRow=(LinearLayout)findViewById(R.id.hp);
		rqRow=(LinearLayout) findViewById(R.id.rq);
		signRow=(RelativeLayout) findViewById(R.id.jian);
		birthdayRow=(RelativeLayout)findViewById(R.id.bir);
		idText=(TextView) findViewById(R.id.qm_id);
		signText=(TextView)findViewById(R.id.je);

		birthdayText=(TextView)findViewById(R.id.sh);
		nameText=(TextView)findViewById(R.id.my_n);
		nameRow=(RelativeLayout) findViewById(R.id.my_name);
		avatar=(CircleImageView) findViewById(R.id.v1);
		icon=(ImageView)findViewById(R.id.v2);

		screenWidth = Infor.with;

		// The cast assumes the header's parent is a LinearLayout; with any other parent this line
		// throws ClassCastException.
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) headerBg.getLayoutParams();
		params.width = screenWidth;

		// Integer arithmetic multiplies before dividing, so a width of 700 gives 2800/7 = 400, and
		// a width of 720 gives 2880/7 = 411 with the remainder dropped.
		params.height = screenWidth*4/7;
		headerBg.setLayoutParams(params);

       MyUserView my =new MyUserView();
      my.setH_bg(headerBg);
		my.setName(name);
		my.setSign(sign);
		my.setV1(avatar);
		my.setV2(icon);
		// GetFile and GetInsitInfor both request the same user URL; the first fills the header
		// views held by the MyUserView, and the second fills the editable texts that onClick later
		// reads and posts.
		GetFile f=new GetFile(my,InMessEditor.this,"1",hpRow);
		f.execute(new String[]{MyIp.get_user+"&userId="+LoginTask.uid});

		MyNumTask my_num = new MyNumTask(rqCount,fsCount,gzCount,hpCount);
		my_num.execute(new String[]{MyIp.rq_num+"&uid="+LoginTask.uid});
		// info is kept as a field because the confirm handler checks its status before posting.
		info =new GetInsitInfor(idText, signText, birthdayText, nameText);
		info.execute(new String[]{MyIp.get_user+"&userId="+LoginTask.uid});


		avatar.setOnClickListener(this);
		headerBg.setOnClickListener(this);
		backButton.setOnClickListener(this);
		signRow.setOnClickListener(this);
		birthdayRow.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		fansRow.setOnClickListener(this);
		followRow.setOnClickListener(this);
		rqRow.setOnClickListener(this);
		nameRow.setOnClickListener(this);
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
         protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Each request code matches one editor started in onClick: 4 for sign, 0 for birthday, 5 for
	  // name. Only result code 2 copies the "text" extra back, and any other result leaves the
	  // label unchanged. With code 2 the intent must carry extras, since getExtras() is used
	  // without a check.
	  if(requestCode ==4 &&resultCode==2){
		  signText.setText(data.getExtras().getString("text"));
	  }
		 if(requestCode ==0 &&resultCode==2){
			 birthdayText.setText(data.getExtras().getString("text"));
		 }
	  if(requestCode ==5 &&resultCode==2){
		  nameText.setText(data.getExtras().getString("text"));
	  }
 }
   @Override
    public void onClick(View v) {

	 switch (v.getId()){
		 case R.id.jian:
			 // The current label text goes to the editor as the "text" extra, and the edited value
			 // comes back through onActivityResult under request code 4.
			 Intent intent3=new Intent(InMessEditor.this,WriteSign.class);
			 intent3.putExtra("text",signText.getText().toString());
			 startActivityForResult(intent3,4);
			 break;
		 case R.id.bir:
			 Intent intent4=new Intent(InMessEditor.this,WriteBir.class);
			 intent4.putExtra("text",birthdayText.getText().toString());
			 startActivityForResult(intent4,0);
			 break;
		 case R.id.wc:
			 // Until the profile load has finished, a tap on confirm does nothing, so the posted
			 // values come from labels that load has had the chance to fill.
			 if(info.getStatus()!=AsyncTask.Status.FINISHED){
				 break;
			 }
			 List<NameValuePair> table=new ArrayList<NameValuePair>();
			 table.add(new BasicNameValuePair("id", String.valueOf(LoginTask.uid)));
			 table.add(new BasicNameValuePair("sign",signText.getText().toString()));
			 table.add(new BasicNameValuePair("nickname",nameText.getText().toString()));
			 table.add(new BasicNameValuePair("birthday",birthdayText.getText().toString() ));
			 PostSetinfo p =new PostSetinfo(InMessEditor.this,table,2);
			 p.execute(new String[]{MyIp.changUser});
			 // finish() runs right after execute, so the screen closes without waiting for the
			 // post's outcome.
			 finish();
			 break;
		 case R.id.fh:
			 finish();
			 break;
		 // The fans and follow rows both open FriendGroup with no extras, so they lead to the same
		 // screen.
		 case R.id.fs:
			 Intent intent6 =new Intent(InMessEditor.this,FriendGroup.class);
			 startActivity(intent6);
			 break;
		 case R.id.gz:
			 Intent intent7 =new Intent(InMessEditor.this,FriendGroup.class);
			 startActivity(intent7);
			 break;


		 // The name editor follows the same round trip as the sign and birthday rows, under
		 // request code 5.
		 case R.id.my_name:
			 Intent intent5 =new Intent(InMessEditor.this,WriteName.class);
			 intent5.putExtra("text",nameText.getText().toString());
			 startActivityForResult(intent5,5);
			 break;
     }
    }
 @Override
    protected void onStop() {
        super.onStop();

       }

}
