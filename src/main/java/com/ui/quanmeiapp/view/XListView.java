package com.ui.quanmeiapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header as its row 0 (so adapter rows start at position 1)
 * and, when setPullLoadEnable(true), a "more" footer. Pulling past the header height and letting
 * go calls onRefresh; tapping the footer or pulling up at the end calls onLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String PULL_TEXT = "下拉刷新";
	private static final String RELEASE_TEXT = "松开刷新";
	private static final String REFRESHING_TEXT = "正在刷新...";
	private static final String MORE_TEXT = "查看更多";
	private static final String LOADING_TEXT = "正在加载...";

	private IXListViewListener listener;
	private LinearLayout headerView;
	private LinearLayout headerContent;
	private TextView headerText;
	private TextView headerTime;
	private TextView footerView;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loadingMore;
	private float lastY = -1;
	private float downY;
	private int touchSlop;
	private int pullUp;
	/** True while the current gesture is pulling the header (the list itself saw a cancel). */
	private boolean pullingHeader;
	private int refreshHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A list row with height 0 in its layout params is measured at its natural height, so the
		// header's height is set on a container inside it.
		headerView = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setTextColor(Color.GRAY);
		headerText.setText(PULL_TEXT);
		headerContent.addView(headerText);
		headerTime = new TextView(context);
		headerTime.setTextColor(Color.GRAY);
		headerContent.addView(headerTime);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.GRAY);
		footerView.setText(MORE_TEXT);
		footerView.setMinHeight(refreshHeight * 5 / 6);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// A list still gives a GONE row its height, so the footer text sits in a wrapper that
		// measures to nothing while the text is hidden.
		LinearLayout footerWrap = new LinearLayout(context);
		footerWrap.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addFooterView(footerWrap, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the "more" footer and pull-up loading. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerView.setText(MORE_TEXT);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		headerText.setText(PULL_TEXT);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerView.setText(MORE_TEXT);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore || listener == null) {
			return;
		}
		loadingMore = true;
		footerView.setText(LOADING_TEXT);
		listener.onLoadMore();
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		height = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			downY = lastY;
			pullUp = 0;
			pullingHeader = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (pullingHeader || ev.getRawY() - downY > touchSlop)) {
				if (!pullingHeader) {
					// The list drops its press, so letting go does not click the row under the finger.
					pullingHeader = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				int height = headerHeight() + (int) (deltaY / 1.8f);
				setHeaderHeight(height);
				headerText.setText(height >= refreshHeight ? RELEASE_TEXT : PULL_TEXT);
				setSelection(0);
				return true;
			}
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				pullUp -= (int) deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				if (headerHeight() >= refreshHeight && listener != null) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					headerText.setText(REFRESHING_TEXT);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (pullUp > refreshHeight) {
				startLoadMore();
			}
			pullUp = 0;
			if (pullingHeader) {
				pullingHeader = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
