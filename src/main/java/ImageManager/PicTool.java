package ImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers: external storage check, reading a picture and fitting it into a frame.
 */
public class PicTool {

	// Whether external storage is mounted.
	public static boolean sdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Decodes the picture at uri and closes its stream.
	public static Bitmap decode(Context context, Uri uri) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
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
