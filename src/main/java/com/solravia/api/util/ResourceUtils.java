/*
 * Loads bitmaps either from assets under a base path or from drawable resources found by field
 * name, caching each bitmap by its path string; it also parses rectangle strings and splits file
 * paths. setBasePath picks the source for later loads: a non-null path sends loadBitmap to assets,
 * null sends it to resources. The cache is static and is not cleared when the base path changes,
 * so entries loaded from the old source stay until clearCache runs.
 */
package com.solravia.api.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.meteoroid.core.GraphicsManager;
import org.meteoroid.core.SystemManager;

import xzrjzhxsgz.cb.R;

public final class ResourceUtils {

	public static final String LOG_TAG = "ResourceUtils";

	private static final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Reads a public static int field by reflection, failing if it is missing or inaccessible.
	 */
	private static int getFieldValue(Class<?> clazz, String fieldName) throws IllegalAccessException,
			NoSuchFieldException {
		return clazz.getField(fieldName).getInt(null);
	}

	private static String basePath;

	public static void setBasePath(String path) {
		if (path != null) {
			// The trailing separator lets loadBitmap join basePath and the name directly.
			basePath = path + File.separator;
		} else {
			basePath = null;
		}
	}

	public final static String getResourcePath(String file) {
		return "abresource" + File.separator + file;
	}

	private static int getDrawableId(String resName) throws IOException {
		int result;
		try {
			result = getFieldValue(R.drawable.class, resName);
		} catch (Exception e) {
			throw new IOException("Fail to get resource id:" + resName);
		}
		return result;
	}

	public static int getRawId(String rawFileName) throws IOException {
		int result;
		try {
			result = getFieldValue(R.raw.class, rawFileName);
		} catch (Exception e) {
			throw new IOException("Fail to get raw id:" + rawFileName);
		}
		return result;
	}

	public static Rect parseRect(String rectString) {
		Rect rect = null;
		// A null string yields null with a warning rather than an exception.
		if (rectString == null) {
			Log.w(LOG_TAG, "Rect string couldn't be null.");
		} else {
			String[] strings = rectString.split(",");
			if (strings.length != 4) {
				throw new IllegalArgumentException("Invalid rect string:" + rectString);
			}
			int start_x = Integer.parseInt(strings[0].trim());
			int start_y = Integer.parseInt(strings[1].trim());
			int width = Integer.parseInt(strings[2].trim());
			int height = Integer.parseInt(strings[3].trim());
			// Fields are x, y, width, height: "10, 20, 30, 40" gives left 10, top 20, right 40,
			// bottom 60.
			rect = new Rect(start_x, start_y, start_x + width, start_y + height);
		}
		return rect;
	}

	public static Bitmap loadBitmap(String path) throws IOException {
		Bitmap bitmap = null;
		if (path == null) {
			Log.e(LOG_TAG, "Bitmap string couldn't be null.");
		} else if (path.trim().length() != 0) {
			// The cache key is the untrimmed path, while the resource lookup uses the trimmed
			// name.
			if (bitmapCache.containsKey(path)) {
				bitmap = bitmapCache.get(path);
			} else {
				boolean fromAssets = basePath != null;
				if (fromAssets) {
					// The asset name is basePath + path + ".png".
					bitmap = GraphicsManager.decodeBitmap(SystemManager.openAsset(basePath + path + ".png"));
					bitmapCache.put(path, bitmap);
				} else {
					// From resource.
					Resources resources = SystemManager.getActivity().getResources();
					int resourceId;
					try {
						resourceId = getDrawableId(path.trim());
						bitmap = BitmapFactory.decodeResource(resources, resourceId);
						bitmapCache.put(path, bitmap);
					} catch (Exception e) {
						throw new IOException("Fail to load bitmap " + path + ":" + e.toString());
					}
				}
			}
		}
		return bitmap;
	}

	public static Bitmap[] loadBitmaps(String str) throws IOException {
		Bitmap[] bitmaps = null;
		if (str == null) {
			Log.e(LOG_TAG, "Bitmap string couldn't be null.");
		} else {
			String[] strs = str.split(",");
			// An empty string splits into one blank entry, so it yields a single null bitmap.
			if (strs.length > 0) {
				bitmaps = new Bitmap[strs.length];
				for (int i = 0; i < strs.length; i++) {
					bitmaps[i] = loadBitmap(strs[i].trim());
				}
			}
		}
		return bitmaps;
	}

	public final static String getDirectory(String path) {
		// The result keeps its trailing separator: "a/b.png" gives "a/", and a path with no
		// separator gives "".
		int q = path.lastIndexOf(File.separator);
		if (q == -1) {
			return "";
		} else {
			return path.substring(0, q + 1);
		}
	}

	public final static String getFileName(String path) {
		int q = path.lastIndexOf(File.separator);
		if (q != -1) {
			return path.substring(q + 1);
		} else {
			return path;
		}
	}

	public static void clearCache() {
		bitmapCache.clear();
	}

}
