/*
 * Connects the XMPP connection to the rest of the app. listen attaches three static listeners to
 * one connection and records it in listened; unlisten detaches them, so whether the service or
 * OfflineMsgManager attached them, at most one connection is listened to. The listeners run on
 * smack's threads: they store incoming chat messages and notices, then hand each broadcast to
 * broadcast. broadcast posts it to the main thread and delivers it synchronously there. Roster and
 * presence changes update ContacterManager.contacters only after receivers have handled the
 * broadcast.
 */
package com.ui.quanmeiapp.asmack;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.entity.User;
import com.tools.StringUtil;
import com.ui.quanmeiapp.GroupActivity;
import com.ui.quanmeiapp.MessMain;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;

import java.text.SimpleDateFormat;
import java.util.Collection;

/**
 * The chat service started by ActivitySupport.startService(). While it runs, the connection's
 * chat messages are stored (MessageManager + an unread Notice) and broadcast in the app
 * (LocalBroadcastManager, NEW_MESSAGE_ACTION), the unread total goes to GroupActivity.xx_hd and
 * MessMain.hd gets 5; roster and presence changes are broadcast for AContacterActivity.
 */
public class IMChatService extends Service {
	/**
	 * Used only with LocalBroadcastManager. The message broadcast carries the extras "immessage"
	 * and "notice", the roster ones "user", and the subscription one "subFrom".
	 */
	public static final String NEW_MESSAGE_ACTION = "com.ui.quanmeiapp.asmack.NEW_MESSAGE";
	public static final String ROSTER_ADDED = "com.ui.quanmeiapp.asmack.ROSTER_ADDED";
	public static final String ROSTER_DELETED = "com.ui.quanmeiapp.asmack.ROSTER_DELETED";
	public static final String ROSTER_UPDATED = "com.ui.quanmeiapp.asmack.ROSTER_UPDATED";
	public static final String ROSTER_PRESENCE_CHANGED = "com.ui.quanmeiapp.asmack.ROSTER_PRESENCE_CHANGED";
	public static final String ROSTER_SUBSCRIPTION = "com.ui.quanmeiapp.asmack.ROSTER_SUBSCRIPTION";

	/**
	 * The application context, reset on each listen, so the listeners never hold the service or a
	 * screen.
	 */
	private static Context app;
	/**
	 * The connection now carrying the listeners, or null. The roster listeners read it without the
	 * lock.
	 */
	private static XMPPConnection listened;
	/**
	 * Every broadcast is posted here so receivers run on the main thread.
	 */
	private static Handler main = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// If OfflineMsgManager has already attached to this connection, listen returns at once.
		listen(this, XmppConnectionManager.getInstance().getConnection());
	}

	@Override
	public void onDestroy() {
		unlisten();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Attaches the listeners to this connection (once); OfflineMsgManager calls it after login too. */
	public static synchronized void listen(Context context, XMPPConnection connection) {
		// Attaching to the same connection again would add every listener twice and store each
		// message twice.
		if (connection == null || connection == listened) {
			return;
		}
		// Detaches from the previous connection first, so after a new login only the new
		// connection's packets are stored.
		unlisten();
		app = context.getApplicationContext();
		connection.addPacketListener(messageListener, new PacketTypeFilter(
				org.jivesoftware.smack.packet.Message.class));
		connection.addPacketListener(subscribeListener, new PacketTypeFilter(Presence.class));
		connection.getRoster().addRosterListener(rosterListener);
		listened = connection;
	}

	static synchronized void unlisten() {
		if (listened != null) {
			listened.removePacketListener(messageListener);
			listened.removePacketListener(subscribeListener);
			listened.getRoster().removeRosterListener(rosterListener);
			listened = null;
		}
	}

	private static PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
			// Drops messages without a body and error bounces, so neither is stored as a chat
			// message.
			if (message.getBody() == null
					|| message.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
				return;
			}
			// Removes the resource, so every device of a peer shares one history and one unread
			// count; for example a@host/phone becomes a@host.
			String from = StringUtils.parseBareAddress(message.getFrom());
			String time = StringUtil.getNow();
			// Messages kept offline by the server carry the time they were sent.
			for (PacketExtension ext : message.getExtensions()) {
				if (ext instanceof DelayInformation) {
					// Formatted in the device's time zone; if several delay extensions are
					// present, the last one wins.
					time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(((DelayInformation) ext).getStamp());
				}
			}
			IMMessage msg = new IMMessage();
			msg.setFromSubJid(from);
			msg.setContent(message.getBody());
			msg.setTime(time);
			msg.setMsgType(IMMessage.RECEIVE);
			// Stored before the broadcast, so a screen that reloads from MessageManager already
			// finds it.
			MessageManager.getInstance(app).saveIMMessage(msg);
			Notice notice = new Notice();
			notice.setFrom(from);
			notice.setContent(message.getBody());
			notice.setNoticeTime(time);
			NoticeManager.getInstance(app).saveNotice(notice);
			Intent intent = new Intent(NEW_MESSAGE_ACTION);
			intent.putExtra("immessage", msg);
			intent.putExtra("notice", notice);
			broadcast(intent, null);
			// Counts on this thread right away, before the posted broadcast has been delivered.
			sendUnread(app);
		}
	};

	/** The unread total to the tab badge (GroupActivity.xx_hd, "0" hides it) and a refresh to MessMain. */
	public static void sendUnread(Context context) {
		int count = NoticeManager.getInstance(context).getUnReadNoticeCount();
		// Null until GroupActivity sets it; the badge update is then skipped, but MessMain is
		// still told.
		if (GroupActivity.xx_hd != null) {
			Message msg = new Message();
			msg.obj = String.valueOf(count);
			GroupActivity.xx_hd.sendMessage(msg);
		}
		// Sent on every call, even when the count has not changed.
		MessMain.hd.sendEmptyMessage(5);
	}

	private static PacketListener subscribeListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// Only subscription requests; every other presence is left to the roster listener.
			if (((Presence) packet).getType() == Presence.Type.subscribe) {
				Intent intent = new Intent(ROSTER_SUBSCRIPTION);
				intent.putExtra("subFrom", StringUtils.parseBareAddress(packet.getFrom()));
				broadcast(intent, null);
			}
		}
	};

	private static RosterListener rosterListener = new RosterListener() {
		@Override
		public void entriesAdded(Collection<String> addresses) {
			rosterChanged(ROSTER_ADDED, addresses);
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
			rosterChanged(ROSTER_UPDATED, addresses);
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
			// Captured now because a later listen may replace app before the posted runnables run.
			final Context context = app;
			for (final String jid : addresses) {
				main.post(new Runnable() {
					public void run() {
						// A JID that was never cached still gets a User carrying only the JID, so
						// receivers always get a user.
						User user = ContacterManager.contacters.get(jid);
						if (user == null) {
							user = new User();
							user.setJID(jid);
						}
						LocalBroadcastManager.getInstance(context).sendBroadcastSync(
								new Intent(ROSTER_DELETED).putExtra("user", user));
						// Removed only after the synchronous broadcast, so receivers can still
						// look up the cached entry.
						ContacterManager.contacters.remove(jid);
					}
				});
			}
		}

		@Override
		public void presenceChanged(Presence presence) {
			// Read once into a local because unlisten may set listened to null meanwhile.
			XMPPConnection connection = listened;
			if (connection == null) {
				return;
			}
			String jid = StringUtils.parseBareAddress(presence.getFrom());
			// Null unless the connection is authenticated and the sender is in the roster, so
			// presence from non-contacts is ignored.
			final User user = ContacterManager.getByUserJid(jid, connection);
			if (user != null) {
				// NewChat compares the new state with ContacterManager.contacters, so the cache is
				// updated only after the broadcast has been handled.
				broadcast(new Intent(ROSTER_PRESENCE_CHANGED).putExtra("user", user), new Runnable() {
					public void run() {
						ContacterManager.contacters.put(user.getJID(), user);
					}
				});
			}
		}
	};

	/**
	 * Shared by added and updated entries; only the action differs.
	 */
	private static void rosterChanged(String action, Collection<String> addresses) {
		XMPPConnection connection = listened;
		if (connection == null) {
			return;
		}
		Roster roster = connection.getRoster();
		for (String jid : addresses) {
			// An entry already gone from the roster by the time this runs is skipped.
			if (roster.getEntry(jid) != null) {
				final User user = ContacterManager.transEntryToUser(roster.getEntry(jid), roster);
				broadcast(new Intent(action).putExtra("user", user), new Runnable() {
					public void run() {
						ContacterManager.contacters.put(user.getJID(), user);
					}
				});
			}
		}
	}

	/** Delivers the intent to the app's receivers on the main thread, then runs after. */
	private static void broadcast(final Intent intent, final Runnable after) {
		// Captured before posting, for the same reason as in entriesDeleted.
		final Context context = app;
		main.post(new Runnable() {
			public void run() {
				// sendBroadcastSync calls the matching receivers before it returns, so after runs
				// only once they are done.
				LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
				if (after != null) {
					after.run();
				}
			}
		});
	}
}
