package com.ui.quanmeiapp.asmack;

import com.entity.User;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * The roster contacts by bare JID. Filled after login (OfflineMsgManager) and kept current by
 * IMChatService's roster listener.
 */
public class ContacterManager {
	public static Map<String, User> contacters = new HashMap<String, User>();

	public static void init(XMPPConnection connection) {
		contacters.clear();
		Roster roster = connection.getRoster();
		for (RosterEntry entry : roster.getEntries()) {
			contacters.put(entry.getUser(), transEntryToUser(entry, roster));
		}
	}

	/** The roster contact with this JID, or null (also when not logged in). */
	public static User getByUserJid(String jid, XMPPConnection connection) {
		if (jid == null || connection == null || !connection.isAuthenticated()) {
			return null;
		}
		Roster roster = connection.getRoster();
		RosterEntry entry = roster.getEntry(jid);
		return entry == null ? null : transEntryToUser(entry, roster);
	}

	/** As getByUserJid; the name is the roster name, or the JID when the entry has none. */
	public static User getNickname(String jid, XMPPConnection connection) {
		User user = getByUserJid(jid, connection);
		if (user != null && user.getName() == null) {
			user.setName(jid);
		}
		return user;
	}

	static User transEntryToUser(RosterEntry entry, Roster roster) {
		User user = new User();
		user.setJID(entry.getUser());
		user.setName(entry.getName());
		user.setAvailable(roster.getPresence(entry.getUser()).isAvailable());
		return user;
	}
}
