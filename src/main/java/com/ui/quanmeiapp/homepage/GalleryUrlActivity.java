/*
 * Shows a full-screen pager of images passed in as one string extra "image", opening at the index
 * in "position". A counter shows the current page as "n/total". The public static handler lets
 * other code change the chrome: message 0 hides the info bar and turns the background black, and
 * message 1 toggles between that state and a visible bar on a white background. onDestroy clears
 * pending messages and resets the static handler only when it still belongs to this instance.
 */
package com.ui.quanmeiapp.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryUrlActivity extends ActivitySupport{

	private Button backButton;
	public static Handler handler;
	private Handler ownHandler;
	private GalleryViewPager mViewPager;
	/**
	 * true while the info bar is hidden; message 1 flips it.
	 */
	private boolean flag = true;
	private LinearLayout pageLayout, infoBar;
	private TextView num;
	private String[] urls;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mygallery);
		pageLayout = (LinearLayout) findViewById(R.id.pl);
		infoBar = (LinearLayout) findViewById(R.id.rl);
		backButton = (Button) findViewById(R.id.fh);
		num = (TextView) findViewById(R.id.num);
		Intent it = getIntent();
		int position = it.getIntExtra("position", 0);
		String ima = it.getStringExtra("image");
		// urls.length is the total shown in the page counter, so the adapter list and the counter
		// come from the same array.
		urls = StringUtil.convertStrToArray(ima);
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, urls);

		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, list);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				// currentPosition is zero-based, so the first of five images shows "1/5".
				num.setText((currentPosition + 1) + "/" + urls.length);
			}
		});
		// The page opens with the bar hidden on black, which is the state that flag = true stands
		// for.
		infoBar.setVisibility(View.INVISIBLE);
	
		pageLayout.setBackgroundColor(Color.BLACK);
		mViewPager = (GalleryViewPager) findViewById(R.id.mygallery);
		mViewPager.setOffscreenPageLimit(3);// 这里的数字是左右预加载的数量
		mViewPager.setAdapter(pagerAdapter);
		// The start page is set after the adapter is attached, because the pager has no pages to
		// select before that.
		mViewPager.setCurrentItem(position);
		
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Forces the hidden, black state whatever flag holds.
				case 0:
					infoBar.setVisibility(View.INVISIBLE);
					pageLayout.setBackgroundColor(Color.BLACK);
					break;
				case 1:
					if (flag) {
						infoBar.setVisibility(View.VISIBLE);
						pageLayout.setBackgroundColor(Color.WHITE);
						flag = false;
					} else if (!flag) {
						infoBar.setVisibility(View.INVISIBLE);
						pageLayout.setBackgroundColor(Color.BLACK);
						flag = true;
					}
					break;

				default:
					break;
				}
				return flag;
			}
		});
		// Keeps this instance's own handler, so onDestroy can tell whether the static field was
		// replaced by a newer gallery.
		ownHandler = handler;
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ownHandler != null) {
			// Passing null removes every pending callback and message, so none runs after the
			// activity is gone.
			ownHandler.removeCallbacksAndMessages(null);
		}
		// Only this instance's handler is cleared, which leaves a handler set by a later gallery
		// in place.
		if (handler == ownHandler) {
			handler = null;
		}
		ownHandler = null;
	}
}
