/*
 * Shows the signed-in user's center screen. When the device is online it binds the header, the
 * avatar and the rows, starts background fetches of the profile and of the unread counts, and
 * routes row taps to other screens. Counts are fetched again on every resume and whenever the
 * static handler ar_h gets a message with what 0. A tap on a count row first posts a clear request
 * and hides that row's badge. An avatar change runs as a chain: the popup picks camera or gallery,
 * the result goes through a crop into tempFile, and the cropped file is decoded, cut square, shown
 * and uploaded.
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
import android.util.Log;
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
import com.mibelia.GetMessNumTask;
import com.mibelia.IsWorkSet;
import com.mibelia.LoginTask;
import com.mibelia.PostAvatar;
import com.entity.MyUserView;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.artistsinfor.ArtistsTgGroup;
import com.ui.quanmeiapp.artistsinfor.MyCenterSet;
import com.ui.quanmeiapp.artistsinfor.MyWorkSet;
import com.ui.quanmeiapp.artistsinfor.WorkSet;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.mess.Comments;
import com.ui.quanmeiapp.mess.ReceiveEvaluation;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;

public class ArtistsCenter extends ActivitySupport implements View.OnClickListener {
	private RelativeLayout mtg;
	private RelativeLayout tgt;
	private RelativeLayout pj;
	private RelativeLayout pl;
	private RelativeLayout zl;
	private RelativeLayout w_set;
	private RelativeLayout rz;
	private RelativeLayout qm;
	private RelativeLayout st;
	private RelativeLayout h_bg;
   private Button add;
	private TextView tg_n;
	private TextView pj_n;
	private TextView pl_n;
	private ImageView v2;
	private CircleImageView v1;
	private TextView name;
	/**
	 * Child name under the qm_iamge folder on external storage; camera capture and both crop paths
	 * use this one path, so each new pick overwrites the last.
	 */
	private static final String IMAGE_FILE_NAME = "/ac_tx.jpg";
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Set only when a popup button is tapped; onActivityResult reads it, so a result is only
	 * usable after such a tap in this same instance.
	 */
	private File tempFile=null;
	private Bitmap bitmap = null;
	private SelectPicPopupWindow menuWindow; // 自定义头像更换
	/**
	 * Static so a message can be posted without a reference to the activity; it is set in init and
	 * nulled in onDestroy, so a sender must check it for null.
	 */
	public static Handler ar_h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar_center);
		// init runs only when online; otherwise no view is bound and no listener is set, so the
		// screen shows but does not respond to taps.
		if (NetWork.IsHaveInternet(getApplicationContext())) {

			init();
		} else {
			Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		mtg = (RelativeLayout) findViewById(R.id.mtg);
		tgt = (RelativeLayout) findViewById(R.id.tgt);
		pj = (RelativeLayout) findViewById(R.id.pj);
		pl = (RelativeLayout) findViewById(R.id.pl);
		zl = (RelativeLayout) findViewById(R.id.zl);
		w_set = (RelativeLayout) findViewById(R.id.wt);
		rz = (RelativeLayout) findViewById(R.id.rz);
		qm = (RelativeLayout) findViewById(R.id.qm);
		st = (RelativeLayout) findViewById(R.id.st);
		h_bg = (RelativeLayout) findViewById(R.id.h_bg);
		add = (Button) findViewById(R.id.add);
		v1 = (CircleImageView) findViewById(R.id.v1);
		v2 = (ImageView) findViewById(R.id.v2);
		name = (TextView) findViewById(R.id.name);
		tg_n = (TextView) findViewById(R.id.tg_n);
		pl_n = (TextView) findViewById(R.id.pl_n);
		pj_n = (TextView) findViewById(R.id.pj_n);
		// The header is full width and 4/7 as tall; for example, a width of 1080 gives 4320 / 7 =
		// 617 after integer truncation.
		int with = Infor.with;
		// This cast needs h_bg's parent to be a LinearLayout, or it throws ClassCastException.
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) h_bg.getLayoutParams();
		layout.width = with;
		layout.height = with * 4 / 7;
		h_bg.setLayoutParams(layout);
		 // The name view and both image views are bundled and handed to GetCeFile with this
		 // activity; the string "2" is passed as is.
		 MyUserView mt= new MyUserView();
		 mt.setName(name);
		 mt.setV1(v1);
		 mt.setV2(v2);
		GetCeFile ce = new GetCeFile(mt,ArtistsCenter.this,"2");
		// LoginTask.uid must already be set by login, since it is appended straight into the query
		// string.
		ce.execute(MyIp.get_user+"&userId="+LoginTask.uid);
		// A message with what 0 starts a new count fetch into the three badge views, and any other
		// what is ignored; returning false still lets the Handler's own handleMessage run.
		ar_h=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					GetMessNumTask g = new GetMessNumTask(tg_n, pl_n, pj_n);
					g.execute(MyIp.ts_num+"&uid="+LoginTask.uid);
					break;

				default:
					break;
				}
				return false;
			}
		});
		mtg.setOnClickListener(this);
		tgt.setOnClickListener(this);
		pj.setOnClickListener(this);
		pl.setOnClickListener(this);
		v1.setOnClickListener(this);
		zl.setOnClickListener(this);
		w_set.setOnClickListener(this);
		qm.setOnClickListener(this);
		st.setOnClickListener(this);
		rz.setOnClickListener(this);
		add.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so counts are fetched on first show as well as
		// on each return from a child screen.
		GetMessNumTask g = new GetMessNumTask(tg_n, pl_n, pj_n);
		g.execute(MyIp.ts_num+"&uid="+LoginTask.uid);
	}

	@Override
	protected void onDestroy() {
		// Clears pending messages and drops the static reference, so nothing posted later reaches
		// this destroyed instance.
		if (ar_h != null) {
			ar_h.removeCallbacksAndMessages(null);
			ar_h = null;
		}
		super.onDestroy();
	}

	// 回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled camera or crop ends the
		// avatar chain here.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			if (PicTool.sdCard()) {
				// The camera wrote to tempFile through EXTRA_OUTPUT, and that same uri is both the
				// input and the output of the crop.
				cameraZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(ArtistsCenter.this, "sd卡不存在", Toast.LENGTH_LONG).show();
			}

			break;
		// Both crop paths use this request code, so the camera and the gallery both end in
		// getImageToView reading tempFile.
		case RESULT_REQUEST_CODE:
			if (data != null) {
				try {
					getImageToView(data, Uri.fromFile(tempFile));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(ArtistsCenter.this, "无法获取图片", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ArtistsCenter.this, "无法获取相册", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.add:
			intent = new Intent(ArtistsCenter.this, MineSet.class);
			startActivity(intent);
			break;
		case R.id.v1:
			getIm();
			break;
		case R.id.tgt:
			// The type 2 clear is posted and the badge hidden without waiting for the reply;
			// IsWorkSet then gets this activity and the w_set URL.
			ClearNum q = new ClearNum();
			q.execute(MyIp.qc_num+"&uid="+LoginTask.uid+"&type=2");
			tg_n.setVisibility(View.INVISIBLE);
			IsWorkSet i = new IsWorkSet(ArtistsCenter.this);
			i.execute(MyIp.w_set+"&uid="+LoginTask.uid);
			break;
		case R.id.mtg:
			intent = new Intent(ArtistsCenter.this, ArtistsTgGroup.class);
			startActivity(intent);
			break;
		case R.id.pj:
			// Same pattern as tgt, with clear type 11 and the pj_n badge.
			ClearNum q1 = new ClearNum();
			q1.execute(MyIp.qc_num+"&uid="+LoginTask.uid+"&type=11");
			pj_n.setVisibility(View.INVISIBLE);
			intent = new Intent(ArtistsCenter.this, ReceiveEvaluation.class);
			startActivity(intent);
			break;
		case R.id.pl:
			// Clear type 8 for the pl_n badge; Comments gets the user's own uid as a string extra
			// under "to".
			ClearNum q2 = new ClearNum();
			q2.execute(MyIp.qc_num+"&uid="+LoginTask.uid+"&type=8");
			pl_n.setVisibility(View.INVISIBLE);
			 intent = new Intent(
					ArtistsCenter.this, Comments.class);
			 intent.putExtra("to", String.valueOf(LoginTask.uid));
			startActivity(intent);
			break;
		case R.id.zl:
			intent = new Intent(ArtistsCenter.this, ArtistsMess.class);
			startActivity(intent);
			break;
		case R.id.wt:
			// A vip of "1" opens WorkSet, and any other value opens MyWorkSet; vip must be
			// non-null here.
			if (LoginTask.vip.equals("1")) {
				intent = new Intent(ArtistsCenter.this, WorkSet.class);
				startActivity(intent);
			} else {
				intent = new Intent(ArtistsCenter.this, MyWorkSet.class);
				startActivity(intent);
			}
			break;
		case R.id.rz:
			intent = new Intent(ArtistsCenter.this, Certification.class);
			startActivity(intent);
			break;
		case R.id.qm:
			intent = new Intent(ArtistsCenter.this, MyQm.class);
			startActivity(intent);
			break;
		case R.id.st:
			intent = new Intent(ArtistsCenter.this, MyCenterSet.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	/**
	 * 调用系统裁剪
	 * 
	 * @param uri
	 */
	protected void startPhotoZoom(Uri uri) {
		// Gallery picker with crop extras: a 1:1 ratio, scaled to 300 by 300 and written as JPEG
		// to uri instead of being returned in the intent, so the result is read back from the
		// file.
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
		// Applies the same crop extras to the captured file itself; the output uri equals the
		// input, so the crop overwrites the photo.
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

	/**
	 * 此方法用来把output里的截图转为Bitmap
	 * 
	 * @param data
	 * @param uri
	 * @throws FileNotFoundException
	 */
	private void getImageToView(Intent data, Uri uri)
			throws FileNotFoundException {
		Bundle extras = data.getExtras();
		// The bitmap is decoded from the file, not from extras, which are only logged.
		bitmap = PicTool.decode(this, uri);
		Log.d("extras", String.valueOf(extras));
		// Keeps the top-left square whose side is min(width, height); for example, 300 by 400
		// becomes 300 by 300 taken from the origin.
		if (bitmap.getHeight() > bitmap.getWidth()) {

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getWidth());
		} else {

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight(),
					bitmap.getHeight());
		}

		v1.setImageDrawable(new ImageChang().BitmapConvertToDrawale(bitmap));
		// Uploads the squared bitmap for LoginTask.uid to the changUser endpoint.
		PostAvatar task = new PostAvatar(ArtistsCenter.this,
				bitmap, LoginTask.uid);
		task.execute(MyIp.changUser);
	}

	// "点击完成"回调
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before the switch, so a tap on any other view also closes it.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/qm_iamge", IMAGE_FILE_NAME);
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (PicTool.sdCard()) {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
				}
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				break;
			case R.id.btn_pick_photo:

				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/qm_iamge", IMAGE_FILE_NAME);
				// The gallery path skips the camera request code and goes straight to the crop
				// result.
				startPhotoZoom(Uri.fromFile(new File(
						Environment.getExternalStorageDirectory().getPath()
								+ "/qm_iamge", IMAGE_FILE_NAME)));
				Log.d("temmmmmm", "temmmmmm");
				break;
			default:
				break;
			}
		}

	};

	// 自定义头像更换
	public void getIm() {

		// A new popup is built on each tap and shown at the bottom centre of the art_ce view.
		menuWindow = new SelectPicPopupWindow(ArtistsCenter.this,
				itemsOnClick);
		menuWindow.showAtLocation((View) ArtistsCenter.this.findViewById(R.id.art_ce),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
