package com.adapter;

import android.view.View;

import java.util.List;

/** FriendGroup's pager: the same list-of-views pager as FirstPager. */
public class MinePager extends FirstPager {

	public MinePager(List<View> list) {
		super(list);
	}
}
