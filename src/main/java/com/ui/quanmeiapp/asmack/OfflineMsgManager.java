package com.ui.quanmeiapp.asmack;

import android.content.Context;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.OfflineMessageManager;

import java.util.Iterator;

/**
 * Runs right after login, before the available presence (XmAsyn): fills ContacterManager from the
 * roster and attaches IMChatService's listeners, so the messages the server kept while the user
 * was offline are stored as unread. Where the server offers XEP-0013 they are fetched and deleted
 * here (the listener stores them as they arrive); otherwise the server sends them after the
 * available presence.
 */
public class OfflineMsgManager {
	private static OfflineMsgManager offlineMsgManager;
	private Context context;

	private OfflineMsgManager(IActivitySupport activitySupport) {
		context = activitySupport.getContext().getApplicationContext();
	}

	public static synchronized OfflineMsgManager getInstance(IActivitySupport activitySupport) {
		if (offlineMsgManager == null) {
			offlineMsgManager = new OfflineMsgManager(activitySupport);
		}
		return offlineMsgManager;
	}

	public void dealOfflineMsg(XMPPConnection connection) {
		ContacterManager.init(connection);
		IMChatService.listen(context, connection);
		try {
			OfflineMessageManager offlineManager = new OfflineMessageManager(connection);
			if (offlineManager.supportsFlexibleRetrieval()) {
				Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
				while (it.hasNext()) {
					it.next();
				}
				offlineManager.deleteMessages();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		IMChatService.sendUnread(context);
	}
}
