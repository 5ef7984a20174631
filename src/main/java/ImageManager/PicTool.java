package ImageManager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.WindowManager;

/**
 * Picture helpers: external storage check and fitting a picture into a frame.
 */
public class PicTool {

	// Whether external storage is mounted.
	public static boolean sdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Scales bm (srcW x srcH) down, keeping its proportions, so that it fits frameW x frameH. A
	// picture that already fits is kept as it is.
	@SuppressWarnings("deprecation")
	public Drawable getDraw(Bitmap bm, int srcW, int srcH, int frameW, int frameH, WindowManager wm) {
		float scale = Math.min((float) frameW / srcW, (float) frameH / srcH);
		if (scale < 1) {
			int w = Math.max(1, Math.round(srcW * scale));
			int h = Math.max(1, Math.round(srcH * scale));
			bm = Bitmap.createScaledBitmap(bm, w, h, true);
		}
		return new BitmapDrawable(bm);
	}
}
