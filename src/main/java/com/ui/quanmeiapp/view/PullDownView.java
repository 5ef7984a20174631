package com.ui.quanmeiapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list with pull-to-refresh and load-more. Pulling the list down past its top and letting go
 * calls onRefresh; tapping the footer, or (with auto fetch on) scrolling to the last row, calls
 * onLoadMore. The refresh header sits above the ListView, not inside it, so list positions are
 * the adapter's positions.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String PULL_TEXT = "下拉刷新";
	private static final String RELEASE_TEXT = "松开刷新";
	private static final String REFRESHING_TEXT = "正在刷新...";
	private static final String MORE_TEXT = "查看更多";
	private static final String LOADING_TEXT = "正在加载...";

	private TextView header;
	private TextView footer;
	private ScrollOverListView listView;
	private OnPullDownListener listener;
	private boolean autoFetchMore;
	private boolean hasFooter = true;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean pulling;
	private float downY;
	private int touchSlop;
	private int refreshHeight;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		refreshHeight = (int) (50 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setText(PULL_TEXT);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		listView = new ScrollOverListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setTextColor(Color.GRAY);
		footer.setText(MORE_TEXT);
		footer.setMinHeight(refreshHeight);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		listView.addFooterView(footer, null, false);
		listView.onBottom = new Runnable() {
			@Override
			public void run() {
				if (autoFetchMore) {
					loadMore();
				}
			}
		};
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/** With enable true, scrolling to the last row loads more by itself (and a removed footer comes back). */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		if (enable && !hasFooter) {
			listView.addFooterView(footer, null, false);
			hasFooter = true;
		}
	}

	/** Removes the "more" footer: there is nothing more to load. */
	public void removeFooter() {
		if (hasFooter) {
			listView.removeFooterView(footer);
			hasFooter = false;
		}
	}

	/** A load has finished; isNoMore true means no further page exists. */
	public void notifyDidDataLoad(boolean isNoMore) {
		loadingMore = false;
		footer.setText(MORE_TEXT);
		if (isNoMore) {
			removeFooter();
		}
	}

	/** The refresh started by onRefresh has finished: the header closes. */
	public void notifyDidRefresh(boolean isEmpty) {
		refreshing = false;
		setHeaderHeight(0);
		header.setText(PULL_TEXT);
	}

	/** The page asked for by onLoadMore has arrived. */
	public void notifyDidLoadMore(boolean isEmpty) {
		loadingMore = false;
		footer.setText(MORE_TEXT);
	}

	private void loadMore() {
		if (loadingMore || refreshing || !hasFooter || listener == null) {
			return;
		}
		loadingMore = true;
		footer.setText(LOADING_TEXT);
		listener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	private boolean listAtTop() {
		if (listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && listAtTop() && ev.getY() - downY > touchSlop) {
				pulling = true;
				downY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				pulling = true;
				int height = (int) ((ev.getY() - downY) / 2);
				setHeaderHeight(height);
				header.setText(height >= refreshHeight ? RELEASE_TEXT : PULL_TEXT);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling && !refreshing) {
				pulling = false;
				if (listener != null
						&& ((LayoutParams) header.getLayoutParams()).height >= refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					header.setText(REFRESHING_TEXT);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
