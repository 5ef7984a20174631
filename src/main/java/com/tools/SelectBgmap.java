/*
 * View helpers. One sets a badge image when a flag string is not "0", and one picks one of two
 * backgrounds by whether a code equals "2". getAge derives years from the year prefix of a date
 * string.
 */
package com.tools;

import android.widget.ImageView;
import android.widget.TextView;

import com.ui.quanmeiapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class SelectBgmap {
	// 根据数据实现背景的变化
	public void changrzBg(String num, ImageView im) {
		if (!num.equals("0")) {
			im.setImageResource(R.drawable.tx_rz);
		}
	}

	public void changageBg(String num, TextView tv) {
		if (num.equals("2")) {
			tv.setBackgroundResource(R.drawable.b_agebg);
		} else {
			tv.setBackgroundResource(R.drawable.g_agebg);
		}
	}

	public int getAge(String bir) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		String now = sdf.format(new Date());
		int nowage = 0;
		// Only the calendar years are compared, so "1990-12-31" in 2024 gives 34. Strings of four
		// or fewer characters, or a non-digit year, give 0.
		if (bir.length() > 4 && isNumeric(bir.substring(0, 4))) {
			nowage = (Integer.parseInt(now.substring(0, 4)) - Integer
					.parseInt(bir.substring(0, 4)));

		}
		return nowage;
	}

	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
