package com.ui.quanmeiapp.asmack;

/**
 * One row of the recent chats: the peer's bare JID, the last message body and time, and the
 * count of unread messages from that peer.
 */
public class ChartHisBean {
	private String from;
	private String content;
	private String noticeTime;
	private Integer noticeSum;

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

	public Integer getNoticeSum() {
		return noticeSum;
	}

	public void setNoticeSum(Integer noticeSum) {
		this.noticeSum = noticeSum;
	}
}
