/*
 * Finds a URL's bitmap in memory cache, then file cache, then by download; a download is saved to
 * both caches and a file hit is copied to memory.
 */
package com.mibelia;

import ImageManager.ImageFileCache;
import ImageManager.ImageMemoryCache;

import android.content.Context;
import android.graphics.Bitmap;

public class UrlCacheMap {
	public Bitmap CacheMap(String imUrl,Context context) {
		UrlBitmapMap getmap=new UrlBitmapMap();
		ImageFileCache fileCache=new ImageFileCache();
		ImageMemoryCache memoryCache=new ImageMemoryCache(context);
		Bitmap bitmap = memoryCache.getBitmapFromCache(imUrl);
		if (bitmap == null) {
		    bitmap = fileCache.getImage(imUrl);
		     if (bitmap == null) {
		        bitmap=getmap.getUrlMap(imUrl);
		        if(bitmap!=null){
		        	fileCache.saveBitmap(bitmap, imUrl);
		        	memoryCache.addBitmapToCache(imUrl, bitmap);
		        }
		     } else {
		        // 文件缓存中获取到，添加到内存缓存
		    	memoryCache.addBitmapToCache(imUrl, bitmap);
		    }
		}
		// Null only when all three sources fail.
		return bitmap;
		
	}
}
