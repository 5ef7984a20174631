package com.ui.quanmeiapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows are wider than the list by getRightViewWidth() pixels (a left part that
 * fills the row and a right part, e.g. a delete button, beyond the edge). Swiping a row left
 * reveals its right part; swiping it right, or touching another row, hides it again.
 */
public class SwipeListView extends ListView {

	private int rightViewWidth;
	private int touchSlop;
	private float downX, downY;
	private View touchedRow;
	private View shownRow;
	private boolean swiping;

	public SwipeListView(Context context) {
		super(context);
		init(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		rightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
		if (attrs != null) {
			TypedArray a = CircleImageView.attrArray(context, attrs, "right_width");
			if (a != null) {
				rightViewWidth = a.getDimensionPixelSize(0, rightViewWidth);
				a.recycle();
			}
		}
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	/** Hides the right part of the given row (null is ignored). */
	public void deleteItem(View view) {
		if (view != null) {
			view.scrollTo(0, 0);
		}
		if (view == shownRow) {
			shownRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (shownRow != null && shownRow != touchedRow) {
				deleteItem(shownRow);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isSwipe(ev)) {
				swiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return touchedRow != null && dx > touchSlop && dx > dy;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			swiping = true;
			// The list drops its own press and pending click once the row is being swiped.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int start = touchedRow == shownRow ? rightViewWidth : 0;
			int x = start + (int) (downX - ev.getX());
			touchedRow.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			if (touchedRow.getScrollX() > rightViewWidth / 2) {
				touchedRow.scrollTo(rightViewWidth, 0);
				shownRow = touchedRow;
			} else {
				deleteItem(touchedRow);
			}
			break;
		}
		return true;
	}
}
