/*
 * Shows the profile fields of the user whose id arrives in the "id" extra. It loads them through
 * GetInsitInfor in onStart, so they refresh each time the screen comes back into view. The static
 * handler lets other code request the same reload by sending message 0.
 */
package com.ui.quanmeiapp.institutioninfor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.GetInsitInfor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;

public class InstitutionInfor extends ActivitySupport {
     private TextView  idText,signText,birthdayText,nameText;
	private RelativeLayout signRow;
	private  String userid;
	public static  Handler hd ;
	private Handler ownHd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_infor);
		signRow=(RelativeLayout) findViewById(R.id.jian);
		idText=(TextView) findViewById(R.id.qm_id);
		signText=(TextView)findViewById(R.id.je);
		birthdayText=(TextView)findViewById(R.id.sh);
		nameText=(TextView)findViewById(R.id.my_n);
		userid=getIntent().getStringExtra("id");
		hd =new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what){
					case 0:
						GetInsitInfor info =new GetInsitInfor(idText, signText, birthdayText, nameText);
						info.execute(new String[]{MyIp.get_user+"&userId="+userid});
						break;
				}
				return false;
			}
		});
		// ownHd keeps this instance's own handler, so onDestroy clears that handler's queued
		// messages even if a later instance has already replaced the static hd.
		ownHd = hd;

    }
	@Override
	protected void onStart() {
		super.onStart();
		GetInsitInfor info =new GetInsitInfor(idText, signText, birthdayText, nameText);
		info.execute(new String[]{MyIp.get_user+"&userId="+userid});
	}
	@Override
	protected void onDestroy() {
		ownHd.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
