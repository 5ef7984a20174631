/*
 * Shows the logged-in user's profile header and photo grid, and adds a new photo to the album from
 * the camera or the gallery. onCreate sizes the header, fills it from LoginTask fields, starts a
 * counts request and installs the static Handler han: message 0 reloads the grid and message 1
 * opens the photo popup. The popup starts either a camera capture or a gallery pick with crop, and
 * both write to the same file under external storage. onActivityResult sends a camera result on to
 * cropping and a crop result to getImageToView, which decodes the file and hands it to AddAlbum.
 * onStart loads the grid each time the screen becomes visible.
 */
package com.ui.quanmeiapp.artistsinfor;

import ImageManager.ImageLoader;
import ImageManager.PicTool;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.AddAlbum;
import com.mibelia.GetEditorMap;
import com.mibelia.LoginTask;
import com.mibelia.MyNumTask;
import com.mibelia.UrlCacheMap;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.SelectBgmap;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.MyGridview;
import com.ui.quanmeiapp.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

public class PicEditor extends ActivityGroup implements View.OnClickListener {
	private GetEditorMap task;
	/**
	 * Public and static, so it can be reached without a reference to this activity; it points at
	 * the handler of the most recently created instance.
	 */
	public static Handler han;
	private MyGridview lv;
	private SelectPicPopupWindow menuWindow;
	private String url;
	private RelativeLayout h_bg;
	private TextView rl_rq, rl_hp, rl_fs, rl_gz;
	/**
	 * Screen size copied from Infor; the width sets both the header size and the crop output size.
	 */
	private int t_with, height;
	private Button fh;
	private CircleImageView avatar;
	private ImageView ima, badge;
	private TextView name, sign;
	private Bitmap bitmap;
	private Drawable fm_map = null;
	private ImageLoader mImageLoader;
	/**
	 * Target file for capture and crop; both popup buttons set it to the same path.
	 */
	private File tempFile = null;

	/* 图片文件名称 */
	private static final String IMAGE_FILE_NAME = "/xctx.jpg";

	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Code 1 is followed by a crop request; code 2 carries the cropped image to be decoded and
	 * added.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Dismissed before the next activity starts.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				tempFile = new File(Environment.getExternalStorageDirectory().getPath()
						+ "/qm_iamge" + IMAGE_FILE_NAME);
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (PicTool.sdCard()) {

					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Environment.getExternalStorageDirectory().getPath() + "/qm_iamge"
									+ IMAGE_FILE_NAME)));
				}

				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				break;
			case R.id.btn_pick_photo:
				tempFile = new File(Environment.getExternalStorageDirectory().getPath()
						+ "/qm_iamge" + IMAGE_FILE_NAME);
				// The gallery path skips the camera and goes straight to a pick with crop whose
				// output is written to tempFile.
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_editor);
		lv = (MyGridview) findViewById(R.id.lv);
		h_bg = (RelativeLayout) findViewById(R.id.h_bg);
		rl_rq = (TextView) findViewById(R.id.rl_rq);
		rl_hp = (TextView) findViewById(R.id.rl_hp);
		rl_fs = (TextView) findViewById(R.id.rl_fs);
		rl_gz = (TextView) findViewById(R.id.rl_gz);
		fh = (Button) findViewById(R.id.fh);
		name = (TextView) findViewById(R.id.name);
		sign = (TextView) findViewById(R.id.sign);
		ima = (ImageView) findViewById(R.id.ima);
		avatar = (CircleImageView) findViewById(R.id.v1);
		badge = (ImageView) findViewById(R.id.v2);
		// Locked by the grid's scroll listener while it moves and unlocked when idle; also passed
		// to every GetEditorMap task.
		mImageLoader = ImageLoader.getInstance(this, 1, 4);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				// 停止滚动
				case SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				// 手指拖动
				case SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;
				// 惯性滚动
				case SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				default:
					break;
				}

			}
		});

		t_with = Infor.with; // 获取手机屏幕分辨率
		height = Infor.height;

		// The header spans the screen width at a 7:4 ratio; example: a width of 1080 gives a
		// height of 1080 * 4 / 7 = 617 with integer division.
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) h_bg.getLayoutParams();
		lay.width = t_with;
		lay.height = t_with * 4 / 7;
		h_bg.setLayoutParams(lay);
		// The background is set only when LoginTask.file is non-null and non-empty; its bitmap
		// comes from UrlCacheMap.CacheMap called here on the main thread.
		if (LoginTask.file != null && !LoginTask.file.equals("")) {
			String im_url = "http://www.image-host.example/" + LoginTask.file;
			h_bg.setBackgroundDrawable(new BitmapDrawable(new UrlCacheMap().CacheMap(im_url, this)));
		}

		new SelectBgmap().changrzBg(LoginTask.rz, badge);
		avatar.setImageBitmap(new UrlCacheMap().CacheMap(LoginTask.url, this));
		name.setText(LoginTask.name);
		sign.setText(LoginTask.sign);

		// Grid URL built once and used by every GetEditorMap task.
		url = MyIp.m_zp + "&id=" + LoginTask.uid;

		// Other what values are ignored; returning false also passes the message to
		// Handler.handleMessage, which is not overridden here.
		han = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message arg0) {

				switch (arg0.what) {
				case 0:
					task = new GetEditorMap(PicEditor.this, mImageLoader, lv);
					task.execute(url);
					break;
				case 1:
					setIm();
					break;

				}

				return false;
			}
		});

		// Fills the four count views from the counts request for the logged-in uid.
		MyNumTask mn = new MyNumTask(rl_rq, rl_fs, rl_gz, rl_hp);
		mn.execute(MyIp.rq_num + "&uid=" + LoginTask.uid);
		// avatar and h_bg use this listener, but onClick acts only on fh; the popup opens through
		// message 1 on han.
		avatar.setOnClickListener(this);
		h_bg.setOnClickListener(this);
		fh.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from another screen reloads the grid; on first launch
		// this is the first load, since onCreate does not start one.
		task = new GetEditorMap(PicEditor.this, mImageLoader, lv);
		task.execute(url);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		default:
			break;
		}

	}

	// 弹出选择图片窗口
	@SuppressWarnings("deprecation")
	private void setIm() {
		menuWindow = new SelectPicPopupWindow(PicEditor.this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation((View) PicEditor.this.findViewById(R.id.re), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

	}

	/**
	 * 
	 * 拍照或裁剪返回结果后调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CANCELED is skipped; every other result code is handled.
		if (resultCode != RESULT_CANCELED) {
			// After the activity was recreated tempFile is null; both results use the same file.
			if (tempFile == null) {
				tempFile = new File(Environment.getExternalStorageDirectory().getPath()
						+ "/qm_iamge" + IMAGE_FILE_NAME);
			}
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				// The camera image is cropped in place: cameraZoom reads and writes the same
				// tempFile.
				if (PicTool.sdCard()) {
					cameraZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(PicEditor.this, "sd卡不存在", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				try {
					// Proceeds when either the intent is non-null or the file exists; a
					// FileNotFoundException from decoding shows the read-failure toast.
					if (null != data || tempFile.exists()) {
						// The bitmap is read from tempFile, not from data. data may be null.
						getImageToView(data, Uri.fromFile(tempFile));
						break;
					} else {
						Toast.makeText(PicEditor.this, "sd卡不存在", Toast.LENGTH_LONG).show();
						break;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(PicEditor.this, "图片读取失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * 相册
	 * 
	 */
	protected void startPhotoZoom(Uri uri) {
		// Pick with crop extras asking for a square JPEG of t_with by t_with written to uri;
		// return-data is false, so no bitmap comes back in the result intent.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", t_with);
		intent.putExtra("outputY", t_with);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 
	 * 裁剪拍摄的图片
	 * 
	 */
	protected void cameraZoom(Uri uri) {
		// Same crop extras as startPhotoZoom, but applied through the CROP action to an existing
		// image, with the given uri as both input and output.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", t_with);
		intent.putExtra("outputY", t_with);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 
	 * 得到缩放后的图片
	 * 
	 * @param data
	 * @param picpath
	 * @throws FileNotFoundException
	 */
	private void getImageToView(Intent data, Uri picpath) throws FileNotFoundException {
		Bundle extras = data != null ? data.getExtras() : null;

		// Decodes from picpath, so what gets added is whatever the crop wrote to tempFile.
		bitmap = PicTool.decode(this, picpath);
		AddAlbum al = new AddAlbum(this, bitmap);
		// AddAlbum runs with the decoded bitmap against MyIp.ad_xc.
		al.execute(MyIp.ad_xc);
	}
}
