/*
 * Lets the user write a text post and attach square photos, then submits the text with the
 * collected image paths through PostExpre to MyIp.ad_fx. The add-photo view opens a popup whose
 * two buttons start either the camera or a gallery picker with crop options. Camera results go
 * through cameraZoom first. Both paths end in RESULT_REQUEST_CODE, where getImageToView decodes
 * the shared tempFile, trims it square and shows it as a thumbnail. It also starts MyFbImages with
 * the thumbnail's position and imagePaths. tempFile must be set in the popup handler before any
 * result arrives, since both the camera and crop results read it.
 */
package com.ui.quanmeiapp.institutioninfor;

import ImageManager.ImageChang;
import ImageManager.PicTool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mibelia.MyFbImages;
import com.mibelia.PostExpre;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WriteExper extends ActivitySupport implements android.view.View.OnClickListener {
	private EditText editText;
	private Button submitButton;
	private Button finishButton;
	private LinearLayout imageContainer;
	private ImageView addPhotoView;
	private Bitmap bitmap = null;
	private HashMap<String, Bitmap> thumbnailMap;
	private List<String> imagePaths;
	/**
	 * Tag of the next thumbnail, its key in thumbnailMap.
	 */
	private int imageCount=0;
	/**
	 * Position of the thumbnail being deleted among the thumbnails; also its position in
	 * imagePaths.
	 */
	private int removeIndex; 

	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识请求裁剪图片后的activity */
	private static final int RESULT_REQUEST_CODE = 2;

	/* 保存到文件名 */
	private static final String IMAGE_FILE_NAME = "/jl_tx.jpg";
	private File tempFile = null;
	private SelectPicPopupWindow menuWindow; 
	/**
	 * Side length in pixels requested from the crop activity; thumbnails are drawn at a third of
	 * it.
	 */
	private int imageSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_expre);
		thumbnailMap = new HashMap<String, Bitmap>();
		imagePaths = new ArrayList<String>();
		editText = (EditText) findViewById(R.id.ed);
		submitButton = (Button) findViewById(R.id.fs);
		finishButton = (Button) findViewById(R.id.fh);
		addPhotoView = (ImageView) findViewById(R.id.im);
		imageContainer=(LinearLayout) findViewById(R.id.lay);
		submitButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		addPhotoView.setOnClickListener(this);
		// For example, an Infor.with of 720 gives 720x720 crops and 240x240 thumbnails.
		imageSize=Infor.with;
	}
	public void onResume() {
		super.onResume();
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
			finish();
			break;
		case R.id.im://调用附件
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			getIm();
			break;
		case R.id.fs://提交内容
			// Empty text only shows a toast and nothing is posted; whitespace-only text passes
			// this check.
			if (editText.getText().toString().equals("")||editText.getText().toString() == null) {
				Toast.makeText(this, getString(R.string.error_sr), Toast.LENGTH_SHORT)
				  .show();
			} else {
				PostExpre asyn = new PostExpre(WriteExper.this, imagePaths,editText.getText().toString());
				asyn.execute(MyIp.ad_fx);
			}
			break;
		default:
			break;
		}
	}
/**
 * 底部弹窗
 */
	public void getIm() {
		// The popup is shown at the bottom, horizontally centred, over the view R.id.re.
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.re), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		
    }
	
	//为弹出窗口实现监听类
    private View.OnClickListener  itemsOnClick = new View.OnClickListener(){
		
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// Camera and gallery both use this one fixed file, so each new photo overwrites
				// the last and must be decoded before the next one is taken.
				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/qm_iamge" + IMAGE_FILE_NAME);
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				/* 判断存储卡是否可以用，可用进行存储 */
				if (PicTool.sdCard()) {

					// EXTRA_OUTPUT is set only when PicTool.sdCard() reports storage; otherwise
					// the camera is not told to write tempFile, and the CAMERA_REQUEST_CODE branch
					// checks storage again and shows a toast.
					intentFromCapture.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory().getPath()
									+ "/qm_iamge" + IMAGE_FILE_NAME)));
				}

				startActivityForResult(intentFromCapture,
						CAMERA_REQUEST_CODE);
				break;
			case R.id.btn_pick_photo:
				// 从相册取图片
				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/qm_iamge" + IMAGE_FILE_NAME);
				// The gallery pick and its crop happen in one activity, so its result comes back
				// as RESULT_REQUEST_CODE, not IMAGE_REQUEST_CODE.
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			default:
				break;
			}}};
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			// Nothing is started with this code in the shown flow, so this branch does nothing.
			case IMAGE_REQUEST_CODE:
			
				break;
			case CAMERA_REQUEST_CODE:
				if (PicTool.sdCard()) {
					cameraZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(WriteExper.this, "sd卡不存在", Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The crop activities write to tempFile rather than returning data, yet a null
				// result intent is still treated as failure here.
				if (data != null) {
					try {
						getImageToView(data,Uri.fromFile(tempFile));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(WriteExper.this, "无法获取相册", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	protected void startPhotoZoom(Uri uri) {

		// ACTION_PICK carrying crop extras asks for a 1:1 crop of imageSize by imageSize, saved as
		// JPEG to uri; return-data false means the image is read back from that file.
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// 宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪图片宽高
		intent.putExtra("outputX", imageSize);
		intent.putExtra("outputY", imageSize);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 拍照后裁剪图片
	 * 
	 * @param uri
	 */
	protected void cameraZoom(Uri uri) {

		// 调用android自带的裁剪方法
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪宽高
		intent.putExtra("outputX", imageSize);
		intent.putExtra("outputY", imageSize);
		intent.putExtra("scale", true);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 提取裁剪之后的图片数据，并添加到图片列表
	 */
	private void getImageToView(Intent data,Uri uri) throws FileNotFoundException{
		data.getExtras();

		// For a 300x400 image this keeps the top-left 300x300; for 400x300 it keeps the left
		// 300x300.
		Bitmap userIcon = PicTool.decode(this, uri);

		// 截取为正方形
		if (userIcon.getHeight()>userIcon.getWidth()) {
			bitmap =Bitmap.createBitmap(userIcon, 0, 0, userIcon.getWidth(), userIcon.getWidth());
		} else {
			bitmap =Bitmap.createBitmap(userIcon, 0, 0, userIcon.getHeight(), userIcon.getHeight());
		}
		
		
		// At most four thumbnails are held; a further result is decoded but not shown or uploaded.
		if (thumbnailMap.size()<4) {
			ImageView imageView1 = new ImageView(this);
			// 控制控件的宽高
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView1.setLayoutParams(layoutParams);
			imageView1.setPadding(10, 0, 0, 0);
			imageView1.setBackgroundResource(R.drawable.image_border);
			layoutParams.height = imageSize/3;
			layoutParams.width = imageSize/3;
			imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView1.setLayoutParams(layoutParams);
			imageView1.setImageDrawable(new ImageChang().BitmapConvertToDrawale(bitmap));
			
			imageContainer.addView(imageView1);
			
		
			// The tag is the key later used to drop this bitmap from thumbnailMap on delete.
			imageView1.setTag(imageCount);
			
			thumbnailMap.put(String.valueOf(imageCount), bitmap);

			Log.d("hs.size()",  imageCount+"");
			// With keys 0, 1, 2, the add button is hidden when the third thumbnail is added.
			if ( imageCount==2) {
				addPhotoView.setVisibility(View.GONE);
			}
			
			
			// Its path goes to the thumbnail's place among the thumbnails, which follow the add
			// button when that sits in the same container.
			MyFbImages asyn = new MyFbImages(WriteExper.this, bitmap,
					imageContainer.indexOfChild(imageView1) - imageContainer.indexOfChild(addPhotoView) - 1, imagePaths);
			asyn.execute("");
			
			// Incremented only after the task has been given its position, so the tag set above
			// matches this image.
			imageCount += 1;
			
			// 添加点击事件
			imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					AlertDialog dialog = new AlertDialog.Builder(
							WriteExper.this)
							.setTitle("提示！")
							.setMessage("是否删除该照片")
							.setPositiveButton("确定", new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Deleting a thumbnail always shows the add button again,
									// whatever the remaining count.
									// Its place among the thumbnails is its position in imagePaths.
									removeIndex = imageContainer.indexOfChild(v) - imageContainer.indexOfChild(addPhotoView) - 1;
									imageContainer.removeView(v);
									addPhotoView.setVisibility(View.VISIBLE);
									thumbnailMap.remove(v.getTag().toString());
									// Keeps imageCount equal to the number of thumbnails shown, so
									// the next image reuses the freed tag value.
									imageCount -= 1;
								
									
									Log.d("tttttaaaaaaaggggg",removeIndex+"");
									
									// ArrayList.remove(int) removes by position; it throws
									// IndexOutOfBoundsException if imagePaths has no entry at
									// removeIndex.
									imagePaths.remove(removeIndex);
									
								}
							}).setNegativeButton("取消", null).create();
			dialog.show();

				
				}
			});}

	}
}
