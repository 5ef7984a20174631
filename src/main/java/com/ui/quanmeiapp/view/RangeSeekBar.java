/*
 * Keeps the two selected values as fractions of the range and converts them to T only when they
 * are read, rounding for integer types. Screen x maps linearly onto these fractions along a track
 * inset by one thumb radius at each end. On touch down the nearer thumb is chosen, each move
 * shifts it, and up or cancel clears the press and reports both values. The setters clamp their
 * values and report nothing.
 */
package com.ui.quanmeiapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between absoluteMin and absoluteMax. The listener hears
 * the new values when a thumb is let go; values set in code are clamped to the range and to each
 * other and are not reported.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin, absoluteMax;
	/**
	 * The bounds are stored as doubles, so the arithmetic is the same for any Number type.
	 */
	private final double absMin, absMax;
	/** Selected values as fractions 0..1 of the range. */
	private double normalizedMin = 0d, normalizedMax = 1d;
	private OnRangeSeekBarChangeListener<T> listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float thumbRadius;
	private int pressedThumb; // 0 none, 1 min, 2 max

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		absoluteMin = absoluteMinValue;
		absoluteMax = absoluteMaxValue;
		absMin = absoluteMinValue.doubleValue();
		absMax = absoluteMaxValue.doubleValue();
		// 12 dp in pixels. It sets the thumb size, the track inset and the measured height.
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return toValue(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return toValue(normalizedMax);
	}

	public void setSelectedMinValue(T value) {
		if (value == null) {
			return;
		}
		// The min stays between 0 and the current max. For example, with a range of 0..100 and the
		// max at 0.6, setting 80 stores 0.6, which reads back as 60.
		normalizedMin = Math.max(0d, Math.min(normalizedMax, toNormalized(value)));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		if (value == null) {
			return;
		}
		normalizedMax = Math.min(1d, Math.max(normalizedMin, toNormalized(value)));
		invalidate();
	}

	private double toNormalized(T value) {
		// An empty range would divide by zero, so every value maps to 0 instead.
		if (absMax == absMin) {
			return 0d;
		}
		return (value.doubleValue() - absMin) / (absMax - absMin);
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// For example, a range of 10..20 at 0.25 gives 12.5. An Integer bar rounds this to 13, and
		// a Double bar keeps 12.5.
		double v = absMin + normalized * (absMax - absMin);
		Number n;
		// The class of absoluteMin decides which boxed type is returned. Any type not listed here
		// comes back as a Double.
		if (absoluteMin instanceof Integer) {
			n = Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Long) {
			n = Long.valueOf(Math.round(v));
		} else if (absoluteMin instanceof Short) {
			n = Short.valueOf((short) Math.round(v));
		} else if (absoluteMin instanceof Byte) {
			n = Byte.valueOf((byte) Math.round(v));
		} else if (absoluteMin instanceof Float) {
			n = Float.valueOf((float) v);
		} else {
			n = Double.valueOf(v);
		}
		return (T) n;
	}

	private float lineLeft() {
		return getPaddingLeft() + thumbRadius;
	}

	private float lineWidth() {
		// The track length is the width less the padding and one thumb radius at each end, so a
		// thumb at 0 or at 1 stays fully inside the view.
		return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
	}

	private float toScreen(double normalized) {
		return (float) (lineLeft() + normalized * lineWidth());
	}

	private double screenToNormalized(float x) {
		float width = lineWidth();
		// When the view is no wider than its padding and thumbs, every x maps to 0.
		if (width <= 0) {
			return 0d;
		}
		// A touch past either end of the track puts the thumb at that end.
		return Math.max(0d, Math.min(1d, (x - lineLeft()) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 200;
		// With no width constraint, the bar asks for 200 px.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// The height is two thumb diameters plus a third of one, plus padding. At a density of 1
		// this is 24 + 8 = 32 px. A given height limit can shrink it.
		int height = (int) (thumbRadius * 2 + thumbRadius * 2 / 3) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(lineLeft(), cy, lineLeft() + lineWidth(), cy, paint);
		float minX = toScreen(normalizedMin);
		float maxX = toScreen(normalizedMax);
		paint.setColor(Color.RED);
		// The selected span is drawn in red over the grey track.
		canvas.drawLine(minX, cy, maxX, cy, paint);
		drawThumb(canvas, minX, cy, pressedThumb == 1);
		drawThumb(canvas, maxX, cy, pressedThumb == 2);
	}

	private void drawThumb(Canvas canvas, float x, float cy, boolean pressed) {
		paint.setColor(pressed ? Color.LTGRAY : Color.WHITE);
		canvas.drawCircle(x, cy, thumbRadius, paint);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(thumbRadius / 5);
		canvas.drawCircle(x, cy, thumbRadius, paint);
		// Puts back the fill style and track stroke width that onDraw set, so the next drawThumb
		// call starts from the same paint state.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(thumbRadius / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The distance from the touch to each thumb's centre decides which thumb is pressed.
			float toMin = Math.abs(x - toScreen(normalizedMin));
			float toMax = Math.abs(x - toScreen(normalizedMax));
			// When the thumbs overlap, the one that can still move in the touched direction wins.
			if (toMin < toMax || (toMin == toMax && x < toScreen(normalizedMin))) {
				pressedThumb = 1;
			} else {
				pressedThumb = 2;
			}
			if (getParent() != null) {
				// Stops a scrolling parent from taking the drag away from the thumb.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel keeps the last moved position, and only a real release moves to the final
			// x. The listener hears both cases.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				moveThumb(x);
			}
			pressedThumb = 0;
			invalidate();
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveThumb(float x) {
		double value = screenToNormalized(x);
		if (pressedThumb == 1) {
			// A dragged thumb stops at the other thumb's position instead of crossing it.
			normalizedMin = Math.min(value, normalizedMax);
		} else if (pressedThumb == 2) {
			normalizedMax = Math.max(value, normalizedMin);
		}
		invalidate();
	}
}
