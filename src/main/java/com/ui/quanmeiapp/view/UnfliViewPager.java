package com.ui.quanmeiapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that cannot be swiped: pages change only through setCurrentItem (the tab bar).
 * Touches pass through to the page content.
 */
public class UnfliViewPager extends ViewPager {

	public UnfliViewPager(Context context) {
		super(context);
	}

	public UnfliViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
