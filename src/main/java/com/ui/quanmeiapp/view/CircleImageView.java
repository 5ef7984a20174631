/*
 * Draws the image clipped to a circle centred in the view, with up to two rings of equal thickness
 * around it. The two-argument constructor reads three app attributes through attrArray, which
 * SwipeListView also uses. onDraw then clips the canvas, lets ImageView draw inside the clip, and
 * strokes the rings outside it.
 */
package com.ui.quanmeiapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle (round avatars). Optional attributes border_thickness,
 * border_inside_color and border_outside_color draw two rings around it.
 */
public class CircleImageView extends ImageView {

	private int borderThickness = 0;
	private int insideColor = Color.TRANSPARENT;
	private int outsideColor = Color.TRANSPARENT;
	private Path clip = new Path();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = attrArray(context, attrs, "border_thickness");
			if (a != null) {
				borderThickness = a.getDimensionPixelSize(0, 0);
				a.recycle();
			}
			a = attrArray(context, attrs, "border_inside_color");
			if (a != null) {
				insideColor = a.getColor(0, insideColor);
				a.recycle();
			}
			a = attrArray(context, attrs, "border_outside_color");
			if (a != null) {
				outsideColor = a.getColor(0, outsideColor);
				a.recycle();
			}
		}
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/** Looks the app attribute up by name, so the view works whether or not the app declares it. */
	static TypedArray attrArray(Context context, AttributeSet attrs, String name) {
		// getIdentifier returns 0 when the app package has no attribute of that name. A
		// one-element attribute array puts the value at index 0, which is why callers read index
		// 0.
		int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
		if (id == 0) {
			return null;
		}
		return context.obtainStyledAttributes(attrs, new int[] { id });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A view that has not been laid out has no circle to draw.
		if (w == 0 || h == 0) {
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		clip.reset();
		// The image circle leaves room for both rings. With a radius of 50 and a thickness of 5,
		// the image gets a radius of 40.
		clip.addCircle(cx, cy, radius - 2 * borderThickness, Path.Direction.CW);
		// Saving and restoring limits the clip to the image, so the rings drawn afterwards are not
		// cut away.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderThickness > 0) {
			borderPaint.setStrokeWidth(borderThickness);
			borderPaint.setColor(insideColor);
			// A stroke is centred on its circle. With a radius of 50 and a thickness of 5, the
			// inside ring at 42.5 covers 40 to 45, and the outside ring at 47.5 covers 45 to 50.
			canvas.drawCircle(cx, cy, radius - borderThickness * 1.5f, borderPaint);
			borderPaint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius - borderThickness / 2f, borderPaint);
		}
	}
}
