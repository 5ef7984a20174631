/*
 * Collects the fields of a promotion posting (city, type, price, two dates, a details text and a
 * few pictures) and submits them with FbtgTask. All clicks go through onClick: city and type come
 * back from other activities through onActivityResult, price and dates come from dialogs. A
 * picture runs through the popup, then the camera plus the crop or the crop-enabled picker, then
 * onActivityResult and getImageToView. getImageToView squares the picture, adds a thumbnail to lay
 * and starts MyFbImages with slot index i and the shared list hm. Submitting passes tg and the
 * same hm to FbtgTask.
 */
package com.ui.quanmeiapp;

import ImageManager.ImageChang;
import ImageManager.PicTool;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.FbtgTask;
import com.mibelia.LoginTask;
import com.mibelia.MyFbImages;
import com.entity.FbTg;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.tools.dialog.MyDateTimePickerDialog;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.cityselect.CityList;
import com.ui.quanmeiapp.settg.MessType;
import com.ui.quanmeiapp.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布推广信息Activity
 * 
 */
public class Release extends ActivitySupport implements OnClickListener {
	private Button fh;
	private Button tj;
	private RelativeLayout wk;
	/**
	 * Recreated on each getPrice call; the dialog's confirm listener reads whichever instance is
	 * current.
	 */
	private EditText ed;
	private LinearLayout wm;
	private LinearLayout wt;
	private LinearLayout wdt;
	private TextView city;//地区
	private TextView type;//类型
	private TextView pr;//价格
	private TextView time1;//时间1
	private TextView time2;//时间2
	private EditText xq;//要求
	/**
	 * Endpoint handed to FbtgTask.execute on submit.
	 */
	private String url = MyIp.adtg;
	private ScrollView sll;
	private LinearLayout ct;
	/**
	 * Its value is sent as the posting type on submit, not the text shown in type; it starts at 0.
	 */
	public static int id = 0;
	/**
	 * Created once in onCreate with the user id; the other fields are filled only when submit
	 * passes validation.
	 */
	private FbTg tg;
	private Bitmap bitmap = null;
	/**
	 * Both the camera and the picker point this at the same path, so each new picture overwrites
	 * the previous file.
	 */
	private File tempFile = null;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final String IMAGE_FILE_NAME = "/re_tx.jpg";
	private LinearLayout lay;
	/**
	 * Bitmaps keyed by the string form of key; its size caps how many thumbnails getImageToView
	 * will add.
	 */
	private HashMap<String, Bitmap> hs = new HashMap<String, Bitmap>();
	private ImageView im;
	/**
	 * Number of pictures currently shown; passed to MyFbImages as the slot and decremented on
	 * delete.
	 */
	private int i;
	/**
	 * Only ever increases, so a deleted picture's key is never reused by a later one.
	 */
	private int key;
	/**
	 * Shared list given to every MyFbImages task and to FbtgTask; entries are removed by position
	 * when a thumbnail is deleted.
	 */
	private List<String> hm = new ArrayList<String>();
	/**
	 * Side length for crop output; thumbnails use a third of it, e.g. 720 gives 240.
	 */
	private int t_with;
	private Dialog dialog;
	private DatePickerDialog.OnDateSetListener listener;
	private static final int RESULT_REQUEST_CODE = 2;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Position of the thumbnail being deleted within lay.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release);
		fh = (Button) findViewById(R.id.fh);
		im = (ImageView) findViewById(R.id.im);
		tj = (Button) findViewById(R.id.tj);
		xq = (EditText) findViewById(R.id.xq);
		ct = (LinearLayout) findViewById(R.id.ct);
		wk = (RelativeLayout) findViewById(R.id.wk);
		wm = (LinearLayout) findViewById(R.id.wm);
		wt = (LinearLayout) findViewById(R.id.wt);
		wdt = (LinearLayout) findViewById(R.id.wdt);
		city = (TextView) findViewById(R.id.city);
		type = (TextView) findViewById(R.id.type);
		pr = (TextView) findViewById(R.id.pr);
		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);
		sll = (ScrollView) findViewById(R.id.sll);
		lay = (LinearLayout) findViewById(R.id.lay);
		tg = new FbTg();
		// The user id is captured when the activity is created, not at submit time.
		tg.setUid(String.valueOf(LoginTask.uid));
		
		t_with = Infor.with;
		fh.setOnClickListener(this);
		ct.setOnClickListener(this);
		wk.setOnClickListener(this);
		wm.setOnClickListener(this);
		wt.setOnClickListener(this);
		wdt.setOnClickListener(this);
		tj.setOnClickListener(this);
		im.setOnClickListener(this);
	}
	
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setTitle("提示！");
			dialog.setMessage("确定要放弃发布吗？");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							finish();
						}
					});
			dialog.setNegativeButton("取消", null);
			dialog.create().show();
			break;
		// Request code 4 matches the type branch in onActivityResult.
		case R.id.wk:
			Intent it = new Intent(this, MessType.class);
			startActivityForResult(it, 4);

			break;
		case R.id.wm:
			getPrice(pr);
			break;
		case R.id.wt:
			getDate(time1);

			break;
		case R.id.wdt:
			getDate(time2);
			break;
		// Request code 3 matches the city branch in onActivityResult.
		case R.id.ct:
			Intent i = new Intent(this, CityList.class);
			startActivityForResult(i, 3);
			break;
		case R.id.im:
			// Hides the keyboard opened by the details field so it does not cover the popup.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(xq.getWindowToken(), 0);
			getIm();
			break;
		case R.id.tj:
			// The type text is not checked here, only city, price, both dates and details.
			if (!city.getText().toString().equals("")
					&& !pr.getText().toString().equals("")
					&& !time1.getText().toString().equals("")
					&& !time2.getText().toString().equals("")
					&& !xq.getText().toString().equals("")) {
				// A details text of exactly 20 characters passes.
				if(xq.getText().toString().length()<20){
					Toast.makeText(this, "详情字数不能少于20！", Toast.LENGTH_SHORT).show();
					
				}else if(NetWork.IsHaveInternet(getApplicationContext())){
				tg.setWork_address(city.getText().toString());
				tg.setType(String.valueOf(id));
				// The price carries the "元" suffix added by getPrice, e.g. "300元".
				tg.setPrice_min(pr.getText().toString());
				tg.setSetWorkTime(time1.getText().toString());
				Log.d("time1", time1.getText().toString());

				tg.setWork_date_end(time2.getText().toString());
				Log.d("time2", time2.getText().toString());

				tg.setYaoqiu(xq.getText().toString());
				Log.d("hm.size", String.valueOf(hm.size()));
				// hm is passed as it stands at this moment.
				FbtgTask ft = new FbtgTask(this, tg, hm);
				ft.execute(url);}else{
					Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
				}
							} else {
				Toast.makeText(this, "输入不能为空！", Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	/**
	 * The popup's button clicks are handled by itemsOnClick.
	 */
	public void getIm() {
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation((View) this.findViewById(R.id.release),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// City and type results are recognised by result code 2 rather than RESULT_OK.
		if (requestCode == 3 && resultCode == 2) {
			city.setText(data.getExtras().getString("citys"));
		}
		if (requestCode == 4 && resultCode == 2) {
			// The returned int indexes the type names held by TgtypeActivity.
			type.setText(TgtypeActivity.type1[data.getExtras().getInt("type")]);

		}
		// Request codes 3 and 4 also reach this switch but match no case.
		if (resultCode != this.RESULT_CANCELED) {
			// 判断requestCode 是否与所传的参数相等
			switch (requestCode) {
			// requestCode = 1 拍照返回
			case CAMERA_REQUEST_CODE:
				if (PicTool.sdCard()) {
					// The camera wrote the photo into tempFile; the crop reads it and writes its
					// result back to the same file.
					cameraZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
				}

				break;
			// requestCode = 2 裁剪返回
			case RESULT_REQUEST_CODE:
				if (data != null) {
					// 显示裁剪后的图片
					try {
						// The cropped image is read from tempFile, since both crop intents ask for
						// no returned data.
						getImageToView(data, Uri.fromFile(tempFile));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(this, "无法获取相册", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "无法获取相册", Toast.LENGTH_LONG).show();

				}
				break;
			}
		}
	}

	public void getDate(final TextView tv) {

		new MyDateTimePickerDialog(this,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					// 实现OnDateTimeSetListener的onDateTimeSet()方法
					@Override
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth) {

						// Month and day are zero-padded, so month 3 and day 5 become "03" and
						// "05"; the month is printed as received from the dialog.
						tv.setText(String.format("%d-%02d-%02d", year,
								monthOfYear, dayOfMonth));

					}
				}).show();

	}

	public void getPrice(final TextView tv) {
		ed = new EditText(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		ed.setLayoutParams(lp);
		ed.setBackgroundColor(Color.parseColor("#a8a8a8"));
		ed.setLines(1);
		// Only digits can be typed, so the stored price is a whole number followed by "元".
		ed.setInputType(InputType.TYPE_CLASS_NUMBER);
		ed.setFocusable(true);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("请输入价格");
		dialog.setView(ed);
		dialog.setNegativeButton("取消", null);

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming an empty box clears the field, which makes submit validation fail.
				if (ed.getText().toString().equals("")) {
					tv.setText("");
				} else {
					tv.setText(ed.getText() + "元");
				}
			}
		});
		dialog.create();
		dialog.show();

	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	protected void startPhotoZoom(Uri uri) {

		// Opens the picker with crop extras, so the chosen image is cropped square before
		// returning.
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setType("image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", t_with);
		intent.putExtra("outputY", t_with);
		intent.putExtra("scale", true);
		// With no data returned, the result is read from the output uri.
		intent.putExtra("return-data", false);
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	protected void cameraZoom(Uri uri) {

		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", t_with);
		intent.putExtra("outputY", t_with);
		intent.putExtra("scale", true);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	/**
	 * 取出原图
	 * 
	 * @param data
	 * @param uri
	 * @throws FileNotFoundException
	 */
	@SuppressWarnings({ "deprecation" })
	private void getImageToView(Intent data, Uri uri)
			throws FileNotFoundException {
		data.getExtras();
		// Decodes the cropped file; the crop size may differ from t_with, so the picture is
		// squared again below.
		bitmap = PicTool.decode(this, uri);
		// -----------处理图片为正式大小-----------
		if (bitmap.getHeight() > bitmap.getWidth()) {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getWidth());
		} else {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight(),
					bitmap.getHeight());
		}
		// Once hs holds four bitmaps, the decoded picture is dropped without a message.
		if (hs.size() < 4) {
			final ImageView image = new ImageView(this);
			// 设置图片的布局参数
			android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			image.setLayoutParams(lp);
			image.setPadding(5, 0, 5, 5);

			image.setBackgroundResource(R.drawable.image_border);
			lp.height = t_with / 3;
			lp.width = t_with / 3;
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置图片居中显示
			image.setLayoutParams(lp);
			image.setImageDrawable(new ImageChang()
					.BitmapConvertToDrawale(bitmap));
			lay.addView(image);
			// The tag and the hs key are both a fresh key value, so a click on the view can find
			// its own entry.
			image.setTag(key);
			hs.put(String.valueOf(key), bitmap);
			key++;
			// Logs i, the count before this picture, not the size of hs.
			Log.d("hs.size()", String.valueOf(i));
			// i is 2 while the third picture is being added, so the add button is hidden after
			// three pictures.
			if (i == 2) {
				im.setVisibility(View.GONE);
			}
			MyFbImages mf = new MyFbImages(this, bitmap, i, hm);
			mf.execute("");
			// Increment only after i has been passed on, so the next picture gets
			// the next slot.
			i++;
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							Release.this);
					dialog.setTitle("提示！");
					dialog.setMessage("是否删除该照片");
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface,
										int which) {
									// The index must be read before removeView, since removal
									// shifts the following children.
									tag = lay.indexOfChild(v);
									lay.removeView(v);
									// Shows the add button again, since a slot is now free.
									im.setVisibility(View.VISIBLE);
									hs.remove(v.getTag().toString());
									// Decrementing lets the next added picture reuse this slot
									// number.
									i--;
									Log.d("tttttaaaaaaaggggg", String
											.valueOf(tag));
									// tag is an int here, so List.remove(int) removes by position:
									// the view's place among the pictures, which is the picture's
									// index in hm.
									hm.remove(tag);

								}
							});
					dialog.setNegativeButton("取消", null);
					dialog.create().show();

				}
			});

		}

	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private android.view.View.OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Dismissed first so the popup is gone whether or not another activity starts.
			menuWindow.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/qm_iamge" + IMAGE_FILE_NAME);
				// 启动相机程序
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The output file is set only when the sd card check passes; onActivityResult
				// makes the same check before cropping.
				if (PicTool.sdCard()) {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory().getPath()
									+ "/qm_iamge" + IMAGE_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);

				break;
			// 从相册选取
			case R.id.btn_pick_photo:
				// The picker needs no camera file; tempFile only serves as the crop output.
				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/qm_iamge" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			default:
				break;
			}
		}

	};
}
