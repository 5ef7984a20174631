/*
 * Loads and shows a user's history list by running HistTask, which gets the list view, this
 * activity and the ql layout.
 */
package com.ui.quanmeiapp.mess;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.mibelia.HistTask;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.view.MyListview;

public class MyHistg extends Activity{
	private MyListview lv;
	private String userid;
	private LinearLayout ql;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_histg);
		lv=(MyListview)findViewById(R.id.lv);
		ql=(LinearLayout)findViewById(R.id.ql);
		userid=getIntent().getStringExtra("id");
		HistTask ht=new HistTask(lv,MyHistg.this,ql);
		// The "id" extra from the launching intent becomes the uid parameter of the request.
		ht.execute(MyIp.ls_t+"&uid="+userid);	
	}

}
