/*
 * Registers one local broadcast receiver in onResume and removes it in onPause, so subclasses
 * receive these callbacks only while resumed. The receiver picks the abstract callback by the
 * intent's action. It passes along the serialized user, the notice or the subscription sender
 * carried as an extra. Broadcasts sent while the screen is paused are not queued, so the screen
 * never sees them.
 */
package com.ui.quanmeiapp.asmack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.entity.User;

/**
 * A screen that follows the contacts and new messages: while it is in front, IMChatService's
 * broadcasts are passed to the callbacks below (NewChat overrides them).
 */
public abstract class AContacterActivity extends ActivitySupport {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Read for every action, and null when the intent carries no such extra.
			User user = (User) intent.getSerializableExtra("user");
			if (IMChatService.NEW_MESSAGE_ACTION.equals(action)) {
				msgReceive((Notice) intent.getSerializableExtra("notice"));
			} else if (IMChatService.ROSTER_ADDED.equals(action)) {
				addUserReceive(user);
			} else if (IMChatService.ROSTER_DELETED.equals(action)) {
				deleteUserReceive(user);
			} else if (IMChatService.ROSTER_UPDATED.equals(action)) {
				updateUserReceive(user);
			} else if (IMChatService.ROSTER_PRESENCE_CHANGED.equals(action)) {
				changePresenceReceive(user);
			} else if (IMChatService.ROSTER_SUBSCRIPTION.equals(action)) {
				subscripUserReceive(intent.getStringExtra("subFrom"));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Lists the same six actions the receiver dispatches, so an action added to one must be
		// added to the other.
		IntentFilter filter = new IntentFilter();
		filter.addAction(IMChatService.NEW_MESSAGE_ACTION);
		filter.addAction(IMChatService.ROSTER_ADDED);
		filter.addAction(IMChatService.ROSTER_DELETED);
		filter.addAction(IMChatService.ROSTER_UPDATED);
		filter.addAction(IMChatService.ROSTER_PRESENCE_CHANGED);
		filter.addAction(IMChatService.ROSTER_SUBSCRIPTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		// Unregistering before super.onPause mirrors registering after super.onResume, which keeps
		// each registration paired with one removal.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}

	protected abstract void addUserReceive(User user);

	protected abstract void deleteUserReceive(User user);

	protected abstract void changePresenceReceive(User user);

	protected abstract void updateUserReceive(User user);

	protected abstract void subscripUserReceive(String subFrom);

	protected abstract void msgReceive(Notice notice);

	/** Not sent: automatic reconnection is off (XmppConnectionManager). */
	protected abstract void handReConnect(boolean isSuccess);
}
