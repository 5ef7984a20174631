package com.entity;

/**
 * One XMPP message read by GetXml: from, to, type and body.
 */
public class ChatMessage {
	private String from;
	private String to;
	private String type;
	private String content;

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
