/*
 * Builds an AlertDialog whose content is three WheelViews of equal weight placed side by side, the
 * year wheel covering this year and the next nine. The day wheel gets no adapter until updateDays
 * runs. It is rebuilt each time the year or month wheel changes, so its length matches the chosen
 * month. Wheel positions are zero-based; the positive button turns them into calendar values
 * before calling the listener.
 */
package com.tools.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A date dialog of three wheels (year, month, day), starting at today. "确定" reports the chosen
 * date with the month counted from 1.
 */
public class MyDateTimePickerDialog extends AlertDialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth);
	}

	private static final int YEARS = 10;

	private WheelView yearWheel, monthWheel, dayWheel;
	/**
	 * The year at construction. Year wheel item i stands for firstYear + i.
	 */
	private int firstYear;

	public MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener) {
		super(context);
		Calendar now = Calendar.getInstance();
		firstYear = now.get(Calendar.YEAR);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		yearWheel = addWheel(context, layout, new NumericWheelAdapter(firstYear, firstYear + YEARS - 1));
		monthWheel = addWheel(context, layout, new NumericWheelAdapter(1, 12));
		dayWheel = addWheel(context, layout, null);
		monthWheel.setCyclic(true);
		dayWheel.setCyclic(true);
		// Calendar.MONTH is zero-based, matching the wheel index: March gives 2, which the wheel
		// shows as "3".
		monthWheel.setCurrentItem(now.get(Calendar.MONTH));
		// Must run before the day is set. The day wheel has no items until then, and changeItem
		// ignores any index while the count is 0.
		updateDays();
		// The day of month is 1-based and the wheel is 0-based, so the 15th becomes item 14.
		dayWheel.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelChangedListener monthOrYear = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Listeners are attached only after the starting positions are set, so setting those
		// positions does not call updateDays again.
		yearWheel.addChangingListener(monthOrYear);
		monthWheel.addChangingListener(monthOrYear);

		setView(layout);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDateTimeSet(firstYear + yearWheel.getCurrentItem(),
							monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	private WheelView addWheel(Context context, LinearLayout layout, WheelAdapter adapter) {
		WheelView wheel = new WheelView(context);
		if (adapter != null) {
			wheel.setAdapter(adapter);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		layout.addView(wheel, lp);
		return wheel;
	}

	/** Gives the day wheel as many days as the chosen month has, keeping the day if it fits. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the current time fields, so only the year, the zero-based month and day 1
		// are set. A leap year's February then reports 29 days.
		c.set(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the kept day: index 30 (the 31st) in a 30-day month becomes index 29, the 30th.
		int day = Math.min(dayWheel.getCurrentItem(), days - 1);
		// setAdapter resets the offset but not currentItem, so the next line re-applies the
		// clamped index. No listener fires when the index is unchanged.
		dayWheel.setAdapter(new NumericWheelAdapter(1, days));
		dayWheel.setCurrentItem(day);
	}
}
