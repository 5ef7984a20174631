/*
 * Read-only profile page for the user whose id arrives in the "id" extra. Each onStart runs
 * GetUserInfor against MyIp.get_user for that id, filling seven text views. The static handler hd
 * lets other code request the same reload by sending a message with what 0.
 */
package com.ui.quanmeiapp.artistsinfor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.GetUserInfor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;

public class BasicInfor extends ActivitySupport   {
	private RelativeLayout jian;
	private TextView sx;
	private TextView je;
	private TextView sh;
	private TextView my_ph;
	private TextView qm_id,my_n,tzg;
	private String userid;
	/**
	 * Replaced on every onCreate, so it points at the views of the most recently created instance.
	 */
	public   static Handler hd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_infor);
		jian=(RelativeLayout) findViewById(R.id.jian);
		qm_id=(TextView) findViewById(R.id.qm_id);
		my_ph=(TextView) findViewById(R.id.my_ph);
		je=(TextView) findViewById(R.id.je);
		sx=(TextView) findViewById(R.id.sx);
		tzg=(TextView) findViewById(R.id.tzg);
		sh=(TextView) findViewById(R.id.sh);
		my_n=(TextView) findViewById(R.id.my_n);
		userid=getIntent().getStringExtra("id");
		hd=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 0:GetUserInfor gf =new GetUserInfor(qm_id,my_ph,je,sx,sh,tzg,my_n);
				gf.execute(MyIp.get_user+"&userId="+userid);
				break;
				}
				// Returning false lets the plain Handler also run its own handleMessage, which
				// adds nothing here.
				return false;
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Running in onStart reloads the data each time the page becomes visible again, for
		// example after returning from another screen.
		GetUserInfor gf =new GetUserInfor(qm_id,my_ph,je,sx,sh,tzg,my_n);
		gf.execute(MyIp.get_user+"&userId="+userid);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
