/*
 * Shows one image screen: a horizontal, non-cancelable progress dialog and the ImageView are
 * handed to GetGroundBitmap, which starts on a fixed image request as soon as the activity is
 * created.
 */
package com.ui.quanmeiapp.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;

import com.mibelia.GetGroundBitmap;
import com.ui.quanmeiapp.R;

public class BackMaps extends Activity{
	private ImageView im;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_view);
		dialog = new ProgressDialog(this);
		dialog.setTitle("\ufffd\ufffd\u02be");
		dialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0623\ufffd\ufffd\ufffd\ufffd\u053a\ufffd...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		im=(ImageView) findViewById(R.id.im);
		String url="http://www.app-host.example/?c=show-images&a=getImages&type=1&user=android";
		// The dialog is only configured here and not shown; its display is left to
		// GetGroundBitmap.
		GetGroundBitmap g=new GetGroundBitmap(im,dialog,this);
		g.execute(url);
	}

}
