package org.meteoroid.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the Bitmaps behind Image.
 */
public final class BitmapManager {

	/** ARGB pixels (0xAARRGGBB), alpha kept; null when they cannot make a bitmap. */
	public static Bitmap createRGBBitmap(int[] argb, int w, int h) {
		try {
			return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static Bitmap decodeBitmap(byte[] data, int offset, int length) throws IOException {
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		if (b == null) {
			throw new IOException("Not an image");
		}
		return b;
	}

	/** A mutable bitmap filled with color; transparent says whether it may hold alpha. */
	public static Bitmap createBitmap(int w, int h, boolean transparent, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setHasAlpha(transparent);
		b.eraseColor(color);
		return b;
	}

	/** Null for a null stream or data that is not an image. */
	public static Bitmap loadBitmap(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
