package com.ui.quanmeiapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A ScrollView that reports, once a drag by the user has come to rest, whether it stopped at the
 * bottom (onBottom), at the top (onTop) or in between (onScroll).
 */
public class LazyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();
	}

	private OnScrollListener onScrollListener;
	private View view;
	private float downY;
	private boolean dragged;
	private int lastScrollY = -1;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Checks again until the scroll position stops changing (a fling may still be moving).
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				handler.sendEmptyMessageDelayed(1, 100);
			} else {
				lastScrollY = -1;
				report();
			}
			return true;
		}
	});

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the scroll view's content view, which decides where the bottom is. */
	public View getView() {
		view = getChildAt(0);
		return view;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	private void report() {
		if (onScrollListener == null) {
			return;
		}
		View content = view != null ? view : getChildAt(0);
		if (content != null && content.getMeasuredHeight() <= getScrollY() + getHeight()) {
			onScrollListener.onBottom();
		} else if (getScrollY() == 0) {
			onScrollListener.onTop();
		} else {
			onScrollListener.onScroll();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragged) {
				lastScrollY = -1;
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 100);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
