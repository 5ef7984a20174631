/*
 * Lists the accounts saved in the local database "minec.db" in a swipeable list and lets the user
 * add, delete or switch to one. Rows are copied from a cursor into accountItems, which both the
 * AddYh adapter and the click handlers index by position. Switching stops the service, sends a
 * request to MyIp.tc for the current uid, resets the XMPP setup and runs ChangeAcc with the chosen
 * credentials. The cursor and database are closed in onDestroy.
 */
package com.ui.quanmeiapp.mine;

import ImageManager.ImageLoader;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AddYh;
import com.mibelia.ChangeAcc;
import com.mibelia.GetTask;
import com.mibelia.LoginTask;
import com.entity.LoginConfig;
import com.cyretra.infor.MyIp;
import com.tools.NetWork;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的设置界面
 * 
 */
public class MineSet extends ActivitySupport implements OnClickListener {
	private TextView nameText, qmIdText;
	private Button backButton, addButton;
	private ImageView avatarView;
	private ImageView typeView;
	private ImageLoader imageLoader;
	private SwipeListView accountList;
	private Cursor accountCursor;
	private List<HashMap<String, Object>> accountItems = new ArrayList<HashMap<String, Object>>();
	private AddYh accountAdapter;
	private MyAccountDb accountDb;
	private LoginConfig loginConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mineset);
		backButton = (Button) findViewById(R.id.fh);
		backButton.setOnClickListener(this);

		// 检查网络
		if (NetWork.IsHaveInternet(getApplicationContext()) == true) {
			init();
		} else {
			Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		avatarView = (ImageView) findViewById(R.id.im);
		typeView = (ImageView) findViewById(R.id.type);
		nameText = (TextView) findViewById(R.id.name);
		qmIdText = (TextView) findViewById(R.id.qm_id);
		accountList = (SwipeListView) findViewById(R.id.lv);
		addButton = (Button) findViewById(R.id.add);
		loginConfig = getLoginConfig();
		imageLoader = ImageLoader.getInstance(this, 100, 2);
		/**
		 * 加载用户列表
		 */
		accountList.setSelector(new ColorDrawable(0));
		// The image loader is locked while the list flings or is dragged and unlocked once it goes
		// idle.
		accountList.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.unlock();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					imageLoader.lock();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imageLoader.lock();
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Opens the helper at version 1, and getAllyh supplies the cursor that yhAdapter reads.
		accountDb = new MyAccountDb(this, "minec.db", null, 1);
		accountCursor = accountDb.getAllyh();
		// Checks for at least one row. With an empty table no adapter or item click listener is
		// set, because both are created in yhAdapter.
		if (accountCursor.moveToNext()) {
			accountList.setAdapter(yhAdapter(accountCursor));
		}
		addButton.setOnClickListener(this);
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
	 * Null checks are needed because init, which creates both objects, is skipped without a
	 * network. The cursor is closed before its database.
	 */
	public void onDestroy() {
		if (accountCursor != null) {
			accountCursor.close();
		}
		if (accountDb != null) {
			accountDb.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.add:
			/**
			 * 添加账户
			 */
			Intent intent = new Intent(this, AddAccount.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Reads each row by absolute position, so the earlier moveToNext doesn't skip the first one.
	 * All six columns are copied as strings into one map per row.
	 */
	@SuppressWarnings("deprecation")
	public AddYh yhAdapter(Cursor cursor) {
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name",
					cursor.getString(cursor.getColumnIndex("name")));
			map.put("pass",
					cursor.getString(cursor.getColumnIndex("pass")));
			map.put("nickname",
					cursor.getString(cursor.getColumnIndex("nickname")));
			map.put("url",
					cursor.getString(cursor.getColumnIndex("url")));
			map.put("usertype",
					cursor.getString(cursor.getColumnIndex("usertype")));
			map.put("userid",
					cursor.getString(cursor.getColumnIndex("userid")));
			accountItems.add(map);
		}
		accountAdapter = new AddYh(accountItems, this,
				accountList.getRightViewWidth(), imageLoader);
		accountAdapter
				.setOnRightItemClickListener(new AddYh.onRightItemClickListener() {
					@Override
					public void onRightItemClick(View v, int position) {
						// The database row is deleted by its userid before the list entry at the
						// same position is removed. Positions match because the adapter was built
						// on accountItems.
						accountDb.delYh(accountItems.get(position).get(
								"userid").toString());
						accountItems.remove(position);
						accountAdapter.notifyDataSetChanged();
						accountList.setAdapter(accountAdapter);
					}
				});
		/**
		 * 选择条目切换用户id
		 */
		accountList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The row's userid is compared with LoginTask.quanmeiid, and if they match the
				// account is already active, so nothing is switched.
				if (accountItems.get(arg2).get("userid").toString()
						.equals(LoginTask.quanmeiid) == true) {
					Toast.makeText(MineSet.this, "该账号已经登陆", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Order of the switch: stop the service, send the request for the old uid,
					// exit through CityApplication, run the checks, then init XMPP and save the
					// config with the host set.
					stopService();
					GetTask gt = new GetTask(context);
					gt.execute(new String[] { MyIp.tc + "&uid="
							+ LoginTask.uid });
					CityApplication.exit();
					checkMemoryCard();
					validateInternet();
					XmppConnectionManager.getInstance().init(loginConfig);
					loginConfig.setXmppHost(MyIp.host);
					saveLoginConfig(loginConfig);
					String username = accountItems.get(arg2).get("name")
							.toString();
					String password = accountItems.get(arg2).get("pass")
							.toString();
					loginConfig.setUsername(username);
					ChangeAcc changeTask = new ChangeAcc(MineSet.this,
							loginConfig, password);
					// Uri.encode escapes reserved characters in the username, for example "@"
					// becomes "%40", so it fits in the email query parameter.
					changeTask.execute(new String[] { MyIp.login + "&email="
							+ Uri.encode(username), });
				}
			}
		});
		return accountAdapter;
	}
}
