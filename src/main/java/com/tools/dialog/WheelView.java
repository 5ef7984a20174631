/*
 * Draws the adapter's labels in rows two text sizes tall around a centre row and turns touch input
 * into item changes. Drag events from the GestureDetector and fling steps from the Scroller both
 * feed doScroll. doScroll adds up pixels in offset and turns each full row height into a change of
 * currentItem; justify then settles what is left over. changeItem is the only place currentItem
 * changes, and it notifies each changing listener of the old and new index. Cyclic wheels wrap
 * indices with a non-negative modulo, while others stop at their ends.
 */
package com.tools.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items from a WheelAdapter. The centre row is the current item; dragging or
 * flinging turns the wheel, which then snaps to the nearest item. TEXT_SIZE (pixels) is read at
 * every draw, so it may be changed before the wheel is shown.
 */
public class WheelView extends View {

	/**
	 * The measured height is five item heights. onDraw paints one extra row above and below, so
	 * items scrolling in are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Item text size in pixels. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	/**
	 * Starts at 0 and, once changed through changeItem, always lies within the adapter's range at
	 * that time.
	 */
	private int currentItem;
	private boolean cyclic;
	/** Pixels the items are drawn shifted down from their rest position while turning. */
	private int offset;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector detector;
	private Scroller scroller;
	/**
	 * The Scroller position seen at the previous frame, so each frame passes only the change since
	 * then.
	 */
	private int lastScrollY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Twenty scaled pixels, so the size follows the user's font-scale setting.
		TEXT_SIZE = (int) (20 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a touch grabs the wheel. Returning true is needed for
				// the detector to report the later scroll and fling events.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so the sign is flipped: a
				// finger moving down gives a positive delta and shows earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at 0 with very wide limits so they never cut it short.
				// computeScroll then feeds its positions into doScroll.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
				invalidate();
				return true;
			}
		});
		// With long press off, a slow held drag still produces scroll events.
		detector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter drops any partial turn. currentItem is kept, so callers set it again when
		// the range changes.
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		offset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Non-negative modulo: with 12 items, index -1 becomes 11 and index 12 becomes 0.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	/** Turns the wheel by delta pixels (positive moves the items down, to earlier ones). */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		offset += delta;
		// Integer division truncates toward zero, so the item changes only after a full row height
		// in either direction. With h 40 and offset 95, steps is 2 and 15 pixels remain.
		int steps = offset / h;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At the top, only the rows that exist above are used: from item 1 with steps 3, steps
			// becomes 1 and pos becomes 0.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			// At the bottom, steps turns negative: from item 10 of 12 with steps -4, steps becomes
			// -1 and pos becomes 11.
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		offset -= steps * h;
		// A non-cyclic wheel cannot be pulled past its first or last item, so any leftover in that
		// direction is dropped.
		if (!cyclic && ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0))) {
			offset = 0;
		}
		changeItem(pos);
		invalidate();
	}

	/** Snaps to the nearest item. */
	private void justify() {
		int h = getItemHeight();
		// A leftover beyond half a row moves one more row. With h 40 and offset 25, doScroll(15)
		// brings the offset to 40, which becomes one step.
		if (offset > h / 2) {
			doScroll(h - offset);
		} else if (offset < -h / 2) {
			doScroll(-h - offset);
		}
		// Whatever remains, including a clamped end, is cleared so the current item sits centred.
		offset = 0;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing. Each fling step requests another frame until the scroller
		// finishes, and then the wheel snaps.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (getParent() != null) {
			// Stops a scrolling parent from taking over vertical drags on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// When the lift was not taken by the detector and no fling is running, the wheel snaps at
		// once. After a fling, computeScroll does the snapping instead.
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// Allows one "0" width per character of the widest label plus one text size on each side.
		// Two characters are assumed while there is no adapter.
		int length = adapter == null ? 2 : Math.max(1, adapter.getMaximumLength());
		int width = (int) (paint.measureText("0") * length) + TEXT_SIZE * 2;
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		float cy = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, paint);
		canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, paint);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The ascent is negative, so textCentre is usually negative. Subtracting it moves the
		// baseline down until the middle of the text sits on the row centre.
		float textCentre = (fm.ascent + fm.descent) / 2;
		// For five visible rows half is 3, so rows -3..3 are painted and the outer ones show while
		// sliding in.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i sits i row heights from the centre plus the running offset, which animates the
			// turn between item changes.
			canvas.drawText(text, getWidth() / 2f, cy + i * h + offset - textCentre, paint);
		}
	}
}
