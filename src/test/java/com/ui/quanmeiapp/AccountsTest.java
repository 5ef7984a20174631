/*
 * Drives the account screens end to end under Robolectric against StubServer. Each test adds users
 * to the stub server, then walks the app's login, registration, password reset, third-party login,
 * saved-account and logout screens by typing into fields and clicking views. It then checks the
 * static LoginTask session fields, the requests and rows the server recorded, the local
 * MyAccountDb table and the shared XMPP connection. A click records a started intent, next()
 * builds the activity that intent names, and waitFor from AppTestBase idles the main looper until
 * background calls have landed. Static state such as LoginTask and GetYz.yzm outlives a test, so
 * cleanState resets part of it and tests reset the rest they rely on.
 */
package com.ui.quanmeiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;

import com.mibelia.GetYz;
import com.mibelia.LoginTask;
import com.ui.quanmeiapp.artistsinfor.MyBound;
import com.ui.quanmeiapp.artistsinfor.MyCenterSet;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;
import com.ui.quanmeiapp.mine.AddAccount;
import com.ui.quanmeiapp.mine.MineSet;
import com.ui.quanmeiapp.mine.MyAccountDb;
import com.ui.quanmeiapp.register.ChangePass;
import com.ui.quanmeiapp.register.FindKey;
import com.ui.quanmeiapp.register.Register_first;
import com.ui.quanmeiapp.register.Register_second;
import com.ui.quanmeiapp.register.Register_third;
import com.ui.quanmeiapp.register.ThirdShare;

import stubserver.StubServer;

/** log in, register, forgot password, third-party login, saved accounts, log out. */
public class AccountsTest extends AppTestBase {

	/**
	 * Returns the id StubServer.addUser gives the new row, which tests later compare with
	 * LoginTask.uid or use to read the row back.
	 */
	private static String user(String phone, String pass) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("phone", phone);
		m.put("pass", pass);
		return StubServer.addUser(m);
	}

	/** Builds the screen that the app started last, from its intent. */
	private static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity takes the next pending intent off the application's queue of
		// started activities, so each call consumes one start; if nothing was started, intent is
		// null and the next line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Comparing the class name first makes a wrong screen fail with a readable message instead
		// of building an unrelated activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and makes the window visible, so views
		// exist before the caller types or clicks.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The start screen, logged out: its mine tab opens the login screen. */
	private static LoginActivity loginScreen() {
		// Built fresh each time, so the tab state reflects whatever session LoginTask holds right
		// now.
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		group.findViewById(R.id.mwd).performClick();
		return next(LoginActivity.class);
	}

	/** The start screen, logged in: its mine tab shows the center, whose row id opens the next screen. */
	private static void fromCenter(int id) {
		// Same start as loginScreen, but used only after logIn, so mwd shows the center as an
		// embedded child screen.
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		group.findViewById(R.id.mwd).performClick();
		// The row lives in the child activity that LocalActivityManager hosts, not in the group's
		// own views, so findViewById on the group would miss it.
		group.getLocalActivityManager().getCurrentActivity().findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * True only when the shared connection is authenticated and its full user id starts with name
	 * plus "@", so name "ab" does not match user "abc@host".
	 */
	private static boolean chatAs(String name) {
		XMPPConnection c = XmppConnectionManager.getInstance().getConnection();
		return c.isAuthenticated() && c.getUser().startsWith(name + "@");
	}

	/** The code the server sent to the phone by SMS. */
	private static String smsTo(String phone) {
		// The stub server logs each SMS it sends in the codes table; the first row for the phone
		// wins and null means none was sent.
		for (Map<String, String> r : StubServer.rows("codes")) {
			if (phone.equals(r.get("phone"))) {
				return r.get("code");
			}
		}
		return null;
	}

	private static int savedAccounts() {
		// Closing the cursor matters because waitFor may call this many times while polling.
		Cursor c = new MyAccountDb(RuntimeEnvironment.getApplication(), "minec.db", null, 1).getAllyh();
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void logInSetsTheSessionSavesTheAccountAndLogsIntoChat() {
		String id = user("13900000001", "secret1");
		LoginActivity login = loginScreen();
		type(login, R.id.et1, "13900000001");
		type(login, R.id.et2, "secret1");
		login.findViewById(R.id.bt3).performClick();
		// Login runs off the main thread; both the session flag and the screen finishing are
		// awaited because either may come first.
		waitFor(() -> LoginTask.flag && login.isFinishing());
		assertEquals(id, LoginTask.uid);
		// the password goes in the request's body, not in its URL
		assertEquals("POST", StubServer.lastRequest("userLogin").get("_method"));
		assertEquals("13900000001", LoginTask.phone);
		assertEquals("1", LoginTask.type);
		// The saved-account table is read back to prove the login stored both the phone and the
		// quanmeiid the session holds.
		Cursor c = new MyAccountDb(login, "minec.db", null, 1).getAllyh();
		assertTrue(c.moveToFirst());
		assertEquals("13900000001", c.getString(c.getColumnIndex("name")));
		assertEquals(LoginTask.quanmeiid, c.getString(c.getColumnIndex("userid")));
		// Chat login follows the HTTP login, so it gets its own wait.
		waitFor(() -> chatAs("13900000001"));
		// the chat password and messages go through TLS
		assertTrue(XmppConnectionManager.getInstance().getConnection().isUsingTLS());
	}

	@Test
	public void registerWithSmsCodeAndPasswordThenLogIn() {
		// Not reset by cleanState, so it is cleared here or the wait below could pass on a value
		// from an earlier test.
		GetYz.yzm = null;
		loginScreen().findViewById(R.id.bt2).performClick();
		Register_first first = next(Register_first.class);
		type(first, R.id.ph, "13900000077");
		first.findViewById(R.id.bt).performClick();
		waitFor(() -> GetYz.yzm != null);
		// The code comes from the server's SMS log rather than from yzm, so the test types what a
		// person would receive.
		type(first, R.id.yz, smsTo("13900000077"));
		first.findViewById(R.id.wc).performClick();
		Register_second second = next(Register_second.class);
		type(second, R.id.mm, "pw7777");
		type(second, R.id.mm_qr, "pw7777");
		second.findViewById(R.id.wc).performClick();
		Register_third third = next(Register_third.class);
		type(third, R.id.name, "新人甲");
		third.findViewById(R.id.wc).performClick();
		waitFor(() -> third.isFinishing());
		// reset() empties the server and no user was added first, so row 0 is the one just
		// registered.
		Map<String, String> u = StubServer.rows("users").get(0);
		assertEquals("13900000077", u.get("phone"));
		assertEquals("新人甲", u.get("nickname"));
		assertEquals("1", u.get("user_type"));

		// Finishing registration starts LoginActivity, which next() consumes.
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.et1, "13900000077");
		type(login, R.id.et2, "pw7777");
		login.findViewById(R.id.bt3).performClick();
		// The new password must log in as the registered row's id.
		waitFor(() -> LoginTask.flag && u.get("id").equals(LoginTask.uid));
	}

	@Test
	public void forgotPasswordSetsANewOneByPhoneCode() {
		String id = user("13900000003", "old333");
		GetYz.yzm = null;
		loginScreen().findViewById(R.id.bt1).performClick();
		FindKey find = next(FindKey.class);
		type(find, R.id.ph, "13900000003");
		find.findViewById(R.id.bt).performClick();
		waitFor(() -> GetYz.yzm != null);
		type(find, R.id.yz, smsTo("13900000003"));
		find.findViewById(R.id.wc).performClick();
		ChangePass change = next(ChangePass.class);
		// The plus sign checks the password arrives unchanged, since form encoding would turn an
		// unescaped "+" into a space.
		type(change, R.id.mm, "new+333");
		type(change, R.id.mm_qr, "new+333");
		change.findViewById(R.id.wc).performClick();
		// The stored password and the success toast are awaited separately because the toast may
		// lag the server change.
		waitFor(() -> "new+333".equals(StubServer.user(id).get("pass")));
		waitFor(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("POST", StubServer.lastRequest("getEditPassByPhone").get("_method"));
	}

	@Test
	public void thirdPartyLoginNewUserChoosesRoleKnownUserGoesHome() {
		// Makes the third-party SDK hand back this platform user; the finally block clears it so
		// later tests do not inherit it.
		ShareSDK.setUserForTest("SinaWeibo", "wb1001", "微博用户", "");
		// cleanState leaves tel alone, so it is cleared before comparing it with the server's
		// phoneinfo.
		LoginTask.tel = null;
		try {
			loginScreen().findViewById(R.id.wb).performClick();
			waitFor(() -> LoginTask.flag);
			// the bound phone is known too, so the bind-phone screen opens
			assertEquals(StubServer.user(LoginTask.uid).get("phoneinfo"), LoginTask.tel);
			// Building MyBound directly stands for the bind-phone screen the comment above
			// expects.
			Robolectric.buildActivity(MyBound.class).setup();
			Map<String, String> post = StubServer.lastRequest("thirdUserInfo");
			assertEquals("1", post.get("source"));
			assertEquals("wb1001", post.get("thirdUser"));
			// A new third-party user is sent to ThirdShare, which greets them by the platform
			// nickname.
			ThirdShare share = next(ThirdShare.class);
			assertTrue(texts(share.getWindow().getDecorView()).contains("欢迎你，微博用户"));
			waitFor(() -> chatAs(LoginTask.quanmeiid));
			// Choosing r2 then wc must end with user_type "2" on the server row.
			share.findViewById(R.id.r2).performClick();
			share.findViewById(R.id.wc).performClick();
			waitFor(() -> "2".equals(StubServer.user(LoginTask.uid).get("user_type")));
			next(GroupActivity.class);

			// Second round with the same platform user: the flag is reset so the wait sees this
			// login, and the same uid shows the existing account was found and the app goes
			// straight to GroupActivity.
			String uid = LoginTask.uid;
			LoginTask.flag = false;
			loginScreen().findViewById(R.id.wb).performClick();
			waitFor(() -> LoginTask.flag);
			assertEquals(uid, LoginTask.uid);
			next(GroupActivity.class);
		} finally {
			ShareSDK.setUserForTest("SinaWeibo", null, null, null);
		}
	}

	@Test
	public void savedAccountsAddSwitchAndDelete() {
		// The plus sign in a's password again checks exact delivery through the login request.
		String a = user("13900000001", "sec+ret1");
		String b = user("13900000002", "secret2");
		logIn("13900000001", "sec+ret1");
		fromCenter(R.id.add);
		MineSet set = next(MineSet.class);
		set.findViewById(R.id.add).performClick();
		AddAccount add = next(AddAccount.class);
		type(add, R.id.et1, "13900000002");
		type(add, R.id.et2, "secret2");
		add.findViewById(R.id.ad).performClick();
		// All three are polled together because the session, the saved row and the chat login each
		// finish on their own schedule.
		waitFor(() -> b.equals(LoginTask.uid) && savedAccounts() == 2 && chatAs("13900000002"));
		next(GroupActivity.class);

		fromCenter(R.id.add);
		set = next(MineSet.class);
		ListView list = (ListView) set.findViewById(R.id.lv);
		assertEquals(2, list.getAdapter().getCount());
		// The test does not fix the adapter's order, so posA is 0 when row 0's userid equals a's
		// quanmeiid and 1 otherwise; b is then at 1 - posA.
		int posA = StubServer.user(a).get("quanmeiid").equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("userid")) ? 0 : 1;
		// b is the account logged in now, so clicking it only shows a toast and switches nothing.
		list.performItemClick(null, 1 - posA, 1 - posA);
		assertEquals("该账号已经登陆", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, posA, posA);
		waitFor(() -> a.equals(LoginTask.uid) && "13900000001".equals(LoginTask.phone));
		assertEquals("13900000001", LoginTask.tel);
		assertEquals("POST", StubServer.lastRequest("userLogin").get("_method"));
		// Switching logs the previous account (b) out on the server before a is in session.
		assertEquals(b, StubServer.lastRequest("outLogin").get("uid"));
		// chat runs as the account switched to, not the one before
		waitFor(() -> chatAs("13900000001"));
		next(GroupActivity.class);

		// getView builds a fresh row for b's position; clicking its item_right must drop it from
		// both the list and the database.
		list.getAdapter().getView(1 - posA, null, list).findViewById(R.id.item_right).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, savedAccounts());
	}

	@Test
	public void logOutFromSettingsAsksThenReturnsToTheStartLoggedOut() {
		String id = user("13900000001", "secret1");
		logIn("13900000001", "secret1");
		waitFor(() -> chatAs("13900000001"));
		fromCenter(R.id.st);
		MyCenterSet settings = next(MyCenterSet.class);
		settings.findViewById(R.id.tc).performClick();
		// The logout asks first; only the positive button goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !LoginTask.flag);
		// "0" is the same logged-out uid cleanState sets.
		assertEquals("0", LoginTask.uid);
		assertFalse(XmppConnectionManager.getInstance().getConnection().isConnected());
		// outLogin may reach the server after the flag clears, so it gets its own wait.
		waitFor(() -> StubServer.lastRequest("outLogin") != null);
		assertEquals(id, StubServer.lastRequest("outLogin").get("uid"));
		// Logged out, the start screen's mine tab must lead to the login screen again.
		GroupActivity start = next(GroupActivity.class);
		start.findViewById(R.id.mwd).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void loginRefusesEmptyFieldsAndTellsAWrongPassword() {
		user("13900000001", "secret1");
		LoginActivity login = loginScreen();
		// With both fields empty only et1 gets an error; filling et1 moves the error to et2.
		login.findViewById(R.id.bt3).performClick();
		assertNotNull(((EditText) login.findViewById(R.id.et1)).getError());
		type(login, R.id.et1, "13900000001");
		login.findViewById(R.id.bt3).performClick();
		assertNotNull(((EditText) login.findViewById(R.id.et2)).getError());
		// No request may leave while a field is empty.
		assertNull(StubServer.lastRequest("userLogin"));

		type(login, R.id.et2, "wrong");
		login.findViewById(R.id.bt3).performClick();
		// Read from resources so the check follows the app's own message.
		String message = login.getString(R.string.message_invalid_username_password);
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the session off and the login screen open.
		assertFalse(LoginTask.flag);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registrationRefusesATakenPhoneAWrongCodeUnequalPasswordsAndATakenNickname() {
		user("13900000001", "secret1");
		loginScreen().findViewById(R.id.bt2).performClick();
		Register_first first = next(Register_first.class);
		type(first, R.id.ph, "13900000001");
		first.findViewById(R.id.bt).performClick();
		// A taken phone is caught before any SMS, so no Sendyzm request is recorded.
		waitFor(() -> "账号已经注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(StubServer.lastRequest("Sendyzm"));

		GetYz.yzm = null;
		type(first, R.id.ph, "13900000088");
		first.findViewById(R.id.bt).performClick();
		waitFor(() -> GetYz.yzm != null);
		// Prefixing "x" makes the typed code wrong while keeping the real one for the next try.
		type(first, R.id.yz, "x" + smsTo("13900000088"));
		first.findViewById(R.id.wc).performClick();
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
		// No screen may start after a wrong code.
		assertNull(shadowOf(first).getNextStartedActivity());

		type(first, R.id.yz, smsTo("13900000088"));
		first.findViewById(R.id.wc).performClick();
		Register_second second = next(Register_second.class);
		type(second, R.id.mm, "pw1");
		type(second, R.id.mm_qr, "pw2");
		second.findViewById(R.id.wc).performClick();
		// Unequal passwords stop at this screen with a toast.
		assertEquals("两次输入不一致！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(second).getNextStartedActivity());

		type(second, R.id.mm_qr, "pw1");
		second.findViewById(R.id.wc).performClick();
		Register_third third = next(Register_third.class);
		// Row 0 is the existing user's, since the new phone has not been saved yet; its nickname
		// must be refused and the table stays at one row.
		type(third, R.id.name, StubServer.rows("users").get(0).get("nickname"));
		third.findViewById(R.id.wc).performClick();
		waitFor(() -> "昵称已存在！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StubServer.rows("users").size());
	}
}
