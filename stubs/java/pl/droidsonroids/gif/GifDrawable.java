package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable, whose decoder is native code that cannot load here: a
 * drawable of the picture that BitmapFactory decodes from the file, without animation.
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String path) throws IOException {
		super(null, decode(path));
	}

	private static Bitmap decode(String path) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}
}
