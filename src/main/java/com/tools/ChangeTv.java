/*
 * Static helpers that restyle TextViews the caller already holds. Two helpers swap in a typeface
 * loaded from the app's asset fonts folder. The other two mark the first view of a group as
 * selected by colouring it red and the rest black. The Context is used only to reach the assets
 * and resources.
 */
package com.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.ui.quanmeiapp.R;

public class ChangeTv {
	public static void changetoDq(Context context,TextView tv){
		   Typeface face =Typeface.createFromAsset(context.getAssets(), "fonts/dqw.ttf");
		   tv.setTypeface(face);
	}
	public static void changetoht(Context context,TextView tv){
		   Typeface face =Typeface.createFromAsset(context.getAssets(), "fonts/heiti.ttf");
		   tv.setTypeface(face);
	}
	public static void seleTextt(Context context,TextView t1,TextView t2,TextView t3){
		// The colours are looked up through R.drawable ids, so red and black must be colour values
		// declared as drawable resources for getColor to resolve them.
		t1.setTextColor(context.getResources().getColor(R.drawable.red));
		t2.setTextColor(context.getResources().getColor(R.drawable.black));
		t3.setTextColor(context.getResources().getColor(R.drawable.black));
	}
	public static void seleTexts(Context context,TextView t1,TextView t2,TextView t3,TextView t4,TextView t5,TextView t6){
		t1.setTextColor(context.getResources().getColor(R.drawable.red));
		t2.setTextColor(context.getResources().getColor(R.drawable.black));
		t3.setTextColor(context.getResources().getColor(R.drawable.black));
		t4.setTextColor(context.getResources().getColor(R.drawable.black));
		t5.setTextColor(context.getResources().getColor(R.drawable.black));
		t6.setTextColor(context.getResources().getColor(R.drawable.black));
	}
}
