package com.ui.quanmeiapp.asmack;

import java.io.Serializable;

/**
 * A notice kept by NoticeManager: one per received chat message (type CHAT_MSG) until it is read.
 * status 1 = unread. NewChat makes type 3 (subscription request) notices.
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int CHAT_MSG = 4;
	public static final int UNREAD = 1;

	private String from;
	private String content;
	private String noticeTime;
	private int noticeType = CHAT_MSG;
	private int status = UNREAD;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public int getStatus() {
		return status;
	}
}
