/*
 * Shows the logged-in user's membership page from LoginTask values read once in onCreate: VIP
 * status text, cached avatar from LoginTask.url, a rank badge chosen by SelectBgmap from
 * LoginTask.rz, and the name. Only the back button reacts to clicks.
 */
package com.ui.quanmeiapp.mine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelia.LoginTask;
import com.mibelia.UrlCacheMap;
import com.tools.SelectBgmap;
import com.ui.quanmeiapp.R;

public class Members extends Activity implements OnClickListener{

	private TextView backButton;
	private TextView statusText;
	private TextView nameText;
	private ImageView avatarView;
	private ImageView rankView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.members);
		backButton = (TextView) findViewById(R.id.fh);
		backButton.setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.zt);
	    nameText = (TextView)findViewById(R.id.name);
	    avatarView = (ImageView)findViewById(R.id.v1);
	    rankView = (ImageView)findViewById(R.id.v2);
	    // Only the exact string "0" counts as not activated; any other value shows activated.
	    // LoginTask.vip must be non-null here.
	    if (LoginTask.vip.equals("0")){
	    	statusText.setText("会员状态：未开通");
	    }else{
	    	statusText.setText("会员状态：开通");
	    }
	    UrlCacheMap umap = new UrlCacheMap();
	    Bitmap bitmap = umap.CacheMap(LoginTask.url,Members.this);
	    avatarView.setImageBitmap(bitmap);
	    SelectBgmap sm = new SelectBgmap();
	    sm.changrzBg(LoginTask.rz, rankView);
	    nameText.setText(LoginTask.name);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fh:
			finish();
			break;
		}
		
	}

}
