package com.ui.quanmeiapp.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tools.StringUtil;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.asmack.IMChatService;
import com.ui.quanmeiapp.asmack.IMMessage;
import com.ui.quanmeiapp.asmack.MessageManager;
import com.ui.quanmeiapp.asmack.NoticeManager;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;

import java.util.List;

/**
 * A one-to-one chat with the bare JID in the extra "to": the history from MessageManager,
 * sending through a smack Chat, and the new messages from "to" while the screen exists.
 */
public abstract class AChatActivity extends ActivitySupport {
	protected String to;
	private List<IMMessage> messages;
	private Chat chat;
	private XMPPConnection chatConnection;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IMMessage message = (IMMessage) intent.getSerializableExtra("immessage");
			if (message != null && to.equals(message.getFromSubJid())) {
				messages.add(message);
				NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
				receiveNewMessage(message);
				refreshMessage(messages);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		to = getIntent().getStringExtra("to");
		// SingnupNum passes the bare phone number: make it the JID the others pass.
		if (to != null && to.indexOf('@') < 0) {
			to = StringUtil.getJidByName(to);
		}
		messages = MessageManager.getInstance(context).getMessageListByFrom(to);
		NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter(IMChatService.NEW_MESSAGE_ACTION));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** The messages with "to", oldest first; the list new messages are added to. */
	protected List<IMMessage> getMessages() {
		return messages;
	}

	/** Sends the body to "to" and keeps it; throws when not logged in to the chat server. */
	protected void sendMessage(String body) throws Exception {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
			throw new Exception("not connected");
		}
		if (chat == null || chatConnection != connection) {
			chat = connection.getChatManager().createChat(to, null);
			chatConnection = connection;
		}
		chat.sendMessage(body);
		IMMessage message = new IMMessage();
		message.setFromSubJid(to);
		message.setContent(body);
		message.setTime(StringUtil.getNow());
		message.setMsgType(IMMessage.SEND);
		MessageManager.getInstance(context).saveIMMessage(message);
		messages.add(message);
		refreshMessage(messages);
	}

	protected abstract void receiveNewMessage(IMMessage message);

	protected abstract void refreshMessage(List<IMMessage> messages);
}
