/*
 * Two-tab screen that embeds a whole activity's window inside the lay container. MySignup is shown
 * on start and for the jx tab, and MycompTg is shown for the ls tab. Switching tabs clears lay and
 * adds the decor view that getView obtains from the group's LocalActivityManager.
 */
package com.ui.quanmeiapp.artistsinfor;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.mess.MySignup;

public class ArtistsTgGroup extends ActivityGroup implements OnClickListener {
	private RadioButton jx, ls;
	private Button fh;
	private LinearLayout lay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.arts_tg_group);
		lay = (LinearLayout) findViewById(R.id.lay);
		jx = (RadioButton) findViewById(R.id.jx);
		ls = (RadioButton) findViewById(R.id.ls);
		fh = (Button) findViewById(R.id.fh);
		Intent intent = new Intent(this,MySignup.class);
		lay.addView(getView(intent));
		fh.setOnClickListener(this);
		jx.setOnClickListener(this);
		ls.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.jx://进行中
			// Clearing first keeps exactly one embedded view in lay and detaches the previous
			// tab's decor view, so that view can be added again later.
			lay.removeAllViews();
			Intent intent = new Intent(this,MySignup.class);
			lay.addView(getView(intent));
			break;
		case R.id.ls://历史
			lay.removeAllViews();
			Intent intent1= new Intent(this,MycompTg.class);
			lay.addView(getView(intent1));
			break;
		default:
			break;
		}
	}
	/**
	 * Each tab runs under its own id, so both embedded activities stay alive.
	 */
	protected View getView(Intent intent){  
		
        LocalActivityManager manager = getLocalActivityManager();  
        // startActivity returns the embedded activity's window, whose decor view is the full view
        // tree to place in lay.
        Window window = manager.startActivity(String.valueOf(intent), intent);  
          
        View view = window.getDecorView();  
		return view;  
          
    }  
}
