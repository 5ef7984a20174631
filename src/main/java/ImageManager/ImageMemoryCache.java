package ImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of downloaded bitmaps, keyed by URL. Callers build a new instance for each lookup,
 * so the LRU itself is static and shared by all instances.
 */
public class ImageMemoryCache {
	// An eighth of the heap, counted in bytes.
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public ImageMemoryCache(Context context) {
	}

	public Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		return cache.get(url);
	}

	// A null url or bitmap is ignored.
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
