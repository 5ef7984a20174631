/*
 * Base for pagers whose pages are single Views built from a list of strings. Subclasses supply
 * instantiateItem and must return the page View itself, because isViewFromObject compares by
 * identity and destroyItem casts the object to View.
 */
package com.ui.quanmeiapp.homepage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a list of resources (picture URLs). The OnItemChangeListener hears the position of
 * each page that becomes the current one.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	protected final List<String> mResources;
	protected final Context mContext;
	/**
	 * Starts at -1 so that the first primary page, position 0, differs from it and is reported.
	 */
	private int mCurrentPosition = -1;
	private OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<String> resources) {
		mContext = context;
		mResources = resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager calls setPrimaryItem repeatedly for the same page, so this check makes the
		// listener hear each position once per change.
		if (mCurrentPosition == position) {
			return;
		}
		mCurrentPosition = position;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(position);
		}
	}

	@Override
	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
