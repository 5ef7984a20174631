/*
 * Shows an image passed as the "content" string extra, decoded to a bitmap by ImageChang, as a
 * square Infor.with pixels on each side, 300 px below the top. A tap closes the screen. A long
 * press asks whether to save, and on confirmation writes the bitmap as PNG into qm_iamge on
 * external storage, named by the current time.
 */
package com.ui.quanmeiapp;

import ImageManager.ImageChang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyretra.infor.Infor;
import com.ui.quanmeiapp.asmack.ActivitySupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TouchImage extends ActivitySupport {
	private ImageView im;
	private RelativeLayout pl;
	private Bitmap bt;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_view);
		pl = (RelativeLayout) findViewById(R.id.pl);
	    im=(ImageView)findViewById(R.id.im);
        String  imText = getIntent().getStringExtra("content");

	    // The bitmap is kept in a field so the save handler can compress the same object later.
	    bt = new ImageChang().toBitmap(imText);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both sides are set to Infor.with, replacing the FILL_PARENT and WRAP_CONTENT passed to
		// the constructor.
		lp.width = Infor.with;
		lp.height = Infor.with;
		lp.setMargins(0, 300, 0, 0);
		im.setLayoutParams(lp);

        im.setImageBitmap(bt);
        
        im.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		finish();
        	}
        });
        im.setOnLongClickListener(new View.OnLongClickListener() {
        	
        	@Override
        	public boolean onLongClick(View v) {
        		new AlertDialog.Builder(TouchImage.this).setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The folder is created here if it is missing. If the file still cannot be opened,
						// FileOutputStream throws FileNotFoundException and the failure toast is shown.
						String path = Environment.getExternalStorageDirectory().getPath()+"/qm_iamge/";
						new File(path).mkdirs();
						File fl = new File(path+getFileName()+".png");
						FileOutputStream fos;
						try {
							fos = new FileOutputStream(fl);
							// PNG is lossless, so Bitmap.compress ignores the quality of 50; ok
							// reports whether encoding succeeded.
							boolean ok = bt.compress(Bitmap.CompressFormat.PNG,50, fos);
							fos.flush();
							fos.close();
		                    Toast.makeText(TouchImage.this, ok ? "保存成功！" : "保存失败！", Toast.LENGTH_SHORT).show();
		                    
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(TouchImage.this, "保存失败！", Toast.LENGTH_SHORT).show();
						}catch(IOException e){
		                    
							e.printStackTrace();
							Toast.makeText(TouchImage.this, "保存失败！", Toast.LENGTH_SHORT).show();
		                    
		                }
				}}).setNegativeButton("取消",null).setMessage("是否保存这张图片？").create().show();
				
				// true: the long press is handled, so releasing it is no tap that closes the screen.
				return true;
		}
		
		
		});
	}
	 /**
	  * Current time as yyyyMMddHHmmss; two saves within the same second get the same name, and the
	  * second overwrites the first file.
	  */
	 public static String getCharacterAndNumber() {
	         String result = "";
	         SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				result=formatter.format(curDate);

	         return result;
	     }
	 /**
	  * The name is only that timestamp with no extension; the caller appends ".png".
	  */
	 public static String getFileName() {
         String fileNameRandom = getCharacterAndNumber();

         return fileNameRandom;
     }
	

	private boolean flag=true;
	
    protected void onStart() {
		super.onStart();
		// checkMemoryCard from ActivitySupport runs on every start, including when the screen
		// comes back into view.
		checkMemoryCard();
	}
}
