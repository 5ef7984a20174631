package com.ui.quanmeiapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.StringUtil;
import com.ui.quanmeiapp.asmack.NoticeManager;
import com.ui.quanmeiapp.chat.ZsChat;
import com.ui.quanmeiapp.mess.NewChat;

import java.net.URLEncoder;

/**
 * Page 2 of GroupActivity (messages): the recent chats row (opens NewChat, shows the unread count)
 * and the assistant row (opens ZsChat with the last assistant push as "con" and its "time").
 * hd what 5 recounts the unread messages (also for the tab badge GroupActivity.xx_hd); hd_zs gets
 * an assistant push text (MyReceiver) in obj.
 */
public class MessMain extends Activity implements View.OnClickListener {
	// Usable before this page exists (ChatActivity.onDestroy, MyReceiver); replaced in onCreate.
	public static Handler hd = new Handler(Looper.getMainLooper());
	public static Handler hd_zs = new Handler(Looper.getMainLooper());
	private TextView chatNum, zsText, zsNew;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mess_main);
		chatNum = (TextView) findViewById(R.id.lts);
		zsText = (TextView) findViewById(R.id.zsh);
		zsNew = (TextView) findViewById(R.id.zs_im);
		findViewById(R.id.rl_lt).setOnClickListener(this);
		findViewById(R.id.zs).setOnClickListener(this);
		sp = getSharedPreferences("assistant", Context.MODE_PRIVATE);
		hd = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 5) {
					refresh();
				}
				return false;
			}
		});
		hd_zs = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.obj != null) {
					sp.edit().putString("con", msg.obj.toString())
							.putString("time", StringUtil.getNow()).putBoolean("new", true)
							.commit();
					showAssistant();
				}
				return false;
			}
		});
		showAssistant();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** The unread chat count on the chats row and on the tab badge ("0" hides it). */
	private void refresh() {
		int count = NoticeManager.getInstance(this).getUnReadNoticeCount();
		chatNum.setText(String.valueOf(count));
		chatNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		if (GroupActivity.xx_hd != null) {
			Message msg = new Message();
			msg.obj = String.valueOf(count);
			GroupActivity.xx_hd.sendMessage(msg);
		}
	}

	private void showAssistant() {
		zsText.setText(sp.getString("con", "您好，我是云美小助手，有什么问题或建议请告诉我"));
		zsNew.setVisibility(sp.getBoolean("new", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_lt:
			startActivity(new Intent(this, NewChat.class));
			break;
		case R.id.zs:
			Intent intent = new Intent(this, ZsChat.class);
			try {
				// ZsChat URL-decodes the text it shows.
				intent.putExtra("con", URLEncoder.encode(zsText.getText().toString(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("time", sp.getString("time", StringUtil.getNow()));
			sp.edit().putBoolean("new", false).commit();
			showAssistant();
			startActivity(intent);
			break;
		}
	}
}
