/*
 * Builds the account centre screen for an institution user: it loads the user's profile and
 * notification counts, routes taps on each row to another screen, and lets the user replace their
 * avatar. Setup runs only when a network connection is present. onResume and the shared static
 * handler both refresh the counts through GetInNum. Changing the avatar is a chain of activity
 * results that all read the same tempFile: a camera shot is cropped next, and an album pick is
 * cropped in the same request, and then the cropped file is decoded, squared, shown and uploaded
 * through PostAvatar.
 */
package com.ui.quanmeiapp.mine;

import ImageManager.ImageChang;
import ImageManager.PicTool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.ClearNum;
import com.mibelia.GetCeFile;
import com.mibelia.GetInNum;
import com.mibelia.LoginTask;
import com.mibelia.PostAvatar;
import com.entity.MyUserView;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.Release;
import com.ui.quanmeiapp.artistsinfor.MyCenterSet;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.institutioninfor.InstitutionTgGroup;
import com.ui.quanmeiapp.institutioninfor.MyCooperation;
import com.ui.quanmeiapp.mess.Comments;
import com.ui.quanmeiapp.mess.MyEvaluation;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;

public class InstitutionsCenter extends ActivitySupport implements
		View.OnClickListener {
	private RelativeLayout mtg, hz, pj, pl, zl, h_bg, rz, qm, st;
	private CircleImageView avatar;
	private ImageView icon;
	private TextView name, tg_n, pl_n, pj_n;
	private Button fb, add;
	/**
	 * Static, so other screens can post message 0 to make this screen reload its counts; it is set
	 * in init and swapped out again in onDestroy.
	 */
	public static Handler in_h;
	/**
	 * The handler this instance created, kept so onDestroy can tell whether in_h still points at
	 * it.
	 */
	private Handler ownH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_center);
		if (NetWork.IsHaveInternet(getApplicationContext()))
			init();
		else
			Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
	}

	private void init() {
		mtg = (RelativeLayout) findViewById(R.id.mtg);
		hz = (RelativeLayout) findViewById(R.id.hz);
		pj = (RelativeLayout) findViewById(R.id.pj);
		pl = (RelativeLayout) findViewById(R.id.pl);
		zl = (RelativeLayout) findViewById(R.id.zl);
		h_bg = (RelativeLayout) findViewById(R.id.h_bg);
		rz = (RelativeLayout) findViewById(R.id.rz);
		qm = (RelativeLayout) findViewById(R.id.qm);
		st = (RelativeLayout) findViewById(R.id.st);

		name = (TextView) findViewById(R.id.name);
		tg_n = (TextView) findViewById(R.id.tg_n);
		pl_n = (TextView) findViewById(R.id.pl_n);
		pj_n = (TextView) findViewById(R.id.pj_n);

		fb = (Button) findViewById(R.id.fb);
		add = (Button) findViewById(R.id.add);

		avatar = (CircleImageView) findViewById(R.id.v1);
		icon = (ImageView) findViewById(R.id.v2);

		// The header height is width * 4 / 7 with integer division, so a width of 1080 gives 4320
		// / 7 = 617, with the remainder dropped.
		int with = Infor.with;
		// The cast assumes h_bg sits inside a LinearLayout; any other parent type throws
		// ClassCastException here.
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) h_bg.getLayoutParams();
		lay.width = with;
		lay.height = with * 4 / 7;
		h_bg.setLayoutParams(lay);
		MyUserView mv = new MyUserView();
		mv.setName(name);
		mv.setV1(avatar);
		mv.setV2(icon);
		// GetCeFile fills the name, avatar and icon views held by mv from the user record fetched
		// for LoginTask.uid.
		GetCeFile gf = new GetCeFile(mv, this, "2");
		gf.execute(MyIp.get_user + "&userId=" + LoginTask.uid);

		// The callback returns false, so the Handler's own handleMessage still runs after it;
		// message codes other than 0 are ignored.
		in_h = ownH = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					GetInNum tn = new GetInNum(tg_n, pl_n, pj_n);
					tn.execute(MyIp.ts_num + "&uid=" + LoginTask.uid);
					break;
				}
				return false;
			}
		});

		mtg.setOnClickListener(this);
		hz.setOnClickListener(this);
		pj.setOnClickListener(this);
		pl.setOnClickListener(this);
		avatar.setOnClickListener(this);
		zl.setOnClickListener(this);
		qm.setOnClickListener(this);
		st.setOnClickListener(this);
		rz.setOnClickListener(this);
		fb.setOnClickListener(this);
		add.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the foreground, so the counts are reloaded after visiting
		// any of the screens opened below.
		GetInNum tn = new GetInNum(tg_n, pl_n, pj_n);
		tn.execute(MyIp.ts_num + "&uid=" + LoginTask.uid);
	}

	@Override
	protected void onDestroy() {
		// The shared handler is reset only if no newer instance has replaced it, so destroying an
		// old screen leaves a newer one's handler in place.
		if (in_h != null && in_h == ownH) {
			in_h.removeCallbacksAndMessages(null);
			// A plain Handler replaces the old one, so code that posts to in_h after this screen
			// is gone does not hit null.
			in_h = new Handler();
		}
		ownH = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			Intent intent5 = new Intent(this, MineSet.class);
			startActivity(intent5);
			break;
		case R.id.v1:
			getIm();
			break;
		case R.id.mtg:
			// Each counted row first asks the server to clear its count, using its own type code,
			// and hides the badge locally; the badge comes back only when GetInNum reloads the
			// counts.
			ClearNum cn1 = new ClearNum();
			cn1.execute(MyIp.qc_num + "&uid=" + LoginTask.uid + "&type="
					+ "3");
			tg_n.setVisibility(View.INVISIBLE);
			Intent intent1 = new Intent(this, InstitutionTgGroup.class);
			startActivity(intent1);
			break;
		case R.id.pj:
			ClearNum cn_pj = new ClearNum();
			cn_pj.execute(MyIp.qc_num + "&uid=" + LoginTask.uid + "&type="
					+ "11");
			pj_n.setVisibility(View.INVISIBLE);
			Intent intent4 = new Intent(this, MyEvaluation.class);
			startActivity(intent4);
			break;
		case R.id.pl:
			ClearNum cn2 = new ClearNum();
			cn2.execute(MyIp.qc_num + "&uid=" + LoginTask.uid + "&type="
					+ "8");
			pl_n.setVisibility(View.INVISIBLE);
			Intent intent8 = new Intent(this, Comments.class);
			// Comments receives the current user's id as a string under the key "to".
			intent8.putExtra("to", String.valueOf(LoginTask.uid));
			startActivity(intent8);
			break;
		case R.id.zl:
			Intent intent6 = new Intent(this, InstitutionsMess.class);
			startActivity(intent6);
			break;
		case R.id.rz:
			Intent intent2 = new Intent(this, Certification.class);
			startActivity(intent2);
			break;
		case R.id.qm:
			Intent intent_qm = new Intent(this, MyQm.class);
			startActivity(intent_qm);
			break;
		case R.id.st:
			Intent intent7 = new Intent(this, MyCenterSet.class);
			startActivity(intent7);
			break;
		case R.id.fb:
			Intent intent = new Intent(this, Release.class);
			startActivity(intent);
			break;

		case R.id.hz:
			Intent intent_hz = new Intent(this, MyCooperation.class);
			startActivity(intent_hz);
			break;

		default:
			break;
		}
	}

	private SelectPicPopupWindow menuWindow;
	private static final String IMAGE_FILE_NAME = "/ic_tx.jpg";
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Carries the image path between the picker or camera request and the crop result, so it must
	 * be set before either request starts.
	 */
	private File tempFile = null;
	private Bitmap bitmap = null;

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The menu is dismissed before any branch runs, so taps outside the two buttons only
			// close it.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 照相获取图片
				tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/qm_iamge" + IMAGE_FILE_NAME);
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (PicTool.sdCard()) {

					// The camera writes to the same path as tempFile, because File(parent,
					// "/ic_tx.jpg") resolves to parent + "/ic_tx.jpg"; without external storage no
					// output path is given.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/qm_iamge", IMAGE_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				break;
			case R.id.btn_pick_photo:
				// 相册选图
				tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/qm_iamge" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			default:
				break;
			}
		}

	};

	// 大图切割
	protected void startPhotoZoom(Uri uri) {
		// An album pick with crop extras chooses and crops in a single request, writing a 300 by
		// 300 JPEG to uri and returning under RESULT_REQUEST_CODE.
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setType("image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", uri);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	protected void cameraZoom(Uri uri) {
		// Crops the camera's file in place: the input and output uri are the same, so the cropped
		// image overwrites the photo.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result except a cancel is handled, and request codes not listed below are ignored.
		if (resultCode != RESULT_CANCELED)
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (PicTool.sdCard()) {
					// The camera result has no separate data to read; the photo is already at
					// tempFile, so it is passed straight on to cropping.
					cameraZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(InstitutionsCenter.this, "sd卡不存在", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// A null data intent here means the crop returned nothing, and the avatar is left
				// unchanged.
				if (data != null) {
					try {
						getImageToView(data, Uri.fromFile(tempFile));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(InstitutionsCenter.this, "无法获取图片", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(InstitutionsCenter.this, "无法获取相册", Toast.LENGTH_LONG).show();
				}
				break;
			}
	}

	@SuppressWarnings("deprecation")
	private void getImageToView(Intent data, Uri uri) throws FileNotFoundException {
		data.getExtras();
		bitmap = PicTool.decode(this, uri);
		// Squares the image from the top-left corner using the shorter side; a 300 by 400 bitmap
		// keeps the region from (0,0) to (300,300).
		if (bitmap.getHeight() > bitmap.getWidth())
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth());
		else
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight(), bitmap.getHeight());
		avatar.setImageDrawable(new ImageChang().BitmapConvertToDrawale(bitmap));
		// The squared bitmap is shown locally first and then uploaded for LoginTask.uid to
		// MyIp.changUser.
		PostAvatar pa = new PostAvatar(this, bitmap, LoginTask.uid);
		pa.execute(MyIp.changUser);
	}

	/** 弹出头像选择菜单 **/
	public void getIm() {

		// A new popup is built on each tap, and itemsOnClick handles its two buttons.
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation((View) findViewById(R.id.inst_ce), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
