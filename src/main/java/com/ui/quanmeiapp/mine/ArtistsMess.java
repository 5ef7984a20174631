/*
 * Shows the signed-in user's profile page: a header image scaled to the screen width, four
 * counters, and three tabs (basic info, works, experience) whose content comes from child
 * activities embedded through LocalActivityManager. Tab selection is tracked twice: the RadioGroup
 * listener sets icon visibility, the edit button label and bj_tag, while onClick on the same radio
 * buttons swaps the embedded view. Tapping the header sets t_with and t_height, then opens a
 * bottom popup. Camera or gallery both end in a 7:4 crop written to tempFile, which
 * onActivityResult decodes, shows as the header background and sends off with PostFm.
 */
package com.ui.quanmeiapp.mine;

import ImageManager.ImageChang;
import ImageManager.PicTool;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.GetFile;
import com.mibelia.LoginTask;
import com.mibelia.MyNumTask;
import com.mibelia.PostFm;
import com.entity.MyUserView;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.ui.quanmeiapp.ArtistsMapActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.artistsinfor.ArMessEdit;
import com.ui.quanmeiapp.artistsinfor.ArtistsGrid;
import com.ui.quanmeiapp.artistsinfor.BasicInfor;
import com.ui.quanmeiapp.artistsinfor.PicEditor;
import com.ui.quanmeiapp.institutioninfor.MyExperience;
import com.ui.quanmeiapp.institutioninfor.WriteExper;
import com.ui.quanmeiapp.FriendGroup;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

public class ArtistsMess extends ActivityGroup implements OnClickListener {
	private LinearLayout rq, fs, gz, hp;  //放全媒号，粉丝、关注、活跃分别的layout
	private TextView rl_rq, rl_fs, rl_gz, rl_hp; //放全媒号、粉丝、关注、活跃分别对应的信息
	/**
	 * Takes 1, 2 or 3 for the basic, works and experience tabs; it starts at 1 because the basic
	 * view is the one added first.
	 */
	private int bj_tag = 1; // 编辑按钮的开关
	private DatePickerDialog.OnDateSetListener listener;  //日期对话框监听
	private Button bj, fh;
	private TextView name, sign;  //展示名字、签名
	private ImageView ima, iv1, iv2, iv3;
	private RadioGroup rp; //放置基本信息、作品、经历按钮
	private RadioButton zl, zp, jl;  //基本信息、作品、经历按钮分别对应的按钮
	private LinearLayout vp; //放置基本信息、作品、经历各自的视图

	private RelativeLayout h_bg;
	private CircleImageView v1;  //头像
	private ImageView v2; //流动头像

	private Intent intent1, intent2, intent3;
	private View view1, view2, view3;
	private Drawable fm_map = null;

	private Bitmap bitmap = null;  //头像上传存放的Bitmap

	private Dialog dialog;

	/**
	 * t_height is assigned only in the header click branch, which runs before getIm opens the
	 * popup, so both sizes are set by the time either crop request is built.
	 */
	private int t_with;                            //头像拍摄及相册中的宽度
	private int t_height;
	/*
	 * 头像上传调用的东西
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Joined to the external storage path and the "/qm_iamge" folder, so both popup branches and
	 * the later crop share one fixed file.
	 */
	private static final String IMAGE_FILE_NAME = "/ar_tx.jpg";// 头像名称

	private SelectPicPopupWindow menuWindow; // 自定义底部弹出框类

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed on every click, even for ids that match no case.
			menuWindow.dismiss();
			switch (v.getId()) {
			// Camera branch: tempFile points at the fixed path, and the capture is told to write
			// there only when PicTool.sdCard() is true; the result returns under
			// CAMERA_REQUEST_CODE and is then cropped.
			case R.id.btn_take_photo:
				// 头像
				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/qm_iamge" + IMAGE_FILE_NAME);
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				if (PicTool.sdCard()) {

					intentFromCapture.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory().getPath()
									+ "/qm_iamge" + IMAGE_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);

				break;
			// Gallery branch: picking and cropping happen in one request, so the cropped image is
			// written to tempFile and the result returns directly under RESULT_REQUEST_CODE.
			case R.id.btn_pick_photo:
				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/qm_iamge" + IMAGE_FILE_NAME);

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
		setContentView(R.layout.artistsmess);
		h_bg = (RelativeLayout) findViewById(R.id.h_bg);
		fh = (Button) findViewById(R.id.fh);


		t_with = Infor.with;

		int with = Infor.with;
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) h_bg
				.getLayoutParams();
		lay.width = with;
		// Keeps the header at 7:4, matching the crop aspect; with a width of 720 the height is
		// 2880 / 7 = 411 after integer division.
		lay.height = with * 4 / 7;
		h_bg.setLayoutParams(lay);

		fh.setOnClickListener(this);

		// Without a connection init is skipped, so only the back button is wired and every view
		// field set in init stays null.
		if (NetWork.IsHaveInternet(getApplicationContext())) {
			init();
		} else {
			Toast.makeText(this, "请检查网络...", Toast.LENGTH_SHORT).show();
		}

	}

	private void init() {

		//************ TextView ****************
		rl_rq = (TextView) findViewById(R.id.rl_rq);
		rl_hp = (TextView) findViewById(R.id.rl_hp);
		rl_fs = (TextView) findViewById(R.id.rl_fs);
		rl_gz = (TextView) findViewById(R.id.rl_gz);
		bj = (Button) findViewById(R.id.bj);
		name = (TextView) findViewById(R.id.name);
		sign = (TextView) findViewById(R.id.sign);

		//************ ImageView ****************
		ima = (ImageView) findViewById(R.id.ima);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);

		//************ RadioGroup ****************
		rp = (RadioGroup) findViewById(R.id.rp);

		zl = (RadioButton) findViewById(R.id.zl_bt);
		zp = (RadioButton) findViewById(R.id.zp_bt);
		jl = (RadioButton) findViewById(R.id.jl_bt);//作品、基本、经历按钮

		//************ LinearLayout ****************
		vp = (LinearLayout) findViewById(R.id.zl_vp);//放视图
		fs = (LinearLayout) findViewById(R.id.fs);
		gz = (LinearLayout) findViewById(R.id.gz);
		hp = (LinearLayout) findViewById(R.id.hp);
		rq = (LinearLayout) findViewById(R.id.rq);

		//************ CircleImageView *****************
		v1 = (CircleImageView) findViewById(R.id.v1);//头像展示区域

		//************ ImageView *****************
		v2 = (ImageView) findViewById(R.id.v2);//整张头像展示区

		// Fills the four counter TextViews from the rq_num request for the current uid.
		MyNumTask mn = new MyNumTask(rl_rq, rl_fs, rl_gz, rl_hp);
		mn.execute(MyIp.rq_num + "&uid=" + LoginTask.uid);

		// This listener only changes the indicator icons and the edit button; the embedded content
		// is swapped in onClick, which the radio buttons also receive.
		rp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.zl_bt:
					iv1.setVisibility(View.VISIBLE);
					iv2.setVisibility(View.GONE);
					iv3.setVisibility(View.GONE);
					bj.setText("编辑");
					bj_tag = 1;
					break;
				case R.id.zp_bt:
					iv1.setVisibility(View.GONE);
					iv2.setVisibility(View.VISIBLE);
					iv3.setVisibility(View.GONE);
					bj.setText("编辑");
					bj_tag = 2;
					break;
				case R.id.jl_bt:
					iv1.setVisibility(View.GONE);
					iv2.setVisibility(View.GONE);
					iv3.setVisibility(View.VISIBLE);
					bj.setText("发布");
					bj_tag = 3;
					break;
				}
			}

		});

		intent1 = new Intent(this, BasicInfor.class);
		intent1.putExtra("id", LoginTask.uid);
		intent2 = new Intent(this, ArtistsGrid.class);
		intent2.putExtra("id", LoginTask.uid);
		intent3 = new Intent(this, MyExperience.class);
		intent3.putExtra("id", LoginTask.uid);
		// Each child activity is started once here, and its view is reused on every later tab
		// switch.
		view1 = getView(intent1);
		view2 = getView(intent2);
		view3 = getView(intent3);

		vp.addView(view1);

		// 获得数据及头像
		MyUserView mv = new MyUserView();
		mv.setH_bg(h_bg);
		mv.setName(name);
		mv.setSign(sign);
		mv.setV1(v1);
		mv.setV2(v2);
		// GetFile gets the header, name, signature and both avatar views through MyUserView, so it
		// can fill them from the get_user response.
		GetFile gf = new GetFile(mv, this, "1", hp);
		gf.execute(MyIp.get_user + "&userId=" + LoginTask.uid);

		v1.setOnClickListener(this);// 头像
		h_bg.setOnClickListener(this);
		zl.setOnClickListener(this);
		zp.setOnClickListener(this);
		jl.setOnClickListener(this);
		bj.setOnClickListener(this);
		fs.setOnClickListener(this);
		gz.setOnClickListener(this);
		rq.setOnClickListener(this);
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
		case R.id.fs:
			Intent it1 = new Intent(this, FriendGroup.class);
			startActivity(it1);
			break;
		case R.id.h_bg:
			// Recomputes the crop size from the current screen width, for example 700 wide gives
			// 400 high.
			t_with = Infor.with;
			t_height = t_with * 4 / 7;
			getIm();
			break;
		case R.id.zl_bt:
			vp.removeAllViews();
			vp.addView(view1);
			break;
		case R.id.zp_bt:
			vp.removeAllViews();
			vp.addView(view2);
			break;
		case R.id.jl_bt:
			vp.removeAllViews();
			vp.addView(view3);
			break;
		case R.id.gz:
			Intent it2 = new Intent(this, FriendGroup.class);
			startActivity(it2);
			break;
		case R.id.bj:
			Intent intent;
			// bj_tag 1 opens ArMessEdit, 2 opens PicEditor and 3 opens WriteExper; any other value
			// starts nothing.
			if (bj_tag == 1) {
				intent = new Intent(this, ArMessEdit.class);
				startActivity(intent);
			}
			if (bj_tag == 3) {
				intent = new Intent(this, WriteExper.class);
				startActivity(intent);
			}
			if (bj_tag == 2) {
				intent = new Intent(this, PicEditor.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	protected View getView(Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();

		// The intent's string form is the child id, so the same intent string maps to the same
		// child within this group.
		Window window = manager.startActivity(String.valueOf(intent), intent);
		View view = window.getDecorView();

		return view;
	}

	/*
	 * 
	 * 修改头像
	 */
	private File tempFile = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				break;
			case CAMERA_REQUEST_CODE:
				// sdcard是否存在
				if (PicTool.sdCard()) {
					// Hands the captured photo at tempFile to the crop, which writes back to the
					// same file and reports under RESULT_REQUEST_CODE.
					cameraZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The cropped image is read from tempFile rather than from data, but a null data
				// is still treated as failure and only a toast is shown.
				if (data != null) {

					try {
						getImageToView(data, Uri.fromFile(tempFile));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(this, "无法获取相册", Toast.LENGTH_LONG).show();
				}
				break;

			}
		}
	}

	/**
	 * Shows a dialog listing ArtistsMapActivity.first_ch; tapping any row only dismisses it.
	 */
	public void buildDia() {

		final AlertDialog dia = new AlertDialog.Builder(this).create();
		dia.setTitle("请稍后...");

		ListView lv = new ListView(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.w_view, ArtistsMapActivity.first_ch);

		lv.setAdapter(adapter);
		dia.setView(lv);
		dia.show();

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dia.dismiss();
			}
		});

	}

	/**
	 * Opens the image picker with crop extras: 7:4 aspect, output of t_with by t_height, and the
	 * result written to uri instead of being returned in the intent.
	 */
	protected void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setType("image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 4);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", t_with);
		intent.putExtra("outputY", t_height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Uses the same extras as startPhotoZoom, but crops the existing file at uri with the crop
	 * action instead of picking a new image.
	 */
	protected void cameraZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 4);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", t_with);
		intent.putExtra("outputY", t_height);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	// 保存裁剪之后的图片数据
	private void getImageToView(Intent data, Uri uri)
			throws FileNotFoundException {
		Bundle extras = data.getExtras();
		// Decodes the file the crop wrote; the intent extras are not used for the image.
		bitmap = PicTool.decode(this, uri);
		// Keeps the top width * 4 / 7 rows at full width; a 700 px wide bitmap becomes 700 by 400.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getWidth() * 4 / 7);
		h_bg.setBackgroundDrawable(new ImageChang()
				.BitmapConvertToDrawale(bitmap));

		// The upload URL carries the current uid, and PostFm receives the trimmed bitmap shown
		// above.
		PostFm fm = new PostFm(this, bitmap);
		// PostFm sends the image to MyIp.czp first, in the background; the returned url is then
		// saved as the header image of LoginTask.uid.
		fm.execute(MyIp.ad_fm + "&uid=" + LoginTask.uid);

	}

	/**
	 * A new popup is built on each call and anchored bottom-centre on the root artistsmess view,
	 * with itemsOnClick handling its buttons.
	 */
	public void getIm() {
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.artistsmess), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
