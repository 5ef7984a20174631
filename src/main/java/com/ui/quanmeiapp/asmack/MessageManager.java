package com.ui.quanmeiapp.asmack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat history in SQLite, one database per XMPP user (im_<user>.db). Table im_msg holds the
 * messages; NoticeManager's table im_notice (same database) holds the unread notices.
 */
public class MessageManager {
	private static MessageManager messageManager;
	private static String lastOwner = "";
	private final String owner;
	final DbHelper helper;

	private MessageManager(Context context, String owner) {
		this.owner = owner;
		helper = new DbHelper(context.getApplicationContext(), "im_" + owner + ".db");
	}

	/** The manager of the logged-in XMPP user (reopened when the user changes). */
	public static synchronized MessageManager getInstance(Context context) {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null && connection.getUser() != null) {
			lastOwner = StringUtils.parseName(connection.getUser());
		}
		if (messageManager == null || !messageManager.owner.equals(lastOwner)) {
			messageManager = new MessageManager(context, lastOwner);
		}
		return messageManager;
	}

	public long saveIMMessage(IMMessage msg) {
		ContentValues values = new ContentValues();
		values.put("peer", msg.getFromSubJid());
		values.put("content", msg.getContent());
		values.put("msg_type", msg.getMsgType());
		values.put("msg_time", msg.getTime());
		return helper.getWritableDatabase().insert("im_msg", null, values);
	}

	/** All messages with one peer, oldest first. */
	public List<IMMessage> getMessageListByFrom(String fromJid) {
		List<IMMessage> list = new ArrayList<IMMessage>();
		if (fromJid == null) {
			return list;
		}
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select content, msg_type, msg_time from im_msg where peer = ? order by _id",
				new String[] { fromJid });
		while (c.moveToNext()) {
			IMMessage msg = new IMMessage();
			msg.setFromSubJid(fromJid);
			msg.setContent(c.getString(0));
			msg.setMsgType(c.getInt(1));
			msg.setTime(c.getString(2));
			list.add(msg);
		}
		c.close();
		return list;
	}

	/** One row per peer: the last message and the count of unread notices, newest first. */
	public List<ChartHisBean> getRecentContactsWithLastMsg() {
		List<ChartHisBean> list = new ArrayList<ChartHisBean>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select m.peer, m.content, m.msg_time, (select count(*) from im_notice n"
						+ " where n.notice_from = m.peer and n.status = ?) from im_msg m"
						+ " where m._id = (select max(_id) from im_msg where peer = m.peer)"
						+ " order by m._id desc",
				new String[] { String.valueOf(Notice.UNREAD) });
		while (c.moveToNext()) {
			ChartHisBean bean = new ChartHisBean();
			bean.setFrom(c.getString(0));
			bean.setContent(c.getString(1));
			bean.setNoticeTime(c.getString(2));
			bean.setNoticeSum(c.getInt(3));
			list.add(bean);
		}
		c.close();
		return list;
	}

	public void delChatHisWithSb(String fromJid) {
		helper.getWritableDatabase().delete("im_msg", "peer = ?", new String[] { fromJid });
	}

	static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table im_msg (_id integer primary key autoincrement,"
					+ " peer text, content text, msg_type integer, msg_time text)");
			db.execSQL("create table im_notice (_id integer primary key autoincrement,"
					+ " notice_type integer, notice_from text, content text, notice_time text,"
					+ " status integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
