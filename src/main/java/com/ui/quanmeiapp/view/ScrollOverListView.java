package com.ui.quanmeiapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The ListView inside a PullDownView. The screen's own scroll listener still gets every call; the
 * list also tells its PullDownView when the user scrolls to the last row.
 */
public class ScrollOverListView extends ListView {

	private OnScrollListener outerListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/** Run when the user scrolls the last row into view; set by PullDownView. */
	Runnable onBottom;

	public ScrollOverListView(Context context) {
		super(context);
		init();
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (outerListener != null) {
					outerListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (outerListener != null) {
					outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount && onBottom != null) {
					onBottom.run();
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		outerListener = l;
	}
}
