/*
 * Shows the logged-in institution's profile page: a header sized to a 7:4 ratio, counters and name
 * filled by background tasks keyed on LoginTask.uid, and three tabs whose content comes from child
 * activities embedded through the ActivityGroup. The tab listener and onClick split the work: the
 * first updates indicators, the edit button and actionMode, the second swaps the child view and
 * acts on actionMode. Tapping the header opens a photo popup, then a crop to 7:4 written into
 * tempFile. onActivityResult decodes that file into the header background and uploads it with
 * PostFm.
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
import com.mibelia.UrlCacheMap;
import com.entity.MyUserView;
import com.cyretra.infor.Infor;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.ui.quanmeiapp.ArtistsMapActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.institutioninfor.InMessEditor;
import com.ui.quanmeiapp.institutioninfor.InstitutionInfor;
import com.ui.quanmeiapp.institutioninfor.MyExperience;
import com.ui.quanmeiapp.institutioninfor.WriteExper;
import com.ui.quanmeiapp.FriendGroup;
import com.ui.quanmeiapp.mess.MyHistg;
import com.ui.quanmeiapp.view.CircleImageView;
import com.ui.quanmeiapp.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

public class InstitutionsMess extends ActivityGroup implements OnClickListener {
    /**
     * Chosen by the tab listener and read when the edit button is clicked: 1 opens InMessEditor
     * and 2 opens WriteExper. The photo tab leaves it unchanged but hides the button, so the stale
     * value can't be used.
     */
    private int actionMode = 1;

    private Drawable fmMap = null;
    private UrlCacheMap urlCache = new UrlCacheMap();
    private RelativeLayout headerBg;
    private Button backButton;
    private Button editButton;
    private TextView nameText, fansCount, followCount, honorCount, requestCount;
    private CircleImageView avatarView;
    private ImageView iconView, imageView;
    private TextView signText;
    private ImageView profileIndicator, photoIndicator, experienceIndicator;
    private RadioGroup tabGroup;
    private RadioButton profileRadio, photoRadio, experienceRadio;
    private LinearLayout fansLayout, followLayout, honorLayout, requestLayout,
            contentContainer;
    private Intent profileIntent, historyIntent, experienceIntent;
    private View profileView, historyView, experienceView;

    /**
     * Crop output size, read by both crop intents. coverHeight is only assigned in the header
     * click branch, right before getIm, which this class calls from nowhere else.
     */
    private int screenWidth;
    private int coverHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.institution_mess);
        headerBg = (RelativeLayout) findViewById(R.id.h_bg);
        backButton = (Button) findViewById(R.id.fh);
        // 获取屏幕宽度
        screenWidth = Infor.with;
        int width = Infor.with;
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) headerBg.getLayoutParams();
        lay.width = width; // 固定布局的宽度
        // Integer division truncates: a width of 1080 gives 1080*4/7 = 617 pixels of height.
        lay.height = width * 4 / 7; // 算高度
        headerBg.setLayoutParams(lay);
        backButton.setOnClickListener(this);
        // Every listener except the back button is registered inside init, so without a connection
        // the page stays empty and only back responds.
        if (NetWork.IsHaveInternet(getApplicationContext()) == true) {
            init();
        } else {
            Toast.makeText(this, "请检查网络...", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        requestCount = (TextView) findViewById(R.id.rl_rq);
        honorCount = (TextView) findViewById(R.id.rl_hp);
        fansCount = (TextView) findViewById(R.id.rl_fs);
        followCount = (TextView) findViewById(R.id.rl_gz);
        editButton = (Button) findViewById(R.id.bj);
        nameText = (TextView) findViewById(R.id.name);
        signText = (TextView) findViewById(R.id.sign);
        imageView = (ImageView) findViewById(R.id.ima);
        profileIndicator = (ImageView) findViewById(R.id.iv1);
        photoIndicator = (ImageView) findViewById(R.id.iv2);
        experienceIndicator = (ImageView) findViewById(R.id.iv3);
        tabGroup = (RadioGroup) findViewById(R.id.rp);
        profileRadio = (RadioButton) findViewById(R.id.zl_bt);
        photoRadio = (RadioButton) findViewById(R.id.zp_bt);
        experienceRadio = (RadioButton) findViewById(R.id.jl_bt);
        contentContainer = (LinearLayout) findViewById(R.id.zl_vp);
        fansLayout = (LinearLayout) findViewById(R.id.fs);
        followLayout = (LinearLayout) findViewById(R.id.gz);
        honorLayout = (LinearLayout) findViewById(R.id.hp);
        requestLayout = (LinearLayout) findViewById(R.id.rq);

        avatarView = (CircleImageView) findViewById(R.id.v1);
        iconView = (ImageView) findViewById(R.id.v2);
        // The holder passes the header, name, sign and both image views to GetFile, which receives
        // them together with honorLayout and a URL built from MyIp.get_user and LoginTask.uid.
        MyUserView mv = new MyUserView();
        mv.setH_bg(headerBg);
        mv.setName(nameText);
        mv.setSign(signText);
        mv.setV1(avatarView);
        mv.setV2(iconView);
        GetFile gf = new GetFile(mv, this, "1", honorLayout);
        gf.execute(new String[] { MyIp.get_user + "&userId="
                + LoginTask.uid, });
        // The four counter TextViews go to MyNumTask with the URL MyIp.rq_num plus the uid
        // parameter.
        MyNumTask mn = new MyNumTask(requestCount, fansCount, followCount,
                honorCount);
        mn.execute(new String[] { MyIp.rq_num + "&" + "uid="
                + LoginTask.uid, });

        // Only changes the indicators, the edit button and actionMode. The shown content is
        // swapped separately in onClick, through the click listeners on the same radio buttons.
        tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.zl_bt:
                    profileIndicator.setVisibility(View.VISIBLE);
                    photoIndicator.setVisibility(View.GONE);
                    experienceIndicator.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    editButton.setText("编辑");
                    actionMode = 1;
                    break;
                case R.id.zp_bt:
                    profileIndicator.setVisibility(View.GONE);
                    photoIndicator.setVisibility(View.VISIBLE);
                    experienceIndicator.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    break;
                case R.id.jl_bt:
                    profileIndicator.setVisibility(View.GONE);
                    photoIndicator.setVisibility(View.GONE);
                    experienceIndicator.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    editButton.setText("发布");
                    actionMode = 2;
                    break;
                }
            }
        });
        // Each child activity is started once here and its decor view is kept. Switching tabs
        // reuses these views instead of restarting the activities, and each activity gets the
        // current uid as "id".
        profileIntent = new Intent(this, InstitutionInfor.class);
        profileIntent.putExtra("id", LoginTask.uid);
        historyIntent = new Intent(this, MyHistg.class);
        historyIntent.putExtra("id", LoginTask.uid);
        experienceIntent = new Intent(this, MyExperience.class);
        experienceIntent.putExtra("id", LoginTask.uid);
        profileView = getView(profileIntent);
        historyView = getView(historyIntent);
        experienceView = getView(experienceIntent);
        // The profile tab is shown first, which matches the initial actionMode of 1.
        contentContainer.addView(profileView);

        /** 准备好所有的点击监听器 **/
        avatarView.setOnClickListener(this);
        headerBg.setOnClickListener(this);
        profileRadio.setOnClickListener(this);
        photoRadio.setOnClickListener(this);
        experienceRadio.setOnClickListener(this);
        editButton.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        requestLayout.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Dispatches by view id for every view given this listener in onCreate and init. Ids without a
     * case are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.fh:
            /** 返回上一层的activity界面 **/
            finish();
            break;
        // The fans and follow entries both open FriendGroup with no extras.
        case R.id.fs:
            /** 粉丝 **/
            Intent it1 = new Intent(this, FriendGroup.class);
            startActivity(it1);
            break;
        // The crop size is recomputed on every header tap, just before the popup that leads to the
        // crop intents.
        case R.id.h_bg:
            /** 获取屏幕宽度 **/
            screenWidth = Infor.with;
            coverHeight = screenWidth * 4 / 7;
            getIm();
            break;
        case R.id.zl_bt:
            // A view can have only one parent, so the container is emptied before the kept view is
            // added. Re-adding an attached view would throw IllegalStateException.
            contentContainer.removeAllViews();
            contentContainer.addView(profileView);
            break;
        case R.id.zp_bt:
            contentContainer.removeAllViews();
            contentContainer.addView(historyView);
            break;
        case R.id.jl_bt:
            contentContainer.removeAllViews();
            contentContainer.addView(experienceView);
            break;
        case R.id.gz:
            /** 关注 进行操作 **/
            Intent it2 = new Intent(this, FriendGroup.class);
            startActivity(it2);
            break;
        case R.id.bj:
            /** 编辑机构信息 **/
            if (actionMode == 1) {
                Intent intent = new Intent(this, InMessEditor.class);
                startActivity(intent);
            }
            /** 发布经历活动 **/
            if (actionMode == 2) {
                Intent intent = new Intent(this, WriteExper.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * 通过Intent启动子Activity并获得其View对象
     */
    protected View getView(Intent intent) {
        // 得到activitygroup的引用
        LocalActivityManager manager = getLocalActivityManager();
        Window window = manager.startActivity(
                String.valueOf(intent), intent);
        // 从Activity中得到View
        View view = window.getDecorView();
        return view;
    }

    /**
     * Request codes tell apart the results of the camera and of the crop. Both crop paths report
     * back under RESULT_REQUEST_CODE.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Starts with a slash, so concatenating it after the "/qm_iamge" folder yields a full file
     * path.
     */
    private static final String IMAGE_FILE_NAME = "/in_tx.jpg";

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled, and only the two codes below act.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                if (PicTool.sdCard()) {
                    // The camera wrote its photo to tempFile, and that same file is now both the
                    // input and the output of the crop.
                    cameraZoom(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
                }
                break;
            case RESULT_REQUEST_CODE:
                if (data != null) {
                    try {
                        // The crop was written to tempFile (return-data is false), so the image is
                        // read from the file, not from the result intent.
                        getImageToView(data, Uri.fromFile(tempFile));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Shows ArtistsMapActivity.first_ch in a list dialog; a tap on any item only closes it.
     */
    public void buildDia() {
        AlertDialog dia = new AlertDialog.Builder(this).create();
        dia.setTitle("请稍后...");
        ListView lv = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.w_view, ArtistsMapActivity.first_ch);
        lv.setAdapter(adapter);
        dia.setView(lv);
        dia.show();
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                dia.dismiss();
            }
        });
    }

    /**
     * tempFile is set by the popup before the camera or picker starts, and onActivityResult reads
     * it back afterwards.
     */
    private Bitmap bitmap = null;
    private File tempFile = null;

    /**
     * 裁剪图片方法实现
     */
    protected void startPhotoZoom(Uri uri) {
        // A pick intent carrying crop extras: the chosen image is cropped at 7:4 to screenWidth by
        // coverHeight and saved as JPEG to the given uri.
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 7);
        intent.putExtra("aspectY", 4);
        // outputX outputY 是裁剪图片的宽高
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", coverHeight);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    protected void cameraZoom(Uri uri) {
        // Crops an existing file in place: setDataAndType supplies the input, and "output" points
        // at the same uri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 7);
        intent.putExtra("aspectY", 4);
        // outputX outputY 是裁剪图片的宽高
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", coverHeight);
        intent.putExtra("scale", true);
        intent.putExtra("output", uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * The decoded bitmap is trimmed from its top-left corner to width by width*4/7. For example,
     * 720 wide keeps 411 rows. createBitmap needs the decoded height to be at least that value,
     * which a 7:4 crop provides.
     */
    private void getImageToView(Intent data, Uri uri)
            throws FileNotFoundException {
        Bundle extras = data.getExtras();
        bitmap = PicTool.decode(this, uri);
        /** 裁剪图片 **/
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getWidth() * 4 / 7);
        /** 将Bitmap类型转换为Drawable类型 **/
        headerBg.setBackgroundDrawable(new ImageChang()
                .BitmapConvertToDrawale(bitmap));
        // PostFm sends the image to MyIp.czp first, in the background.
        PostFm fm = new PostFm(this, bitmap);
        // The upload URL is MyIp.ad_fm with the uid appended, and it carries the same bitmap that
        // was just put in the header.
        fm.execute(new String[] { MyIp.ad_fm + "&uid=" + LoginTask.uid });
    }

    private SelectPicPopupWindow menuWindow;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private Dialog dialog;

    /**
     * The popup is anchored at the bottom centre of the root view R.id.inst_mess, and its button
     * taps go to itemsOnClick.
     */
    public void getIm() {
        menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
        menuWindow.showAtLocation((View) findViewById(R.id.inst_mess),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            // The popup is dismissed before either branch runs, so it is closed even for unknown
            // ids.
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.btn_take_photo:
                /**
                 * 存放的是手机上的路径
                 */
                tempFile = new File(
                        (Environment.getExternalStorageDirectory().getPath())
                                + "/qm_iamge" + IMAGE_FILE_NAME);
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可用，存储照片文件
                if (PicTool.sdCard()) {
                    // The File(parent, child) form produces the same path as tempFile, so the
                    // camera writes where cameraZoom later reads. Without an SD card no output is
                    // set, but the camera still starts.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File((Environment
                                    .getExternalStorageDirectory().getPath())
                                    + "/qm_iamge", IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                break;
            case R.id.btn_pick_photo:
                tempFile = new File(
                        (Environment.getExternalStorageDirectory().getPath())
                                + "/qm_iamge" + IMAGE_FILE_NAME);
                // The picker's crop output becomes tempFile, which is then read in the
                // RESULT_REQUEST_CODE branch.
                startPhotoZoom(Uri.fromFile(tempFile));
                break;
            default:
                break;
            }
        }
    };
}
