package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;

/**
 * The picture grid of a "my posted jobs" row (MyfbAdapter), as MyTgImage.
 */
public class MyFbImage extends MyTgImage {

	public MyFbImage(String[] images, Context context, ImageLoader mImageLoader) {
		super(images, context, mImageLoader);
	}
}
