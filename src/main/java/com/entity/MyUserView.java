/*
 * Holds references to the widgets of one user display (two text views among three, a circular
 * image, a plain image and a layout) so they can be set once and read back through getters; it
 * keeps no data of its own, only the views.
 */
package com.entity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.quanmeiapp.view.CircleImageView;

public class MyUserView {
/**
 * All start null; a getter returns null until its setter has been called.
 */
private TextView bir,sign,name;
private CircleImageView v1;
private ImageView v2;
private RelativeLayout h_bg;

public TextView getName() {
	return name;
}
public void setName(TextView name) {
	this.name = name;
}
public CircleImageView getV1() {
	return v1;
}
public void setV1(CircleImageView v1) {
	this.v1 = v1;
}
public ImageView getV2() {
	return v2;
}
public void setV2(ImageView v2) {
	this.v2 = v2;
}
public RelativeLayout getH_bg() {
	return h_bg;
}
public void setH_bg(RelativeLayout h_bg) {
	this.h_bg = h_bg;
}
public TextView getSign() {
	return sign;
}
public void setSign(TextView sign) {
	this.sign = sign;
}
public TextView getBir() {
	return bir;
}
public void setBir(TextView bir) {
	this.bir = bir;
}

}
