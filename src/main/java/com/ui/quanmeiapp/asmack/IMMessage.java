package com.ui.quanmeiapp.asmack;

import java.io.Serializable;

/**
 * One chat message kept by MessageManager. msgType 0 = received from the peer, 1 = sent by me.
 * content is the "[n]payload" body, time is "yyyy-MM-dd HH:mm:ss", fromSubJid is the peer's bare JID.
 */
public class IMMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int RECEIVE = 0;
	public static final int SEND = 1;

	private String content;
	private String time;
	private String fromSubJid;
	private int msgType = RECEIVE;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFromSubJid() {
		return fromSubJid;
	}

	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
