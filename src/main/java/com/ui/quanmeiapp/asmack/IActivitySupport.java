package com.ui.quanmeiapp.asmack;

import android.app.ProgressDialog;
import android.content.Context;

import com.entity.LoginConfig;
import com.ui.quanmeiapp.cityselect.CityApplication;

/**
 * What the login tasks (LoginTask, ChangeAcc, PostThirdInfor, XmAsyn) need from the screen that
 * runs them. Implemented by ActivitySupport.
 */
public interface IActivitySupport {

	Context getContext();

	ProgressDialog getProgressDialog();

	CityApplication getEimApplication();

	LoginConfig getLoginConfig();

	void saveLoginConfig(LoginConfig loginConfig);

	/** Starts the chat service (IMChatService). */
	void startService();

	/** Stops the chat service. */
	void stopService();

	boolean validateInternet();

	void checkMemoryCard();

	void showToast(String text);

	/** Asks "exit?" and logs out. */
	void isExit();
}
