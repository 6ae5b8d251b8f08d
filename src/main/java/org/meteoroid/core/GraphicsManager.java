package org.meteoroid.core;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding for resource helpers; Renderable marks what draws on the screen.
 */
public final class GraphicsManager {

	public interface Renderable {
	}

	public static Bitmap decodeBitmap(InputStream in) throws IOException {
		return BitmapManager.loadBitmap(in);
	}
}
