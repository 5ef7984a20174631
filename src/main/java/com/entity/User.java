package com.entity;

import java.io.Serializable;

/**
 * A chat contact (roster entry): JID, display name and presence. Serializable so that it can
 * travel in broadcast intents.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String JID;
	private String name;
	private boolean available;

	public String getJID() {
		return JID;
	}

	public void setJID(String JID) {
		this.JID = JID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}



	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
