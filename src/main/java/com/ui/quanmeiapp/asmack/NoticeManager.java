package com.ui.quanmeiapp.asmack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Notices (one per received chat message) in the table im_notice of MessageManager's database.
 * status 1 = unread, 0 = read.
 */
public class NoticeManager {
	private final MessageManager.DbHelper helper;

	private NoticeManager(MessageManager.DbHelper helper) {
		this.helper = helper;
	}

	public static NoticeManager getInstance(Context context) {
		return new NoticeManager(MessageManager.getInstance(context).helper);
	}

	public long saveNotice(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("notice_type", notice.getNoticeType());
		values.put("notice_from", notice.getFrom());
		values.put("content", notice.getContent());
		values.put("notice_time", notice.getNoticeTime());
		values.put("status", notice.getStatus());
		return helper.getWritableDatabase().insert("im_notice", null, values);
	}

	/** Sets the status of every notice from this JID (0 = read). */
	public void updateStatusByFrom(String from, int status) {
		if (from == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", status);
		helper.getWritableDatabase().update("im_notice", values, "notice_from = ?",
				new String[] { from });
	}

	public void delNoticeHisWithSb(String from) {
		helper.getWritableDatabase().delete("im_notice", "notice_from = ?", new String[] { from });
	}

	/** The count of unread chat notices from everyone. */
	public int getUnReadNoticeCount() {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select count(*) from im_notice where status = ?",
				new String[] { String.valueOf(Notice.UNREAD) });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}
}
