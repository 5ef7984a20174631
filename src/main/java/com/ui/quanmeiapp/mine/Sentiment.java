/*
 * Only inflates R.layout.sentiment; the screen has no input handling or state.
 */
package com.ui.quanmeiapp.mine;

import android.app.Activity;
import android.os.Bundle;

import com.ui.quanmeiapp.R;

/**
 * 情感中心
 */
public class Sentiment extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sentiment);
	}
}
