/*
 * Hosts two list screens, GoingTg and MyTg, as child activities inside one container. Each tab tap
 * clears the container and adds the decor view of the chosen activity, started through the group's
 * LocalActivityManager. The back button closes the whole group.
 */
package com.ui.quanmeiapp.institutioninfor;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.mess.GoingTg;
import com.ui.quanmeiapp.mess.MyTg;

public class InstitutionTgGroup extends ActivityGroup  implements View.OnClickListener {
	
   private LinearLayout container;
   private RadioButton jxTab,lsTab;
   private Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inst_tg_group);
		container=(LinearLayout) findViewById(R.id.lay);
		jxTab=(RadioButton) findViewById(R.id.jx);
		lsTab=(RadioButton) findViewById(R.id.ls);
        backButton=(Button) findViewById(R.id.fh);
		Intent intent=new Intent(InstitutionTgGroup.this,GoingTg.class);
		// The jx page is added before any tab is tapped, so the container is not empty when the
		// screen opens.
		container.addView(getView(intent));
		
		backButton.setOnClickListener(this);
		jxTab.setOnClickListener(this);
		lsTab.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.jx:
			// removeAllViews detaches the page currently shown, so the container holds one page at
			// a time.
			container.removeAllViews();
			intent=new Intent(InstitutionTgGroup.this,GoingTg.class);
			container.addView(getView(intent));
			break;
		case R.id.ls:
			container.removeAllViews();
			intent=new Intent(InstitutionTgGroup.this,MyTg.class);
			container.addView(getView(intent));
			break;
		case R.id.fh:
			finish();
			break;
		}
		
	}

	/**
	 * Each page runs under its own id, so the manager keeps every child activity.
	 */
	protected View getView(Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();
	    Window window = manager.startActivity(String.valueOf(intent), intent);
	    View view = window.getDecorView();
	    return view;
	}
}
