/*
 * Shows a chat screen with an assistant, seeded with one incoming message taken from the launching
 * intent, and lets the user add text, emoji, voice, cropped photo and location messages to it.
 * Every message is a string of the form "[digit]payload" kept in one shared list of row maps;
 * sendMessage appends the user's rows, and MessageAdapter parses the digit to choose how each row
 * is drawn. Photos flow from the attachment grid through the camera or gallery, then the crop
 * activity, then onActivityResult, and end in getImageToView. Two AsyncTask inner classes fetch a
 * JSON user profile and download a map image, each behind a modal loading dialog.
 */
package com.ui.quanmeiapp.chat;

import ImageManager.ImageChang;
import ImageManager.PicTool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.TextWatcherAdapter;
import com.mibelia.GetTask;
import com.mibelia.LoginTask;
import com.mibelia.PostSetinfo;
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
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 类描述：点击用户进入的聊天界面
 */
public class ZsChat extends ActivitySupport implements View.OnClickListener,EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener  
{
	/**
	 * Appended to the external storage root for the camera's output file; onActivityResult
	 * rebuilds the same path to read the photo back, so both uses must stay in step.
	 */
	private static final String IMAGE_FILE_NAME = "/tx.jpg";
	/**
	 * The three request codes let onActivityResult tell results apart; the gallery and camera
	 * results both lead on to the crop request.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * Created in init, so init must run before sendMessage, which calls notifyDataSetChanged on
	 * it.
	 */
	private MessageAdapter adapter = null;
	/**
	 * The same list object is handed to MessageAdapter, so adding a map here and notifying the
	 * adapter shows a new row; each map holds "con", "type" ("0" for incoming on the left, "1" for
	 * sent on the right) and "time".
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private EditText messageInput = null;
	private Drawable localAvatarDrawable, remoteAvatarDrawable;
	private RecordButton startButton = null;
	private String mFileName;
	private String to_name;
	/**
	 * Holds the last non-empty text seen by the text watcher and is not cleared when the input
	 * empties, so the send handlers read it only after checking that the input has text.
	 */
	private CharSequence message;
	private LinearLayout emojiPanel;
    private GridView lt_gv;
	private CheckBox moreCheckBox;
	private RelativeLayout textInputLayout, voiceLayout;
	private TextView tvChatTitle;
	private ListView listView;
	private Button titleBack;
	private ImageButton keyboardButton;
	private ImageButton voiceButton;
	private Button sendButton;
	private ImageButton emojiToggleButton;
	private User user;
	private String url;
	private String name;
	private String type;
	private String user_id;
	private String uri1;
	private Bitmap bitmap;
	private Bitmap map;
	
	public static int bgNum = 11;
	/**
	 * Text of the seeded incoming message, read from the intent in onCreate before init uses it.
	 */
	private String con;

	/**
	 * 方法中文名：聊天界面 方法英文名：onCreate 参数： @param savedInstanceState 返回类型：void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatview);
        titleBack = (Button) findViewById(R.id.fh);
		keyboardButton = (ImageButton) findViewById(R.id.dh);
		sendButton = (Button) findViewById(R.id.fs);
		voiceButton = (ImageButton) findViewById(R.id.jp);
		moreCheckBox = (CheckBox) findViewById(R.id.zj);
		lt_gv = (GridView) findViewById(R.id.lt_gv);
		textInputLayout = (RelativeLayout) findViewById(R.id.az);
		voiceLayout = (RelativeLayout) findViewById(R.id.sr);
		emojiToggleButton = (ImageButton) findViewById(R.id.rl);
		messageInput = (EditText) findViewById(R.id.chat_content);
		emojiPanel = (LinearLayout) findViewById(R.id.el);
		// Fixed path that every recording overwrites; the voice listener reads the finished clip
		// back from it.
		mFileName = Environment.getExternalStorageDirectory().getPath()
		+ "/qm_iamge/" + "record.spx";
        tvChatTitle = (TextView) findViewById(R.id.to_chat_name);

				startButton = (RecordButton) findViewById(R.id.record_button);
				startButton.setSavePath(mFileName);
				startButton
						.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener()
						{
		
							@Override
							public void onFinishedRecord(String audioPath)
							{
								Log.i("RECORD!!!", "finished!!!!!!!!!! save to "+ audioPath);
								try
								{
									// The whole recording file is Base64-encoded and prefixed
									// "[2]"; the file is read from mFileName, not from audioPath.
									String message = "[2]" + new TextUtil().encodeBase64File(mFileName);
									sendMessage(message);
								} catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						});
				// The local user's avatar, used by the adapter for every sent row.
				localAvatarDrawable = new ImageChang().BitmapConvertToDrawale(new UrlCacheMap().CacheMap(LoginTask.url,this));
				// Must be read before init, which builds the first list row from it.
				con = getIntent().getStringExtra("con");
		       	init();
		       	moreCheckBox.setOnClickListener(this);
		       	keyboardButton.setOnClickListener(this);
		       	voiceButton.setOnClickListener(this);
		       	emojiToggleButton.setOnClickListener(this);
		       	titleBack.setOnClickListener(this);
	}
	
	
/**
 * 
 * @Title: init
 * @Description: 初始化信息内容
 * @throws
 */
private void init()
	{
		tvChatTitle.setText("云美小助手");
		listView = (ListView) findViewById(R.id.chat_list);
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		// Seed row: incoming type "0" with a "[0]" prefix so the adapter treats it as text; the
		// adapter URL-decodes the content of every row, this one included.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("con", "[0]" + con);
		map.put("type", "0");
		map.put("time", getIntent().getStringExtra("time"));
		list.add(map);
		// Both the adapter and this activity hold the same list, so later sendMessage calls need
		// no other hand-off.
		adapter = new MessageAdapter(this, list, listView);
		listView.setAdapter(adapter);
		// Touching the message list closes the attachment grid and the keyboard; returning false
		// leaves the touch to the list so it still scrolls.
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				lt_gv.setVisibility(View.GONE);
				messageInput.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(messageInput.getWindowToken(),0); 
				return false;
			}
		});
		// Touching the input closes the grid and emoji panel so only the keyboard shows; returning
		// false lets the EditText still take focus.
		messageInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				lt_gv.setVisibility(View.GONE);
				emojiPanel.setVisibility(View.GONE);
				return false;
			}
		});
		
		// On the keyboard's send action the text is shown locally and also posted to MyIp.add_fk
		// with the user's uid via PostSetinfo; the posted content is the raw text, not the
		// URL-encoded form.
		messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int msgId,
					KeyEvent event)
			{
				if(msgId == EditorInfo.IME_ACTION_SEND)
				{
					if(messageInput.length() > 0)
					{
						try
						{
							// URL-encoding before prefixing lets the adapter decode it back, e.g.
							// "a b" is stored as "[0]a+b" and shown as "a b".
							sendMessage("[0]"
									+ URLEncoder.encode(message.toString(), "utf-8").trim());
							// Clearing the input fires the text watcher, which hides the send
							// button and shows the more checkbox again.
							messageInput.setText("");
							List<NameValuePair> paramas2 = new ArrayList<NameValuePair>();
							paramas2.add(new BasicNameValuePair("uid", LoginTask.uid
									+ ""));
							paramas2.add(new BasicNameValuePair("content",
									message.toString()));
							PostSetinfo info2 = new PostSetinfo(ZsChat.this, paramas2, 11);
							info2.execute(MyIp.add_fk);
						} catch(Exception e)
						{
							Log.e("messsss", String.valueOf(message));
							e.printStackTrace();
							// If encoding fails the typed text is put back so it is not lost.
							messageInput.setText(String.valueOf(message));
						}
					} else
					{
						Toast.makeText(ZsChat.this, "消息不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		
		messageInput.addTextChangedListener(new TextWatcherAdapter()
		{
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
				// Any non-empty text is stored and swaps the more checkbox for the send button,
				// while empty text swaps them back.
				if(s.length() != 0)
				{
					message = s;
					moreCheckBox.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				} else
				{
					sendButton.setVisibility(View.GONE);
					moreCheckBox.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Same local send as the keyboard action, but it also hides the keyboard and emoji panel
		// and makes no server post.
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(messageInput.length() > 0)
				{
					InputMethodManager in = (InputMethodManager) ZsChat.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
					emojiPanel.setVisibility(View.GONE);
					try
					{
						sendMessage("[0]"
								+ URLEncoder.encode(message.toString(), "utf-8").trim());
						messageInput.setText("");
					} catch(Exception e)
					{
						Log.e("messsss", String.valueOf(message));
						e.printStackTrace();
						messageInput.setText(String.valueOf(message));
					}
				} else
				{
					Toast.makeText(ZsChat.this, "消息不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	

		@Override
		protected void onResume()
		{
			super.onResume();
		}
	
	   /**
	 * 
	 * @Title: onClick 
	 * @Description:点击事件 	
	 * @param v    
	 * @return void   
	 * @throws
	 */
		@Override
		public void onClick(View v)
		{
			// Dispatches on the view id for the title bar, the emoji toggle, the voice and
			// keyboard switches and the more checkbox.
			switch(v.getId())
			{
				case R.id.fh://标题返回按钮
					finish();
					break;
				// Shows the emoji panel in place of the keyboard and grid; the panel stays open
				// until the input or send button hides it.
				case R.id.rl://表情图片的切换	
					InputMethodManager inp = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			        inp.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
			        lt_gv.setVisibility(View.GONE);
					emojiPanel.setVisibility(View.VISIBLE);
					break;
				// Swaps the text input row for the voice recording row.
				case R.id.jp://语音录制
					keyboardButton.setVisibility(View.VISIBLE);
					textInputLayout.setVisibility(View.GONE);
					voiceLayout.setVisibility(View.VISIBLE);
					lt_gv.setVisibility(View.GONE);
					break;
				// Returns to text input but clears focus, so the keyboard opens only when the user
				// taps the input.
				case R.id.dh://切换键盘
					keyboardButton.setVisibility(View.GONE);
					textInputLayout.setVisibility(View.VISIBLE);
					voiceLayout.setVisibility(View.GONE);
					lt_gv.setVisibility(View.GONE);
					messageInput.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(messageInput.getWindowToken(),0); 
					break;
				// Each time the box is checked the grid's adapter and item listener are built
				// again; unchecking only hides the grid.
				case R.id.zj://添加附加选项--图片、照片、地图、举报
					InputMethodManager in = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(messageInput.getWindowToken(),0);
			        emojiPanel.setVisibility(View.GONE);
					if(moreCheckBox.isChecked())
					{
						lt_gv.setVisibility(View.VISIBLE);
						// Parallel arrays paired by index; positions 0 to 3 are the cases handled
						// in onItemClick below.
						int[] im = 
							{ R.drawable.lt_pz, R.drawable.lt_xz, R.drawable.lt_wz,R.drawable.lt_jb };
						String[] imText =
							{ "拍照", "相册", "地图", "举报" };
						ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
						for(int i = 0; i < im.length; i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("im", im[i]);
							map.put("imte", imText[i]);
							list.add(map);
						}
						// Binds map key "im" to the icon view and "imte" to the label view of each
						// grid cell.
						SimpleAdapter adapter = new SimpleAdapter(this, list,
								R.layout.im_ltview, new String[]
								{ "im", "imte" },
								new int[]
								{ R.id.im, R.id.im_te });
						lt_gv.setSelector(new ColorDrawable(0));
						lt_gv.setAdapter(adapter);
						lt_gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3)
							{
								switch(arg2)
								{
									// EXTRA_OUTPUT is set only when an SD card is present; the
									// camera branch of onActivityResult reads that same file.
									case 0:
										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										if(PicTool.sdCard())
										{
											intentFromCapture.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(Environment
															.getExternalStorageDirectory(),
															IMAGE_FILE_NAME)));
										}
										startActivityForResult(
												intentFromCapture,
												CAMERA_REQUEST_CODE);
										break;
									// The gallery returns a content Uri in the result intent,
									// which is passed straight to the crop step.
									case 1:
										Intent intentFromGallery = new Intent();
										intentFromGallery.setType("image/*"); 
										intentFromGallery
												.setAction(Intent.ACTION_PICK);
										startActivityForResult(
												intentFromGallery,
												IMAGE_REQUEST_CODE);
										break;
									// After confirmation the message is "[4]" + encoded place name
									// + "," + latitude + "," + longitude, the three parts the
									// adapter's case 4 reads back.
									case 2:
										new AlertDialog.Builder(ZsChat.this)
												.setTitle("是否发送你当前位置！")
												.setNeutralButton(
														"确定",
														new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which)
															{
																uri1= "http://maps.google.com/maps/api/staticmap?zoom=14&size=256x128&markers="
																		+CityApplication.mLatitude+","+CityApplication.mLongitude
																		+"&maptype=roadmap&language=zh-CN&sensor=false";
																try
																{
																	String message = "[4]"+URLEncoder.encode(
																			CityApplication.gpsName, "utf-8")+","+CityApplication.mLatitude+","+CityApplication.mLongitude;
																	sendMessage(message);
																} catch(Exception e)
																{
																	e.printStackTrace();
																}
															}
														})
												.setNegativeButton("取消", null)
												.create().show();
										break;
									// Sends a GET to MyIp.lh with the own uid and user_id; user_id
									// is assigned only in getInfor.onPostExecute.
									case 3://举报
										new AlertDialog.Builder(ZsChat.this)
										.setTitle("是否举报对方！")
										.setNeutralButton(
												"确定",
												new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(
															DialogInterface dialog,
															int which)
													{
														GetTask lh = new GetTask(ZsChat.this);
														lh.execute(MyIp.lh + "&uid=" +LoginTask.uid +"&rid="+user_id);
													}
												})
										.setNegativeButton("取消", null)
										.create().show();
										break;
								}
							}
						});
					} else
					{
						lt_gv.setVisibility(View.GONE);
					}
					break;
			}
		}
	

	/*
	 * 
	 * @Title: onActivityResult
	 * 
	 * @Description: 接收相册、拍照返回的数据
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果返回码
	 * @param data
	 *            返回的数据 @throws
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// RESULT_CANCELED is 0, so a cancelled camera, gallery or crop result is skipped; the
		// superclass is still called either way.
		if(resultCode != 0)
		{
			switch(requestCode)
			{
				case IMAGE_REQUEST_CODE:
					startPhotoZoom(data.getData());
					break;
				// The camera result intent is not used; the photo is read from the fixed file
				// given as EXTRA_OUTPUT.
				case CAMERA_REQUEST_CODE:
					if(PicTool.sdCard())
					{
						File tempFile = new File(
								Environment.getExternalStorageDirectory()
										+ IMAGE_FILE_NAME);
						startPhotoZoom(Uri.fromFile(tempFile));
					} else
					{
						Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
					}
					break;
				// Because the crop intent asks for return-data, the cropped bitmap arrives in the
				// result's extras rather than in a file.
				case RESULT_REQUEST_CODE:
					if(data != null)
					{
						try
						{
							getImageToView(data);
						} catch(Exception e)
						{
							e.printStackTrace();
						}
					} else
					{
						Toast.makeText(this, "无法获取相册", Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 
	 * @Title: startPhotoZoom
	 * 
	 * @Description: 图像截取
	 * @param uri 图片URL
	 * @return void @throws
	 */
	protected void startPhotoZoom(Uri uri)
	{
		// Requests a square 1:1 crop scaled to 320 by 320 and returned inline as a bitmap under
		// the "data" extra, which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/*
	 * 
	 * @Title: getImageToView
	 * 
	 * @Description: 设置图片内容数据
	 * @param data
	 *            intent数据数据 @throws
	 */
	private void getImageToView(Intent data) throws Exception
	{
		// Reads the cropped bitmap, scales it with PicTool into a frame half the screen wide and a
		// quarter tall (a 1080 by 1920 display gives 540 by 480), Base64-encodes it, URL-encodes
		// that and sends it as a "[1]" message.
		Bundle extras = data.getExtras();
		Bitmap bitmap = extras.getParcelable("data");
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int frameHeith = display.getHeight() / 4;
		int frameWith = display.getWidth() / 2;
		Drawable drawable = new PicTool().getDraw(bitmap, width, height,
				frameWith, frameHeith, windowManager);
		String mess = new ImageChang().toBase(new ImageChang().drawableToBitmap(drawable));
		String message = "[1]"+URLEncoder.encode(mess, "utf-8").trim();
		sendMessage(message);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v)
	{
		// Both emoji callbacks hand the input field to the emoji fragment's helpers, which edit
		// its text in place.
		EmojiconsFragment.backspace(messageInput);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon)
	{
    EmojiconsFragment.input(messageInput, emojicon);
	}
	
	/**
	 * Every outgoing message ends here: it is added only to the local list as a sent row stamped
	 * with the current time, and the adapter is notified so the row shows at once; nothing is sent
	 * over the network here.
	 */
	private void sendMessage(String mess)
	{
		String time = StringUtil.getNow();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("con", mess);
		map.put("type", "1");
		map.put("time", time);
		list.add(map);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Renders each row map by parsing the "[digit]" prefix of its content; it reads mFileName and
	 * localAvatarDrawable from the enclosing activity.
	 */
	private class MessageAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;
		private List<HashMap<String, Object>> items;
		private ListView adapterList;

		/**
		 * Notifies and then scrolls to the last item, so the newest row is visible when the list
		 * is first shown.
		 */
		public MessageAdapter(Context context, List<HashMap<String, Object>> items,
				ListView adapterList)
		{
			this.context = context;
			this.items = items;
			this.adapterList = adapterList;
			notifyDataSetChanged();
			adapterList.setSelection(items.size() - 1);
		}

		@Override
		public int getCount()
		{
			// A null item list counts as empty instead of throwing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * One player shared by all rows; each voice click replaces it with a new player for the
		 * clip just decoded.
		 */
		private SpeexPlayer splayer = null;

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new row view is inflated on every call, with the left or right layout chosen by
			// the row's type.
			final HashMap<String, Object> message = items.get(position);

			View view;
			if(message.get("type").equals("0"))
				view = LayoutInflater.from(context).inflate(
						R.layout.chat_listview_item_left, null);
			else
				view = LayoutInflater.from(context).inflate(
						R.layout.chat_listview_item_right, null);
			
			final RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.rl_chat_right);
			final LinearLayout llr = (LinearLayout) view.findViewById(R.id.llr);
			final ImageView tx_wz = (ImageView) view.findViewById(R.id.tx_wz);
			ImageView sj = (ImageView) view.findViewById(R.id.sj);
			CircleImageView avatar = (CircleImageView) view.findViewById(R.id.from_head);
			TextView dateView = (TextView) view
					.findViewById(R.id.formclient_row_date);
			TextView msgView = (TextView) view
					.findViewById(R.id.formclient_row_msg);
			TextView wz = (TextView) view
					.findViewById(R.id.wz);
			if (message.get("type").equals("0"))
			{
				avatar.setImageResource(R.drawable.quanmei);
			} else
			{
				avatar.setImageDrawable(localAvatarDrawable);
			}
				dateView.setText(message.get("time").toString());	
			
			// The digit is the single character at index 1 and the payload starts at index 3, e.g.
			// "[0]hi%21" gives type "0", raw payload "hi%21" and decoded content "hi!"; any
			// Throwable while parsing is caught, so a malformed row still appears with its default
			// layout.
			try
			{
				// 消息格式：[类型]内容
				String conStr = message.get("con").toString();
				String type = conStr.substring(1, 2);
				String stresult = conStr.substring(3);
				final String content = URLDecoder.decode(stresult, "utf-8")
						.trim();
				Log.d("typeeeeee", type);
				switch(Integer.parseInt(type))
				{
					// Text: the location and image views are hidden and the decoded content goes
					// into the message view with no side icon.
					case 0:
						wz.setVisibility(View.GONE);
						tx_wz.setVisibility(View.GONE);
							msgView.setVisibility(View.VISIBLE);
							msgView.setCompoundDrawables(null, null, null, null);
							msgView.setText(content);
						break;
					// Image: the bubble is hidden and the decoded content is turned back from
					// Base64 into a bitmap.
					case 1:
						llr.setVisibility(View.GONE);
						sj.setVisibility(View.GONE);
						tx_wz.setVisibility(View.VISIBLE);
							tx_wz.setImageBitmap(new ImageChang().toBitmap(content));
						break;
					// Voice: a click decodes the raw payload, not the URL-decoded content, into a
					// file and plays it; sent and received clips use separate file names so
					// playing one does not overwrite the other.
					case 2:
						ll.setOnClickListener(new View.OnClickListener()
						{
							@SuppressLint("SdCardPath")
							@Override
							public void onClick(View arg0)
							{
								// Sent voice rows decode their own content to a file before
								// playing, since every recording reuses mFileName.
								if(message.get("type").equals("1"))
								{
									System.out.println("filename===="+mFileName);
									String sendPath = Environment.getExternalStorageDirectory().getPath()+
											"/qm_iamge/"+"send.spx";
									try
									{
										new TextUtil().decoderBase64File(stresult, sendPath);
									} catch(Exception e)
									{
										e.printStackTrace();
									}
									splayer = new SpeexPlayer(sendPath);
									splayer.startPlay();
								}
								else
								{
									String path = Environment.getExternalStorageDirectory().getPath()+
											"/qm_iamge/"+"receive.spx";
									try
									{
										new TextUtil().decoderBase64File(stresult, path);
									} catch(Exception e)
									{
										e.printStackTrace();
									}
									 splayer = new SpeexPlayer(path);
									 splayer.startPlay();
								}
							}
						});
						msgView.setVisibility(View.VISIBLE);
						tx_wz.setVisibility(View.GONE);
						break;
					// Type 3 has no special drawing.
					case 3:
						break;
					// Location: the place name is the first part of the raw payload, decoded once,
					// and a click opens a map query built from the latitude and longitude parts
					// with ACTION_VIEW.
					case 4:
						wz.setVisibility(View.VISIBLE);
						msgView.setVisibility(View.GONE);
						tx_wz.setVisibility(View.GONE);
						String[] ims = StringUtil.convertStrToArray(stresult.trim());
						wz.setText(URLDecoder.decode(ims[0], "utf-8"));
						final String map_uri = "http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+ims[1]+","+ims[2];
						ll.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								Uri uri = Uri.parse(map_uri);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								
								
								startActivity(it); 
							}
						});
						break;
				}
			} catch(Throwable e)
			{
				e.printStackTrace();
			}
			return view;
		}
	}
	/**
	 * Fetches a user profile in the background: the response body is URL-decoded, a leading
	 * byte-order mark is stripped by keeping the text from the first "{" to the last "}", and the
	 * "content" field is parsed again as its own JSON object.
	 */
	class getInfor extends AsyncTask<String, Integer, HashMap<String, String>>
	{

		private Dialog pd;

		@Override
		protected HashMap<String, String> doInBackground(String... params)
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			HashMap<String, String> gmap = new HashMap<String, String>();
			try
			{
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// A non-200 status, or any exception while parsing, leaves the map empty, and
				// onPostExecute takes an empty map as failure.
				if(statusCode == HttpStatus.SC_OK)
				{
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					String result = URLDecoder.decode(strResult, "utf-8")
							.trim();
					if(result != null && result.startsWith("\uFEFF"))
					{
						result = result.substring(result.indexOf("{"),
								result.lastIndexOf("}") + 1);
					}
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
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			return gmap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result)
		{
			// An empty map skips all profile fields, but init still runs and the dialog is still
			// dismissed.
			if(result.size() != 0)
			{
				// An avatar path that does not start with "http" is treated as relative and put
				// after the server's base address.
				if(result.get("image").toString().startsWith("http"))
				{
					url = result.get("image").toString();
				}
				else
				{
					url = "http://www.app-host.example/"+result.get("image").toString();
				}
				remoteAvatarDrawable = new ImageChang().BitmapConvertToDrawale(new UrlCacheMap().CacheMap(url,ZsChat.this));
				name = result.get("name").toString();
				type = result.get("user_type").toString();
				user_id= result.get("id").toString();
			}
			// init runs here whether or not the fetch worked; each run appends a seed row to list
			// and sets a new adapter on the list view.
			init();
			// pd is created in onPreExecute, which AsyncTask runs before this method.
			pd.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// 加载对象
			View view = LayoutInflater.from(ZsChat.this).inflate(
					R.layout.loading_view, null);
			// 加载Dialog样式
			pd = new Dialog(ZsChat.this, R.style.MyDialogStyle);
			((TextView) view.findViewById(R.id.tv)).setText("请稍后...");
			pd.setContentView(view);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

	}
	/**
	 * Downloads the image at the given URL off the UI thread, then Base64-encodes it and sends it
	 * as a "[4]" message on the UI thread behind a loading dialog.
	 */
	class mapTask extends AsyncTask<String,android.R.integer,Bitmap>
	{
		Bitmap mMapImage = null;
		Dialog dl = null;
		@Override
		protected Bitmap doInBackground(String... params)
		{
			try
			{
				URL url = new URL(params[0]);
				// 读取图片
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// If the connection fails the exception is caught and null is returned, which
				// onPostExecute still receives.
				mMapImage = BitmapFactory.decodeStream(connection.getInputStream());
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			return mMapImage;
		}
		
		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			// Any exception while encoding or sending is caught here, so the dialog below is
			// dismissed even then.
			try
			{
				String mess = new ImageChang().toBase(result);
				String message = "[4]"+URLEncoder.encode(
						mess, "utf-8").trim();
				sendMessage(message);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dl.dismiss();
		}

		@Override
		protected void onPreExecute()
		{
			View view = LayoutInflater.from(ZsChat.this).inflate(
					R.layout.loading_view, null);
			// 加载Dialog样式
			dl = new Dialog(ZsChat.this, R.style.MyDialogStyle);
			((TextView) view.findViewById(R.id.tv)).setText("提交中...");
			dl.setContentView(view);
			dl.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(android.R.integer... values)
		{
			super.onProgressUpdate(values);
		}
		
	}
}
