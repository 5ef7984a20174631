/*
 * Plain holder for login and chat connection settings, filled and read through its setters and
 * getters, with no logic of its own.
 */
package com.entity;

/**
 * Login and XMPP connection settings (kept by ActivitySupport.getLoginConfig/saveLoginConfig).
 */
public class LoginConfig {
	private String xmppHost;
	/**
	 * Integer rather than int, so the port can stay null until it is set; unboxing that null into
	 * an int would throw.
	 */
	private Integer xmppPort;
	private String xmppServiceName;
	private String username;
	private String password;
	/**
	 * The boolean flags start as false until a setter changes them.
	 */
	private boolean isAutoLogin;
	private boolean isNovisible;
	private boolean isRemember;
	private boolean isFirstStart;
	private boolean isOnline;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public Integer getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(Integer xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	/**
	 * Boolean accessors drop the is prefix of their fields, so this pair is isAutoLogin and
	 * setAutoLogin over the field isAutoLogin.
	 */
	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public boolean isNovisible() {
		return isNovisible;
	}

	public void setNovisible(boolean isNovisible) {
		this.isNovisible = isNovisible;
	}

	public boolean isRemember() {
		return isRemember;
	}

	public void setRemember(boolean isRemember) {
		this.isRemember = isRemember;
	}

	public boolean isFirstStart() {
		return isFirstStart;
	}

	public void setFirstStart(boolean isFirstStart) {
		this.isFirstStart = isFirstStart;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
}
