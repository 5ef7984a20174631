/*
 * Runs a one-to-one chat screen whose messages are strings tagged with a type prefix: "[0]"
 * URL-encoded text, "[1]" a URL-encoded Base64 image, "[2]" a Base64 voice clip and "[4]" a
 * location or map. onCreate wires the input bar buttons and starts getInfor, which fetches the
 * partner's profile. Only getInfor's onPostExecute calls init, which builds the list adapter and
 * the remaining listeners, so code that touches adapter must allow it to be null until then.
 * Outgoing content goes through the inherited sendMessage, and refreshMessage hands new message
 * lists to MessageListAdapter, which splits each prefix to choose how a row is drawn. Sending a
 * picture chains three activity results: camera or gallery, then crop, then encoding.
 */
package com.ui.quanmeiapp.chat;

import ImageManager.ImageChang;
import ImageManager.PicTool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.TextWatcherAdapter;
import com.mibelia.GetTask;
import com.mibelia.LoginTask;
import com.mibelia.UrlCacheMap;
import com.entity.User;
import com.gauss.recorder.RecordButton;
import com.gauss.recorder.SpeexPlayer;
import com.simen.emojicon.view.Emojicon;
import com.simen.emojicon.view.EmojiconGridFragment;
import com.simen.emojicon.view.EmojiconsFragment;
import com.cyretra.infor.MyIp;
import com.tools.StringUtil;
import com.tools.TextUtil;
import com.ui.quanmeiapp.MessMain;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TouchImage;
import com.ui.quanmeiapp.asmack.ContacterManager;
import com.ui.quanmeiapp.asmack.IMMessage;
import com.ui.quanmeiapp.asmack.NoticeManager;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.view.CircleImageView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the input bar buttons and as the emoji fragment's listener,
 * so emoji taps and backspace edit messageInput directly.
 */
public class ChatActivity extends AChatActivity
		implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	/**
	 * Null until init runs after the profile request ends; refreshMessage checks for this.
	 */
	private MessageListAdapter adapter = null;


	private EditText messageInput = null;
	private Button sendButton;
	/**
	 * Last non-empty input text, kept by the text watcher; the send paths encode this value after
	 * checking that the input itself is non-empty.
	 */
	private CharSequence message;
	/**
	 * Both avatars are loaded in getInfor.onPostExecute; rows drawn before that, or after a failed
	 * lookup, get null drawables.
	 */
	private Drawable peerAvatar;
	private Drawable myAvatar;
	private ProgressBar progressBar;
	private int[] imageIds = new int[107];
	private RecordButton startButton = null;
	private String  mFileName;
    private CheckBox moreButton;
	private ImageButton voiceButton,expression;
	private GridView moreGrid;
	private RelativeLayout voiceLayout, textInputLayout,chat_bg;
	private ImageButton keyboardButton,emojiButton,files;
	private TextView tvChatTitle;
	private String to_name;
	/**
	 * Filled from the profile response; name overrides the roster name in the title and is passed
	 * on to TalkInfor together with url and type.
	 */
	private String name,url,type;
	private Button titleBack;
	private User user;
	/**
	 * Partner id from the profile; null until a successful lookup, which keeps the title click and
	 * the report action off.
	 */
	private String user_id;
	private LinearLayout emojiPanel;
	private int recordCount;
	/**
	 * Request codes route onActivityResult: gallery pick is 0, camera is 1, crop is 2.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Relative to the external storage root; the camera writes here and the camera result reads
	 * the same file back for cropping.
	 */
	private static final String IMAGE_FILE_NAME = "/tx.jpg";
	public static int bgNum = 11;
	private  View listHead;
	private Button listHeadButton;
	private ListView listView;
	private String uri1;
	private Bitmap map;
	private Bitmap bitmap;
	private Dialog builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatview);
		titleBack=(Button) findViewById(R.id.fh);
		keyboardButton=(ImageButton) findViewById(R.id.dh);
		sendButton=(Button) findViewById(R.id.fs);
		voiceButton=(ImageButton) findViewById(R.id.jp);
		moreButton=(CheckBox) findViewById(R.id.zj);
		moreGrid=(GridView) findViewById(R.id.lt_gv);
		voiceLayout=(RelativeLayout) findViewById(R.id.az);
		textInputLayout=(RelativeLayout) findViewById(R.id.sr);
		emojiButton=(ImageButton) findViewById(R.id.rl);
		messageInput=(EditText) findViewById(R.id.chat_content);
		emojiPanel=(LinearLayout) findViewById(R.id.el);
		tvChatTitle=(TextView) findViewById(R.id.to_chat_name);
		startButton=(RecordButton) findViewById(R.id.record_button);
		moreButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		titleBack.setOnClickListener(this);

		// 请求对方用户信息
		getInfor ph = new getInfor();
		// The phone part of the partner's JID is taken from the inherited to; whether this request
		// succeeds or fails, init runs only from its onPostExecute.
		ph.execute(MyIp.ph_user + "&phone=" + StringUtil.getUserNameByJid(to));

	}

	private void init() {

		// Every recording uses this one path, which onFinishedRecord reads back.
		mFileName = Environment.getExternalStorageDirectory().getPath()+"/qm_iamge/record.spx";
		startButton.setSavePath(mFileName);
		startButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				Log.i("RECORD!!!", "finished!!!!!!!!!! save to "+audioPath);
				try {
					// The clip is read from mFileName rather than the callback's audioPath and
					// Base64-encoded after "[2]"; unlike text it is not URL-encoded, which is why
					// voice rows use the raw payload.
					String message="[2]"+new TextUtil().encodeBase64File(mFileName);
					sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("发送失败！");
				}
			}
		});
		// Roster lookup for the title: with no roster entry the user part of the JID is shown,
		// otherwise the roster name, or the full JID when the entry has no name.
		user = ContacterManager.getByUserJid(to, XmppConnectionManager.getInstance().getConnection());
		if (user == null) {
			to_name = StringUtil.getUserNameByJid(to);
		} else {
			to_name = (user.getName() == null ? user.getJID() : user.getName());
		}
		// The profile nickname wins when getInfor succeeded; otherwise name is null and the
		// roster-based to_name is shown.
		tvChatTitle.setText(name != null ? name : to_name);
		// The title opens the partner's page once the profile lookup has given its values.
		if (user_id != null) {
			tvChatTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ChatActivity.this, TalkInfor.class);
					intent.putExtra("user_id", user_id);
					intent.putExtra("type", type);
					intent.putExtra("to", to);
					intent.putExtra("name", name);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
		}
		//设置显示对方姓名
		progressBar = (ProgressBar) findViewById(R.id.chat_pb);
		listView = (ListView) findViewById(R.id.chat_list);
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		// getMessages supplies the initial list; the adapter keeps it until refreshList replaces
		// it.
		adapter = new MessageListAdapter(this, getMessages(), listView);
		listView.setAdapter(adapter);
		// Touching the list hides the more grid and the keyboard; returning false lets the list
		// still scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moreGrid.setVisibility(View.GONE);
				messageInput.clearFocus(); 
				InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
				return false;
			}
		});
		// Touching the input closes the more grid and emoji panel so they do not stay open under
		// the keyboard; returning false lets the EditText still take focus.
		messageInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moreGrid.setVisibility(View.GONE);
				emojiPanel.setVisibility(View.GONE);
				return false;
			}
		});
		messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's send action sends; the check is on the input length, since
				// message still holds old text after the input is cleared.
				if(actionId==EditorInfo.IME_ACTION_SEND){
					if(messageInput.length()>0){
			   	 		try {
							// Example: "hi there" encodes to "[0]hi+there", and getView strips the
							// first three characters and decodes it back. On failure the text is
							// put back into the input.
							sendMessage("[0]"+URLEncoder.encode(message.toString(), "utf-8").trim());
							messageInput.setText("");
						} catch (Exception e) {
							Log.e("messsss",message+"");
							e.printStackTrace();
							showToast("发送失败！");
							messageInput.setText(message+"");
						}
			   	 	}else{
			    	 	Toast.makeText(ChatActivity.this, "消息不能为空", Toast.LENGTH_SHORT).show();
			    	 }
				}
				// Returning false leaves the keyboard's default handling of the action in place.
				return false;
			}
		});
		messageInput.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				// The send button is shown only while the input has text, and the more button only
				// while it is empty. message keeps the last non-empty text; the sends check the input.
				if(!TextUtils.isEmpty(s))
		        		{
		        		message=s;
		        		moreButton.setVisibility(View.GONE);
		        		sendButton.setVisibility(View.VISIBLE);
		        		}
		        		else
		        		{
		        		sendButton.setVisibility(View.GONE);
		        		moreButton.setVisibility(View.VISIBLE);
		        		}
			}
		});
		// Same send path as the keyboard action, but it also closes the emoji panel and shows a
		// different failure toast.
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(messageInput.length()>0){
					emojiPanel.setVisibility(View.GONE);
			   	 		try {
							sendMessage("[0]"+ URLEncoder.encode(message.toString(),"utf-8").trim());
							messageInput.setText("");
						} catch (Exception e) {
							Log.e("messsss",message+"");
							e.printStackTrace();
							showToast("发送失败,已断开连接！");
							messageInput.setText(message+"");
						}
			   	 	}else{
			    	 	Toast.makeText(ChatActivity.this, "消息不能为空", Toast.LENGTH_SHORT).show();
			    	 }
			}
		});
	}

	@Override
	protected void receiveNewMessage(IMMessage message) {

	}

	@Override
	protected void refreshMessage(List<IMMessage> messages) {
		if (adapter != null) adapter.refreshList(messages);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy: sets the notice status for this partner to 0 and posts
		// message 5 to MessMain.hd.
		NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
		MessMain.hd.sendEmptyMessage(5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fh:
				finish();
				break;
			// Hides the keyboard and the more grid first so only the emoji panel is open.
			case R.id.rl:{
				InputMethodManager inp=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inp.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
				moreGrid.setVisibility(View.GONE);
				emojiPanel.setVisibility(View.VISIBLE);
			} break;
			// Shows the text input and the keyboard button, hides the voice layout and closes the
			// more grid.
			case R.id.jp:
				keyboardButton.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);
				textInputLayout.setVisibility(View.VISIBLE);
				moreGrid.setVisibility(View.GONE);
				break;
			// Switches to the voice layout and also clears focus and hides the keyboard, so the
			// keyboard does not stay over the record button.
			case R.id.dh:
				InputMethodManager imm;
				keyboardButton.setVisibility(View.GONE);
				voiceLayout.setVisibility(View.VISIBLE);
				textInputLayout.setVisibility(View.GONE);
				moreGrid.setVisibility(View.GONE);
				messageInput.clearFocus();
				imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageInput.getWindowToken(),0);
				break;
			// The checkbox's state after the click decides: when checked, the grid's adapter and
			// item listener are rebuilt on each open; when unchecked, the grid is hidden.
			case R.id.zj:
				InputMethodManager in=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
				emojiPanel.setVisibility(View.GONE);
				if (moreButton.isChecked()) {
					moreGrid.setVisibility(View.VISIBLE);
					// Parallel arrays: the grid position equals the array index, and the switch in
					// onItemClick relies on that order.
					int[] im = new int[]{R.drawable.lt_pz,R.drawable.lt_xz,R.drawable.lt_wz,R.drawable.lt_jb};
					String[] imText = new String[]{"拍照","相册","地图","举报"};
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < im.length; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("im", im[i]);
						map.put("imte", imText[i]);
						list.add(map);
					}
					SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.im_ltview, new String[]{"im","imte"}, new int[]{R.id.im,R.id.im_te});
					moreGrid.setSelector(new ColorDrawable(0));
					moreGrid.setAdapter(adapter);
					moreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
								switch (position) {
								case 0: {
									// With an SD card the camera is told to write its picture to
									// IMAGE_FILE_NAME, which the camera result reads; without one
									// the camera still opens, but the result only shows a toast.
									Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									if(PicTool.sdCard()){
										intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
									}
									startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
								} break;
									case 1:{
										// The picked image's URI comes back in the result intent's
										// data and is passed on to cropping.
										Intent intentFromGallery = new Intent();
										intentFromGallery.setType("image/*"); 
										intentFromGallery.setAction(Intent.ACTION_PICK);
										startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
									} break;
									case 2:
										new AlertDialog.Builder(ChatActivity.this).setTitle("是否发送你当前位置！")
												.setNeutralButton("确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,int which) {
																uri1 = "http://maps.google.com/maps/api/staticmap?" +
																		"zoom=14&size=256x128&markers="+
																		CityApplication.mLatitude +","+CityApplication.mLongitude+"&"+
																		"maptype=roadmap&language=zh-CN&" +
																		"sensor=false";
																try{
																	Log.d("cityname",CityApplication.gpsName);

																	String message= "[4]"+URLEncoder.encode(CityApplication.gpsName,"utf-8")+"@"+CityApplication.mLatitude+"@"+CityApplication.mLongitude;

																	sendMessage(message);
																}catch(Exception e){
																	e.printStackTrace();
																	showToast("发送失败！");

																}

															}
														}).setNegativeButton("取消", null).create().show();

										break;
                                    case 3:
                                        new AlertDialog.Builder(ChatActivity.this).setTitle("是否举报对方！")
                                                .setNeutralButton("确定",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,int which) {
                                                                // user_id is set only when getInfor succeeded.
                                                                // Before that it is null and no request is sent.
                                                                if (user_id == null) {
                                                                    showToast("举报失败！");
                                                                    return;
                                                                }
                                                                GetTask lh=new GetTask(ChatActivity.this);
                                                                // Sends the report with the user's own uid and the
                                                                // partner's id through GetTask.
                                                                lh.execute(MyIp.lh+"&uid="+LoginTask.uid+"&rid="+user_id);

                                                            }
                                                        }).setNegativeButton("取消", null).create().show();

                                        break;
                                }
						}
					});
				}else{
					moreGrid.setVisibility(View.GONE);
				}
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, but super still receives every result.
		if(resultCode != RESULT_CANCELED)
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:{
					startPhotoZoom(data.getData());
				} break;
				case CAMERA_REQUEST_CODE:{
					// Repeats the card check made at launch, since the file exists only if
					// EXTRA_OUTPUT was set.
					if(PicTool.sdCard()){
						File tempFile = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
						startPhotoZoom(Uri.fromFile(tempFile));
					}else{
						Toast.makeText(ChatActivity.this, "sd卡不存在", Toast.LENGTH_LONG).show();
					}
				} break;
				case RESULT_REQUEST_CODE:{
					// Because the crop request asked for return-data, the cropped bitmap arrives
					// in the extras rather than as a file.
					if (data != null) {
						try {
							getImageToView(data);
						} catch (Exception e) {
							e.printStackTrace();
							showToast("发送失败！");
						}
					}else{
						Toast.makeText(ChatActivity.this, "无法获取相册", Toast.LENGTH_LONG).show();
					}
				} break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 320 by 320 image returned inline under the
		// "data" extra, which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * @param data 缩细剪切过图片数据
	 *
	 * @throws Exception
	 */
	private void getImageToView(Intent data) throws Exception {
		// Throws if the "data" extra is missing; the caller catches this and shows a failure
		// toast.
		Bundle bundle = data.getExtras();
		Bitmap bitMap=(Bitmap)bundle.getParcelable("data");
		int w1=bitMap.getWidth();
		int h1=bitMap.getHeight();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Frame bounds are a quarter of the display height and half its width, so a 1080 by 1920
		// display gives 540 wide and 480 high; these go to PicTool.getDraw with the bitmap's own
		// size.
		int frameHeith = display.getHeight()/4;
		int frameWith = display.getWidth()/2;

		Drawable bitDraw=new PicTool().getDraw(bitMap,w1,h1,frameWith,frameHeith,windowManager);

		// Converts the drawable back to a bitmap and then to Base64 text; URL-encoding it keeps
		// characters such as '+' and '/' intact through the URLDecoder in getView.
		String mess=new ImageChang().toBase(new ImageChang().drawableToBitmap(bitDraw));

		String message="[1]"+URLEncoder.encode(mess, "utf-8").trim();
		sendMessage(message);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Edits go through messageInput, so the text watcher updates the send and more buttons as
		// for typed text.
		EmojiconsFragment.backspace(messageInput);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(messageInput, emojicon);
	}


	/**
	 * Builds one row per message by parsing its type prefix; rows are inflated fresh on each call
	 * and convertView is not reused.
	 */
	private class MessageListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<IMMessage> items;
		private ListView adapterList;
		/**
		 * Set when a voice row is tapped; path is the shared file that each tapped clip is decoded
		 * into before playing.
		 */
		private SpeexPlayer splayer=null;
		private String path;
		public MessageListAdapter(Context context, List<IMMessage> items,
				ListView adapterList) {

			this.context = context;
			this.items = items;
			this.adapterList = adapterList;
		}

		/**
		 * Replaces the list, redraws and scrolls to the last message; items must be non-null here,
		 * unlike in getCount.
		 */
		public void refreshList(List<IMMessage> items) {
			this.items = items;
			this.notifyDataSetChanged();
			adapterList.setSelection(items.size() - 1);
		}

		@Override
		public int getCount() {
			
			// A null list shows as empty.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Message type 0 uses the left layout with the partner's avatar, and any other type
			// uses the right layout with the user's own avatar.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			IMMessage message = items.get(position);
			View view = null;
			if (message.getMsgType() == 0) {
				view = inflater.inflate(R.layout.chat_listview_item_left, null);
			} else {
				view = inflater
						.inflate(R.layout.chat_listview_item_right, null);
			}
			RelativeLayout ll=(RelativeLayout) view.findViewById(R.id.rl_chat_right);
			LinearLayout llr=(LinearLayout) view.findViewById(R.id.llr);
			ImageView tx_wz=(ImageView) view.findViewById(R.id.tx_wz);
			ImageView sj=(ImageView) view.findViewById(R.id.sj);

			CircleImageView avatar = (CircleImageView) view
					.findViewById(R.id.from_head);
			TextView dateView = (TextView) view
					.findViewById(R.id.formclient_row_date);
			TextView msgView = (TextView) view
					.findViewById(R.id.formclient_row_msg);
			TextView wz = (TextView) view.findViewById(R.id.wz);

			if (message.getMsgType() == 0) {
				avatar.setImageDrawable(peerAvatar);
			} else {
				avatar.setImageDrawable(myAvatar);
			}

			try {
				
				// Chars 0 to 9 of the time go to StringUtil.isNow; if it returns true, chars 10 to
				// 15 are shown, otherwise chars 5 to 15. A shorter string throws, and the catch
				// below handles it.
				if(StringUtil.isNow(message.getTime().substring(0,10))){
					dateView.setText(message.getTime().substring(10, 16));
				}else{
					dateView.setText(message.getTime().substring(5,16));
				}
				String str=message.getContent();
				final String content;
				// Content looks like "[d]payload": for example "[1]abc" gives type "1" and
				// stresult "abc". A non-digit type throws and is caught, and an unlisted digit
				// falls to default with the row left as inflated.
				String type=str.substring(1,2);
				String stresult=str.substring(3);
				content=URLDecoder.decode(stresult,"utf-8").trim();
				Log.d("typeeeeee",type);
				switch (Integer.parseInt(type)) {
					case 0:
						wz.setVisibility(View.GONE);
						tx_wz.setVisibility(View.GONE);
						msgView.setVisibility(View.VISIBLE);
						// Text rows clear any compound drawables and show the decoded text.
						msgView.setCompoundDrawables(null, null, null, null);
						CharSequence s=content;
						msgView.setText(s);
						break;
					case 1:
						llr.setVisibility(View.GONE);
						sj.setVisibility(View.GONE);
						tx_wz.setVisibility(View.VISIBLE);
						// Image rows stack two layers: the decoded picture underneath and a bubble
						// frame chosen by the row's side on top.
						Drawable d[]=new Drawable[2];
						d[0]=new BitmapDrawable(new ImageChang().toBitmap(content));
						if (message.getMsgType() == 0) {
							d[1]=getResources().getDrawable(R.drawable.lt_lmb);
						} else {
							d[1]=getResources().getDrawable(R.drawable.lt_mmb);
						}
						LayerDrawable layerDrawable=new LayerDrawable(d);
						tx_wz.setImageDrawable(layerDrawable);
						// The tap passes the URL-decoded but still Base64 content to TouchImage.
						tx_wz.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent =new Intent(ChatActivity.this, TouchImage.class);
								intent.putExtra("content",content);
								startActivity(intent);
							}
						});
						break;
					case 2:
						// 判断是那个人的声音文件
						Log.d("shengying", stresult);
						// A tapped row decodes its own raw payload into the shared receive file, so
						// the clip played is that row's (own rows too: mFileName holds only the last).
						final String voice = stresult;
						ll.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								path=Environment.getExternalStorageDirectory().getPath()+"/qm_iamge/receive.spx";
								try {
									new TextUtil().decoderBase64File(voice, path);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
								System.out.println("filename====" + path);
								splayer = new SpeexPlayer(path);
								splayer.startPlay();
							}
						});
						msgView.setVisibility(View.VISIBLE);
						tx_wz.setVisibility(View.GONE);
						break;
					// Location rows need at least three parts from the content (name, latitude,
					// longitude); fewer parts throw, and the Throwable catch handles it. A tap
					// opens a maps URL built from the two coordinates.
					case 4:
						wz.setVisibility(View.VISIBLE);
						msgView.setVisibility(View.GONE);
						tx_wz.setVisibility(View.GONE);
						String[] ims= StringUtil.convertStrtToArray(content);
						wz.setText(ims[0]);
						final String map_uri="http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+URLEncoder.encode(ims[1],"utf-8")+","+URLEncoder.encode(ims[2],"utf-8");
						ll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							Uri uri = Uri.parse(map_uri);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
							}
						});
						break;

					default:
						break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Fetches the partner's profile in the background; its onPostExecute stores the profile
	 * values, loads the avatars and then calls init.
	 */
	class getInfor extends AsyncTask<String, Integer, HashMap<String, String>> {
		private Dialog pd;

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			HashMap<String, String> gmap = new HashMap<String, String>();
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Only status 200 is parsed; any other status returns an empty map.
				int str = httpResponse.getStatusLine().getStatusCode();
				if (str == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					String result = URLDecoder.decode(strResult, "utf-8").trim();
					// When the body starts with a byte order mark, only the part from the first
					// '{' to the last '}' is kept.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(result.indexOf("{"),result.lastIndexOf("}") + 1);
					}
					// 转换为Json以后拿到用户信息
					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					Log.d("usercontent", content);
					JSONObject object1 = new JSONObject(content);
					String qmh = object1.getString("id");
					String name = object1.getString("nickname");
					String sex = object1.getString("sex");
					String sign = object1.getString("sign");
					String birthday = object1.getString("birthday");
					String image = object1.getString("middle_avatar");
					String renzheng = object1.getString("renzheng");
					String phone = object1.getString("phone");
					String user_type = object1.getString("user_type");
					// Every getString runs before the first put, so the map ends with all nine
					// keys or none; a missing field gives an empty map.
					gmap.put("id", qmh);
					gmap.put("name", name);
					gmap.put("sex", sex);
					gmap.put("sign", sign);
					gmap.put("birthday", birthday);
					gmap.put("image", image);
					gmap.put("renzheng", renzheng);
					gmap.put("phone", phone);
					gmap.put("user_type", user_type);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return gmap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// With an empty map all profile fields stay null; init still runs, the title shows the
			// roster name, and the title click and report stay off.
			if(result.size()!=0) {
				// Full URLs are used as they are, and anything else is treated as a path on the
				// image host.
				if(result.get("image").toString().startsWith("http")){
					url = result.get("image").toString();
				}else {
					url = "http://www.image-host.example/" + result.get("image").toString();
				}
				// Own avatar comes from LoginTask.url and the partner's from url, both through
				// UrlCacheMap; they are set before init so rows drawn in the refresh below use
				// them.
				myAvatar = new ImageChang().BitmapConvertToDrawale(new UrlCacheMap().CacheMap(LoginTask.url, ChatActivity.this));
				peerAvatar = new ImageChang().BitmapConvertToDrawale(new UrlCacheMap().CacheMap(url, ChatActivity.this));
				name = result.get("name").toString();
				type=result.get("user_type").toString();
				user_id=result.get("id").toString();
			}
			// init creates adapter, so the refresh has to come after it.
			init();
			adapter.refreshList(getMessages());
			pd.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Loading dialog on the inherited context, shown until onPostExecute dismisses it.
			View view = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
			pd = new Dialog(context, R.style.MyDialogStyle);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText("请稍后...");
			pd.setContentView(view);
			pd.show();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Downloads an image from the given URL and sends it as "[4]" followed by URL-encoded Base64,
	 * showing a dialog while it runs.
	 */
	class mapTask extends AsyncTask<String, android.R.integer, Bitmap> {
		Bitmap mMapImage = null;
		Dialog dl = null;

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// On failure mMapImage stays null and null is returned.
				mMapImage = BitmapFactory.decodeStream(connection.getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mMapImage;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try{
				String mess=new ImageChang().toBase(result);
				String message="[4]"+URLEncoder.encode(mess,"utf-8").trim();
				sendMessage(message);
			}catch(Exception e){
				e.printStackTrace();
			}

			// Dismissed after the send attempt whether or not it threw.
			dl.dismiss();
		}

		@Override
		protected void onPreExecute() {
			View view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.loading_view, null);
			dl = new Dialog(ChatActivity.this, R.style.MyDialogStyle);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText("提交中...");
			dl.setContentView(view);
			dl.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(android.R.integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
