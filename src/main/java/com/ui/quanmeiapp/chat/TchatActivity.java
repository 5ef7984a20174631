package com.ui.quanmeiapp.chat;

/**
 * The chosen chat background: GetGroundBitmap (BackMaps) shows entry bgNum - 5 of the server's
 * background list when bgNum > 4. Nothing opens a screen of this name, so only the value is kept.
 */
public class TchatActivity {
	public static int bgNum = 11;
}
