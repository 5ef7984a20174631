/*
 * Makes every RadioButton anywhere below this group mutually exclusive. After inflation it walks
 * the view tree once and gathers the buttons into a list. It then gives each button the same
 * listener, which unchecks every other checked button whenever one is turned on.
 */
package com.ui.quanmeiapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RadioGroup whose RadioButtons may sit inside nested layouts (e.g. a RelativeLayout holding a
 * button and its badge). Checking any of them unchecks all the others.
 */
public class MyRadioGroup extends RadioGroup {

	private List<RadioButton> buttons = new ArrayList<RadioButton>();

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs only after inflation, so buttons added later are not in the list and are not
		// tied to the others.
		collect(this);
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (!isChecked) {
					return;
				}
				for (RadioButton other : buttons) {
					// setChecked(false) calls this listener again with isChecked false, which
					// returns at once, so the loop does not recurse.
					if (other != button && other.isChecked()) {
						other.setChecked(false);
					}
				}
			}
		};
		for (RadioButton button : buttons) {
			// This replaces any change listener the button already had.
			button.setOnCheckedChangeListener(listener);
		}
	}

	/**
	 * The search is depth-first: it descends into every ViewGroup and stores each RadioButton it
	 * finds.
	 */
	private void collect(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				buttons.add((RadioButton) child);
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child);
			}
		}
	}
}
