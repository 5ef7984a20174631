package com.ui.quanmeiapp.push;

/**
 * Push state MyReceiver reads: custom push messages are passed on as the
 * "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION" broadcast only while isForeground is true.
 */
public class MainPush {

	public static boolean isForeground = false;
}
