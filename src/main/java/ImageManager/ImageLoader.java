package ImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mibelia.UrlCacheMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for list rows in the background: memory cache, then file cache, then the network
 * (through UrlCacheMap). The image is set on the main thread, and only if the view's tag is still
 * the URL it was asked for (a view without a tag always gets it). lock() holds the queued loads,
 * unlock() lets them run.
 */
public class ImageLoader {
	private static ImageLoader instance;

	private final Context context;
	private final ExecutorService pool;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageMemoryCache memoryCache;
	private final Object lockObj = new Object();
	private boolean locked = false;

	private ImageLoader(Context context, int threads) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.pool = Executors.newFixedThreadPool(Math.max(1, threads));
		this.memoryCache = new ImageMemoryCache(this.context);
	}

	// One loader for the whole app. The memory cache is shared and sized by ImageMemoryCache, so
	// cacheSize is not used; threadCount sizes the pool of the first call.
	public static synchronized ImageLoader getInstance(Context context, int cacheSize, int threadCount) {
		if (instance == null) {
			instance = new ImageLoader(context, threadCount);
		}
		return instance;
	}

	public void addTask(final String url, final ImageView view) {
		if (url == null || view == null) {
			return;
		}
		Bitmap bm = memoryCache.getBitmapFromCache(url);
		if (bm != null) {
			show(url, view, bm);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				waitUnlocked();
				final Bitmap bitmap = new UrlCacheMap().CacheMap(url, context);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(url, view, bitmap);
					}
				});
			}
		});
	}

	private void show(String url, ImageView view, Bitmap bitmap) {
		Object tag = view.getTag();
		if (tag == null || url.equals(tag)) {
			view.setImageBitmap(bitmap);
		}
	}

	private void waitUnlocked() {
		synchronized (lockObj) {
			while (locked) {
				try {
					lockObj.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public void lock() {
		synchronized (lockObj) {
			locked = true;
		}
	}

	public void unlock() {
		synchronized (lockObj) {
			locked = false;
			lockObj.notifyAll();
		}
	}
}
