/*
 * Settings screen. The back button is always wired. The remaining rows are found and wired only
 * when a network connection exists at creation. In that case the activity also joins
 * CityApplication.activityList and starts CheckVersion, which receives the version text view and
 * the check-update row. The rows open the about, help and feedback screens, clear cached data
 * after confirmation, or call the inherited isExit.
 */
package com.ui.quanmeiapp.artistsinfor;

import ImageManager.ImageFileCache;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.CheckVersion;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.DataCleanManager;
import com.tools.NetWork;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.settg.AboutQm;
import com.ui.quanmeiapp.settg.Help;

/************************************
 * @desc 设置
 ***********************************/
public class MyCenterSet extends ActivitySupport implements View.OnClickListener{

	private RelativeLayout gqm;
	private RelativeLayout bz;
	private RelativeLayout jc;
	private RelativeLayout fk;
	private RelativeLayout qk;
	private RelativeLayout tc;
	private Button fh;
	private TextView tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_set);
		
		fh=(Button) findViewById(R.id.fh);
		fh.setOnClickListener(this);
		// Without a network the rows are never looked up or given listeners, so only the back
		// button responds on this screen.
		if(NetWork.IsHaveInternet(getApplicationContext())){
			init();
		}else{
			Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void init() {
		gqm =(RelativeLayout) findViewById(R.id.gqm);
		bz = (RelativeLayout) findViewById(R.id.bz);
		jc = (RelativeLayout) findViewById(R.id.jc);
		fk = (RelativeLayout) findViewById(R.id.fk);
		qk = (RelativeLayout) findViewById(R.id.qk);
		tc =(RelativeLayout) findViewById(R.id.tc);
		tv = (TextView) findViewById(R.id.tv);
		
		// Registration in the shared activity list happens only on the network path.
		CityApplication.activityList.add(this);
		// CheckVersion gets the text view and the jc row, and jc gets no click listener here.
		CheckVersion cv = new CheckVersion(this,tv,jc);
		// The query appends the current Infor.version as "name" and a fixed "type=2" to the
		// MyIp.app_bb address.
		cv.execute(MyIp.app_bb+"&name="+Infor.version+"&type=2");
		
		
		gqm.setOnClickListener(this);
		bz.setOnClickListener(this);
		fk.setOnClickListener(this);
		qk.setOnClickListener(this);
		tc.setOnClickListener(this);
		fh.setOnClickListener(this);
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.fh:
			finish();
			break;
		case R.id.gqm:
			intent = new Intent(MyCenterSet.this,AboutQm.class);
			this.startActivity(intent);
			break;
		case R.id.bz:
			intent = new Intent(MyCenterSet.this,Help.class);
			this.startActivity(intent);
			break;
		case R.id.fk:
			intent = new Intent(MyCenterSet.this,FeedBack.class);
			this.startActivity(intent);
			break;
		case R.id.qk:
			// The dialog is built with the context field inherited from ActivitySupport.
			new AlertDialog.Builder(context)
	         .setTitle("是否清空缓存？")
	         .setNeutralButton("确定", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	            	 // Confirming clears, in this order, databases, internal cache, shared
	            	 // preferences, external cache, and finally the image cache directory reported
	            	 // by a new ImageFileCache.
	            	 DataCleanManager.cleanDatabases(MyCenterSet.this);
	            	 DataCleanManager.cleanInternalCache(MyCenterSet.this);
	            	 DataCleanManager.cleanSharedPreference(MyCenterSet.this);
	            	 DataCleanManager.cleanExternalCache(MyCenterSet.this);
	            	 ImageFileCache ifc = new ImageFileCache();
	            	 DataCleanManager.cleanCustomCache(ifc.getDirectory());
	             }
	         })
	         .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	            	 dialog.cancel();
	             }
	         }).show();
			
			break;
		case R.id.tc:
			// Exit handling is inherited from ActivitySupport.
			isExit();
			break;
		}
	}
}
