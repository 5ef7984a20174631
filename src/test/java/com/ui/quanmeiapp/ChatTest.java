/*
 * Drives the app's messages tab and chat screens under Robolectric against StubServer and an XMPP
 * server, with the other user played by a plain smack connection. Each test registers users
 * through user, opens the peer with xmpp, and logs the app's user in through messagesPage. It then
 * walks from screen to screen with next, which asserts the class the previous screen started and
 * builds that activity from the captured intent. Bodies the peer connections receive collect in
 * the shared queue got, which tests poll to see exactly what the app sent, including its bracketed
 * type prefix and encoding.
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gauss.recorder.SpeexPlayer;
import com.mibelia.GetGroundBitmap;
import com.ui.quanmeiapp.asmack.MessageManager;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;
import com.ui.quanmeiapp.chat.BackMaps;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.chat.ChatHistoryActivity;
import com.ui.quanmeiapp.chat.HistoryTg;
import com.ui.quanmeiapp.chat.TalkInfor;
import com.ui.quanmeiapp.chat.ZsChat;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.mess.Comments;
import com.ui.quanmeiapp.mess.NewChat;

import stubserver.StubServer;

/** the messages page and the chat; the app's user and a plain smack client talk through prosody. */
public class ChatTest extends AppTestBase {
	/**
	 * The connection playing the other user; closePeer disconnects only this one, so tests that
	 * open extra connections must disconnect those themselves.
	 */
	private XMPPConnection peer;
	/**
	 * Bodies reaching any connection made by xmpp, in arrival order; it is filled on smack's
	 * listener thread and read with timed polls, so a null poll means nothing arrived in that
	 * time.
	 */
	private final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
	/**
	 * Host tab activity set by messagesPage; tests read the tab badge from it.
	 */
	private GroupActivity group;

	@After
	public void closePeer() {
		// Tests such as the background one never open a peer.
		if (peer != null) {
			peer.disconnect();
		}
	}

	/**
	 * The password "secret" must match the one messagesPage logs in with; the value StubServer
	 * returns is what tests later compare with the uid or rid in server rows.
	 */
	private static String user(String phone, String nick) {
		Map<String, String> u = new HashMap<String, String>();
		u.put("phone", phone);
		u.put("pass", "secret");
		u.put("nickname", nick);
		u.put("user_type", "1");
		return StubServer.addUser(u);
	}

	/** Another user: a plain smack client, registered in band with the app's XMPP password. */
	private XMPPConnection xmpp(String phone) throws Exception {
		// The service name "quanmei" must match the "@quanmei" suffix used in say and in the JIDs
		// the tests assert.
		ConnectionConfiguration cfg = new ConnectionConfiguration(System.getProperty("quanmei.loopback"), 5222,
				"quanmei");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		cfg.setTruststorePath(System.getProperty("quanmei.xmpp.truststore"));
		// Index 0 puts PLAIN first among the mechanisms smack tries.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		XMPPConnection c = new XMPPConnection(cfg);
		c.connect();
		try {
			// Registration fails for an existing account and is ignored, so xmpp can be called
			// again for a phone already registered, as with the app user in the offline test.
			c.getAccountManager().createAccount(phone, "123456");
		} catch (Exception e) {
			// registered before
		}
		// The listener is added before login, so messages delivered as soon as the session starts
		// are caught.
		c.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				// The filter passes only Message packets, so the cast holds; messages without a
				// body are skipped and never reach got.
				if (((Message) p).getBody() != null) {
					got.add(((Message) p).getBody());
				}
			}
		}, new PacketTypeFilter(Message.class));
		c.login(phone, "123456");
		return c;
	}

	/**
	 * The body goes out verbatim, so callers add the app's type prefix such as "[0]" and any
	 * percent encoding themselves.
	 */
	private static void say(XMPPConnection from, String toPhone, String body) {
		Message m = new Message(toPhone + "@quanmei", Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	private static void frames() {
		// Advances the paused main looper by 50 ms so posted and delayed UI work runs; calling it
		// inside waitFor lambdas moves the UI forward on each poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Opens the app, logs in from the messages tab and gives the messages page (GroupActivity page 2). */
	private MessMain messagesPage(String phone) {
		ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).setup();
		group = c.get();
		// Opening the messages tab is what leads to the login screen that logIn fills in.
		group.findViewById(R.id.mxx).performClick();
		logIn(phone, "secret");
		// Pausing and resuming runs the activity's resume work again now that a user is logged in.
		c.pause().resume();
		// Waits on the app's shared connection so that messages sent afterwards reach an
		// authenticated session.
		waitFor(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		// The page is looked up under the string form of an Intent for MessMain, which only works
		// if the host registered the page under that same key.
		return (MessMain) group.getLocalActivityManager().getActivity(String.valueOf(new Intent(group, MessMain.class)));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call consumes the next started intent, so consecutive calls check consecutive
		// starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the captured intent hands the new screen its extras, such as "to".
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row with no convertView instead of using an on-screen child, so rows that
		// were never laid out can still be clicked.
		return list.getAdapter().getView(position, null, list);
	}

	/** The peer writes "hello"; from the messages page: the chats → the conversation → the chat. */
	private ChatActivity chat(String me, String peerPhone, CountDownLatch holdLookups) throws Exception {
		peer = xmpp(peerPhone);
		MessMain page = messagesPage(me);
		say(peer, me, "[0]hello");
		// The unread count reaching 1 shows the app has stored the incoming "hello".
		waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.lts)).getText().toString()));
		page.findViewById(R.id.rl_lt).performClick();
		NewChat chats = next(page, NewChat.class);
		// execute runs tasks one at a time on the default serial executor, so while this task
		// waits on the latch, any task the next screens start with execute queues behind it.
		if (holdLookups != null) {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... v) {
					try {
						holdLookups.await();
					} catch (InterruptedException e) {
						// Restores the interrupt flag that await cleared when it threw.
						Thread.currentThread().interrupt();
					}
					return null;
				}
			}.execute();
		}
		row((ListView) chats.findViewById(R.id.main_invite_list), 0).performClick();
		ChatActivity chat = next(chats, ChatActivity.class);
		// A held screen cannot load yet, so "hello" is waited for only when nothing is held.
		if (holdLookups == null) {
			waitFor(() -> { frames(); return texts(chat.getWindow().getDecorView()).contains("hello"); });
		}
		return chat;
	}

	private void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_content)).setText(text);
		chat.findViewById(R.id.fs).performClick();
	}

	private static void confirm() {
		// Idling after the click runs whatever the dialog's button posted to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void more(ChatActivity chat, int item) {
		CheckBox more = (CheckBox) chat.findViewById(R.id.zj);
		// Clicking an already checked box would close the grid again.
		if (!more.isChecked()) {
			more.performClick();
		}
		// Positions used by the tests: 0 camera, 1 album, 2 location, 3 report.
		GridView grid = (GridView) chat.findViewById(R.id.lt_gv);
		grid.performItemClick(null, item, item);
	}

	@Test
	public void aConversationShowsWithItsUnreadCountAndOpensTheChat() throws Exception {
		user("13911110001", "Alice");
		user("13911110002", "Bob");
		peer = xmpp("13911110002");
		MessMain page = messagesPage("13911110001");
		say(peer, "13911110001", "[0]hello");
		TextView count = (TextView) page.findViewById(R.id.lts);
		// Both the count text and its visibility must change before the tab badge is checked.
		waitFor(() -> "1".equals(count.getText().toString()) && count.getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) group.findViewById(R.id.xx_im)).getText().toString());

		page.findViewById(R.id.rl_lt).performClick();
		NewChat chats = next(page, NewChat.class);
		ListView list = (ListView) chats.findViewById(R.id.main_invite_list);
		waitFor(() -> { frames(); return texts(list).containsAll(Arrays.asList("Bob", "hello", "1")); });
		// After frames the list is laid out, so the real child with its click listener is used
		// here.
		list.getChildAt(0).performClick();
		assertEquals("13911110002@quanmei", shadowOf(chats).getNextStartedActivity().getStringExtra("to"));

		// Deleting the row removes it from the adapter and, as the next assertion checks, from
		// stored recent contacts too.
		row(list, 0).findViewById(R.id.item_right).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(MessageManager.getInstance(chats).getRecentContactsWithLastMsg().isEmpty());

		// the assistant row keeps the last push text and opens it in ZsChat
		MessMain.hd_zs.obtainMessage(0, "新通告已发布").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.zs_im).getVisibility());
		page.findViewById(R.id.zs).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.zs_im).getVisibility());
		ZsChat assistant = next(page, ZsChat.class);
		waitFor(() -> { frames(); return texts(assistant.getWindow().getDecorView()).contains("新通告已发布"); });
		// text sent to the assistant is posted as feedback; an empty box posts nothing again
		EditText box = (EditText) assistant.findViewById(R.id.chat_content);
		box.setText("建议");
		// deleting one character leaves text, so the send button stays
		box.getText().delete(1, 2);
		assertEquals(View.VISIBLE, assistant.findViewById(R.id.fs).getVisibility());
		box.setText("建议");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> StubServer.rows("feedback").size() == 1);
		// The first send cleared the box, so this send finds it empty.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textAndEmojiGoToThePeerAndTheirsAppear_anEmptyBoxIsRefused() throws Exception {
		user("13911110011", "Alice");
		user("13911110012", "Bob");
		ChatActivity chat = chat("13911110011", "13911110012", null);
		View screen = chat.getWindow().getDecorView();
		send(chat, "hi Bob");
		// The space arrives as "+", so text bodies are form URL encoded after the "[0]" prefix.
		assertEquals("[0]hi+Bob", got.poll(10, TimeUnit.SECONDS));

		chat.findViewById(R.id.rl).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.el).getVisibility());
		GridView emoji = views(chat.findViewById(R.id.el), GridView.class).get(0);
		emoji.performItemClick(null, 0, 0);
		EditText box = (EditText) chat.findViewById(R.id.chat_content);
		// Grid item 0 inserts one emoji, held as a surrogate pair in the box.
		assertEquals("\uD83D\uDE00", box.getText().toString());
		chat.findViewById(R.id.fs).performClick();
		// The emoji goes out as its four UTF-8 bytes, percent encoded.
		assertEquals("[0]%F0%9F%98%80", got.poll(10, TimeUnit.SECONDS));

		// the box is empty now: neither the button nor the keyboard's send re-sends the last text
		chat.findViewById(R.id.fs).performClick();
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
		// A one-second poll that returns null shows nothing was sent by either attempt.
		assertNull(got.poll(1, TimeUnit.SECONDS));

		// The peer's percent-encoded body must show decoded, as the expected text shows.
		say(peer, "13911110011", "[0]%E4%BD%A0%E5%A5%BD");
		waitFor(() -> { frames(); return texts(screen).contains("你好"); });
	}

	@Test
	public void voicePhotoLocationAndReport() throws Exception {
		user("13911110021", "Alice");
		String bob = user("13911110022", "Bob");
		ChatActivity chat = chat("13911110021", "13911110022", null);
		ListView list = (ListView) chat.findViewById(R.id.chat_list);

		// voice: the recorder's file goes as base64; a tap on a row plays that row's clip
		chat.findViewById(R.id.jp).performClick();
		chat.findViewById(R.id.record_button).performClick();
		byte[] mine = Files.readAllBytes(new File(Environment.getExternalStorageDirectory() + "/qm_iamge/record.spx").toPath());
		// Voice bodies are "[2]" plus unwrapped base64 of the recorder's file, with no URL
		// encoding.
		assertEquals("[2]" + Base64.encodeToString(mine, Base64.NO_WRAP), got.poll(10, TimeUnit.SECONDS));
		say(peer, "13911110021", "[2]" + Base64.encodeToString("RIFF-1".getBytes(), Base64.NO_WRAP));
		say(peer, "13911110021", "[2]" + Base64.encodeToString("RIFF-2".getBytes(), Base64.NO_WRAP));
		// Rows: 0 "hello", 1 the clip sent here, 2 and 3 the two incoming clips.
		waitFor(() -> list.getAdapter().getCount() == 4);
		View first = row(list, 2);
		// Building row 3 after row 2 checks that tapping row 2 still plays its own clip, not that
		// of the most recently built row.
		row(list, 3);
		first.findViewById(R.id.rl_chat_right).performClick();
		assertEquals("RIFF-1", new String(Files.readAllBytes(new File(SpeexPlayer.lastPlayedPath).toPath())));
		row(list, 1).findViewById(R.id.rl_chat_right).performClick();
		assertTrue(Arrays.equals(mine, Files.readAllBytes(new File(SpeexPlayer.lastPlayedPath).toPath())));

		// photo from the camera (it writes /tx.jpg) or the album: pick, crop, send; the row opens it full screen
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more(chat, 0);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data; the app is expected to crop the file it named in
		// EXTRA_OUTPUT.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(chat).getNextStartedActivity().getData());
		more(chat, 1);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(chat).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap shot = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xffff0000);
		// The crop result carries the bitmap under "data", which the app sends at once.
		shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		String photo = got.poll(10, TimeUnit.SECONDS);
		assertTrue(photo.startsWith("[1]"));
		// Decoding reverses the app's encoding: strip "[1]", URL-decode, then base64-decode into
		// image bytes.
		byte[] picture = Base64.decode(URLDecoder.decode(photo.substring(3), "utf-8"), Base64.DEFAULT);
		assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
		row(list, 4).findViewById(R.id.tx_wz).performClick();
		TouchImage full = next(chat, TouchImage.class);
		ImageView im = (ImageView) full.findViewById(R.id.im);
		// Down, idling past the long-press timeout, then up makes a long press rather than a tap.
		long t = SystemClock.uptimeMillis();
		im.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		im.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("a long press does not close the picture", full.isFinishing());
		// The long press raised a save dialog; confirming it saves the picture.
		confirm();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		im.performClick();
		assertTrue(full.isFinishing());

		// location: the city and position the application keeps
		CityApplication.gpsName = "上海市";
		CityApplication.mLatitude = 31.23;
		CityApplication.mLongitude = 121.47;
		more(chat, 2);
		confirm();
		// The body is "[4]" with the encoded city, latitude and longitude joined by "@".
		assertEquals("[4]%E4%B8%8A%E6%B5%B7%E5%B8%82@31.23@121.47", got.poll(10, TimeUnit.SECONDS));
		View place = row(list, 5);
		assertEquals("上海市", ((TextView) place.findViewById(R.id.wz)).getText().toString());
		place.findViewById(R.id.rl_chat_right).performClick();
		// Tapping a location row opens a map URL built from the same latitude and longitude.
		assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=31.23,121.47",
				shadowOf(chat).getNextStartedActivity().getDataString());

		// report the peer
		more(chat, 3);
		// Reporting needs confirmation here; the report row's rid is the peer's id from user.
		confirm();
		waitFor(() -> StubServer.rows("reports").size() == 1);
		assertEquals(bob, StubServer.rows("reports").get(0).get("rid"));
	}

	@Test
	public void thePartnerPageShowsHistoryCommentsPostsAndClearsTheHistory() throws Exception {
		user("13911110031", "Alice");
		String bob = user("13911110032", "Bob");
		Map<String, String> job = new HashMap<String, String>();
		job.put("uid", bob);
		job.put("yaoqiu", "平面模特一名");
		// A post by the peer whose text must appear on the posts screen.
		StubServer.addJob(job);
		ChatActivity chat = chat("13911110031", "13911110032", null);
		send(chat, "hi Bob");
		chat.findViewById(R.id.to_chat_name).performClick();
		TalkInfor info = next(chat, TalkInfor.class);
		assertEquals("Bob", ((TextView) info.findViewById(R.id.name)).getText().toString());

		info.findViewById(R.id.ls).performClick();
		ChatHistoryActivity history = next(info, ChatHistoryActivity.class);
		// History shows both the incoming "hello" and the text sent from the chat.
		waitFor(() -> { frames(); return texts(history.getWindow().getDecorView()).containsAll(Arrays.asList("hello", "hi Bob")); });

		info.findViewById(R.id.pl).performClick();
		next(info, Comments.class);
		// The comments screen must request the peer's comments by the peer's uid.
		waitFor(() -> bob.equals(StubServer.lastRequest("getJobCommntTest").get("uid")));
		info.findViewById(R.id.tg).performClick();
		HistoryTg posts = next(info, HistoryTg.class);
		waitFor(() -> { frames(); return texts(posts.getWindow().getDecorView()).contains("平面模特一名"); });

		// On the partner page a report is sent with no dialog.
		info.findViewById(R.id.jb).performClick();
		waitFor(() -> StubServer.rows("reports").size() == 1);
		assertEquals(bob, StubServer.rows("reports").get(0).get("rid"));

		// Clearing finishes the page and deletes every stored message from the peer's JID.
		info.findViewById(R.id.clear).performClick();
		assertTrue(info.isFinishing());
		assertTrue(MessageManager.getInstance(info).getMessageListByFrom("13911110032@quanmei").isEmpty());
	}

	@Test
	public void theChatBackgroundIsTheServersEntryBgNumMinus5() {
		// nothing in the app opens BackMaps: it is started by its intent
		Activity screen = Robolectric.buildActivity(BackMaps.class).setup().get();
		ImageView im = (ImageView) screen.findViewById(R.id.im);
		waitFor(() -> ((BitmapDrawable) im.getDrawable()).getBitmap() != null);
		// bgNum 11: entry 6 of the list, static/bg/bg1.png ... bg10.png
		assertEquals("http://www.site.example/static/bg/bg7.png", GetGroundBitmap.myurl);
	}

	@Test
	public void aMessageSentWhileOfflineArrivesAfterLogin() throws Exception {
		user("13911110041", "Alice");
		user("13911110042", "Bob");
		// Creates the app user's XMPP account and leaves it offline so the next message is stored
		// for later delivery.
		xmpp("13911110041").disconnect();
		peer = xmpp("13911110042");
		say(peer, "13911110041", "[0]%E7%A6%BB%E7%BA%BF");
		// Gives the server time to store the offline message before the app logs in.
		Thread.sleep(500);
		MessMain page = messagesPage("13911110041");
		waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.lts)).getText().toString()));
		page.findViewById(R.id.rl_lt).performClick();
		NewChat chats = next(page, NewChat.class);
		// The offline text shows decoded in the conversation row.
		assertTrue(texts(chats.findViewById(R.id.main_invite_list)).contains("离线"));
	}

	@Test
	public void newChat_rowsForNewSendersNamedByJidNotRosterName_everyRowDeletes() throws Exception {
		user("13911110051", "Alice");
		user("13911110052", "Bob");
		user("13911110053", "Carol");
		XMPPConnection alice = xmpp("13911110051");
		// A roster name is set for the peer, but the next wait expects the row to show the name
		// from StubServer instead.
		alice.getRoster().createEntry("13911110052@quanmei", "Bobby", null);
		alice.disconnect();
		peer = xmpp("13911110052");
		XMPPConnection carol = xmpp("13911110053");
		MessMain page = messagesPage("13911110051");
		page.findViewById(R.id.rl_lt).performClick();
		NewChat chats = next(page, NewChat.class);
		ListView list = (ListView) chats.findViewById(R.id.main_invite_list);
		say(peer, "13911110051", "[0]from-bob");
		waitFor(() -> { frames(); return texts(list).containsAll(Arrays.asList("Bob", "from-bob")); });
		say(carol, "13911110051", "[0]from-carol");
		waitFor(() -> { frames(); return texts(list).contains("from-carol"); });
		// This extra connection is not covered by closePeer.
		carol.disconnect();

		// Two deletions at position 0 empty a two-row list, so the row that moves up deletes too.
		row(list, 0).findViewById(R.id.item_right).performClick();
		row(list, 0).findViewById(R.id.item_right).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void chat_aMessageArrivingBeforeTheProfileLookupShowsOnceTheScreenIsReady() throws Exception {
		user("13911110061", "Alice");
		user("13911110062", "Bob");
		CountDownLatch hold = new CountDownLatch(1);
		// The chat opens while its lookups are held, so it is not ready when the next message
		// arrives.
		ChatActivity chat = chat("13911110061", "13911110062", hold);
		say(peer, "13911110061", "[0]early");
		// Two stored messages, "hello" and "early", show the message was saved while the screen
		// waited.
		waitFor(() -> MessageManager.getInstance(chat).getMessageListByFrom("13911110062@quanmei").size() == 2);
		Thread.sleep(300);
		// Runs any pending main-thread work while lookups are still held, so "early" must survive
		// until the screen is ready.
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		// Once released, the screen must show both the stored and the early message.
		waitFor(() -> { frames(); return texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList("hello", "early")); });
	}
}
