package com.ui.quanmeiapp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ui.quanmeiapp.R;

/**
 * The bottom menu for choosing a picture: "take photo" (R.id.btn_take_photo) and "pick from
 * album" (R.id.btn_pick_photo) go to the caller's listener; "cancel" or a touch outside the menu
 * closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View menuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		menuView = inflater.inflate(R.layout.alert_dialog, null);
		Button takePhoto = (Button) menuView.findViewById(R.id.btn_take_photo);
		Button pickPhoto = (Button) menuView.findViewById(R.id.btn_pick_photo);
		Button cancel = (Button) menuView.findViewById(R.id.btn_cancel);
		takePhoto.setOnClickListener(itemsOnClick);
		pickPhoto.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Half-transparent shade over the screen behind the menu.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		menuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int top = menuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
	}
}
