package com.ui.quanmeiapp.asmack;

import com.entity.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Holds the one XMPP connection of the app (smack 3.2.1). init() replaces it with a new,
 * unconnected one for the config's host, port and service name; RegistXmpp connects it.
 * The connection requires TLS, so the password and the chats never travel in the clear; the
 * server's certificate is checked against the trust store that the setting
 * quanmei.xmpp.truststore names (else smack's default, the JDK's cacerts).
 */
public class XmppConnectionManager {
	private static XmppConnectionManager xmppConnectionManager = new XmppConnectionManager();
	private XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static XmppConnectionManager getInstance() {
		return xmppConnectionManager;
	}

	/**
	 * Drops the old connection (an authenticated one cannot log in again) and makes a new one.
	 */
	public synchronized XMPPConnection init(LoginConfig loginConfig) {
		disconnect();
		ConnectionConfiguration config = new ConnectionConfiguration(
				loginConfig.getXmppHost(), loginConfig.getXmppPort(),
				loginConfig.getXmppServiceName());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		if (System.getProperty("quanmei.xmpp.truststore") != null) {
			config.setTruststorePath(System.getProperty("quanmei.xmpp.truststore"));
		}
		config.setSASLAuthenticationEnabled(true);
		config.setReconnectionAllowed(false);
		config.setCompressionEnabled(false);
		config.setSendPresence(false);
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		connection = new XMPPConnection(config);
		return connection;
	}

	/** The current connection (null only before any init); it may be not yet connected. */
	public synchronized XMPPConnection getConnection() {
		return connection;
	}

	public synchronized void disconnect() {
		final XMPPConnection old = connection;
		if (old != null && old.isConnected()) {
			// smack 3.2.1 may block closing its reader while its reader thread reads: wait only a while
			Thread t = new Thread() {
				public void run() {
					old.disconnect();
				}
			};
			t.setDaemon(true);
			t.start();
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
