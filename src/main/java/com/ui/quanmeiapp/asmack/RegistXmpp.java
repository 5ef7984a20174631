package com.ui.quanmeiapp.asmack;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * In-band registration (XEP-0077) on the current connection, connecting it first if needed.
 * Runs on a worker thread. Returns "1" = registered, "3" = the account exists (conflict, 409),
 * "0" = failure.
 */
public class RegistXmpp {

	public String regist(String user, String pass) {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection == null) {
			return "0";
		}
		try {
			if (!connection.isConnected()) {
				connection.connect();
			}
			connection.getAccountManager().createAccount(user, pass);
			return "1";
		} catch (XMPPException e) {
			XMPPError error = e.getXMPPError();
			// Prosody gives the condition without the legacy code 409.
			if (error != null && (error.getCode() == 409 || "conflict".equals(error.getCondition()))) {
				return "3";
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
}
