package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ui.quanmeiapp.asmack.XmppConnectionManager;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.mess.NewChat;

import stubserver.StubServer;

/** C1-C6: the messages page and the chat, two users passing messages through prosody. */
public class ChatTest extends AppTestBase {
	private XMPPConnection peer;
	private final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();

	@After
	public void closePeer() {
		if (peer != null) {
			peer.disconnect();
		}
	}

	private static String user(String phone, String nick) {
		Map<String, String> u = new HashMap<String, String>();
		u.put("phone", phone);
		u.put("pass", "secret");
		u.put("nickname", nick);
		u.put("user_type", "1");
		return StubServer.addUser(u);
	}

	/** The other user: a plain smack client registered in band (the app's XMPP password). */
	private XMPPConnection peer(String phone) throws Exception {
		ConnectionConfiguration cfg = new ConnectionConfiguration(System.getProperty("quanmei.loopback"), 5222,
				"quanmei");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		XMPPConnection c = new XMPPConnection(cfg);
		c.connect();
		try {
			c.getAccountManager().createAccount(phone, "123456");
		} catch (Exception e) {
			// registered before
		}
		c.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				if (((Message) p).getBody() != null) {
					got.add(((Message) p).getBody());
				}
			}
		}, new PacketTypeFilter(Message.class));
		c.login(phone, "123456");
		return c;
	}

	private void say(String to, String body) {
		Message m = new Message(to + "@quanmei", Message.Type.chat);
		m.setBody(body);
		peer.sendPacket(m);
	}

	/** Logs in through the app from the messages tab and returns the messages page. */
	private GroupActivity messagesPage(String phone) {
		System.out.println("T0 " + System.currentTimeMillis());
		ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).setup();
		GroupActivity group = c.get();
		group.findViewById(R.id.mxx).performClick();
		System.out.println("T01 " + System.currentTimeMillis());
		logIn(phone, "secret");
		System.out.println("T02 " + System.currentTimeMillis());
		c.pause().resume();
		System.out.println("T03 " + System.currentTimeMillis());
		waitFor(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		return group;
	}

	@Test
	public void c1_conversationAppearsWithUnreadCount() throws Exception {
		user("13911110001", "Alice");
		user("13911110002", "Bob");
		peer = peer("13911110002");
		GroupActivity group = messagesPage("13911110001");
		MessMain mm = (MessMain) group.getLocalActivityManager().getActivity(String.valueOf(new Intent(group, MessMain.class)));
		View page = mm.findViewById(R.id.rl_lt);
		System.out.println("T1 " + System.currentTimeMillis());
		say("13911110001", "[0]hello");
		try { waitFor(() -> texts(page.getRootView()).contains("1")); } finally { System.out.println("MESS " + texts(page.getRootView()) + " " + com.ui.quanmeiapp.asmack.NoticeManager.getInstance(group).getUnReadNoticeCount()+ " "+XmppConnectionManager.getInstance().getConnection().getUser()); }
		System.out.println("T2 " + System.currentTimeMillis());
		page.performClick();
		Intent next = shadowOf(group).getNextStartedActivity();
		NewChat chats = Robolectric.buildActivity(NewChat.class, next).setup().get();
		View root = chats.getWindow().getDecorView();
		try { waitFor(() -> texts(root).contains("Bob")); } finally { System.out.println("NEWCHAT " + texts(root)); }
		ListView list = (ListView) chats.findViewById(R.id.main_invite_list);
		list.getChildAt(0).performClick();
		Intent chat = shadowOf(chats).getNextStartedActivity();
		assertEquals("13911110002@quanmei", chat.getStringExtra("to"));
		ChatActivity ca = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		View croot = ca.getWindow().getDecorView();
		waitFor(() -> texts(croot).contains("hello"));
		((EditText) ca.findViewById(R.id.chat_content)).setText("hi Bob");
		ca.findViewById(R.id.fs).performClick();
		assertEquals("[0]hi+Bob", got.poll(10, TimeUnit.SECONDS));
		System.out.println("CHAT " + texts(croot));
	}
}
