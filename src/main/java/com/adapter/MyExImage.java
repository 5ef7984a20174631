package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;

/**
 * The picture grid of the job details screen (GetJoinTask), as MyTgImage.
 */
public class MyExImage extends MyTgImage {

	public MyExImage(String[] images, Context context, ImageLoader mImageLoader) {
		super(images, context, mImageLoader);
	}
}
