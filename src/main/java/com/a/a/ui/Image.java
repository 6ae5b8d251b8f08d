package com.a.a.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * The class Image extends Object. An Image object can hold graphical image
 * data. There are two types of image, immutable and mutable. Drawing is only
 * possible on a mutable image, through its Graphics object.
 */
public class Image {
    /**
     * Fields are public. width and height come from the bitmap at construction.
     */
    public Bitmap bitmap;
    public boolean mutable;
    private Graphics mutableGraphics;
    public int width;
    public int height;
    private static final Matrix transformMatrix = new Matrix();


    private Image(Bitmap image) {
        this(image, false);
    }

    /**
     * With a null bitmap, width and height stay 0.
     */
    private Image(Bitmap image, boolean isMutable) {
        bitmap = image;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        this.mutable = isMutable;
    }

    /**
     * Creates an immutable image from a region of the source image, with the
     * given transformation applied.
     */
    public static Image createRegion(Image source, int x, int y, int width,
                                     int height, int transParam) {
        if (source == null) {
            throw new NullPointerException();
        }
        Image img = null;
        Bitmap bitmap = null;
        // The matrix is static and shared, so it is reset to keep an earlier call's transform from
        // carrying over.
        transformMatrix.reset();
        transformMatrix.setTranslate(x, y);
        MIDPDevice.applyTransform(transParam, transformMatrix);
        // The final true argument asks for filtered sampling when the matrix scales or rotates.
        bitmap = Bitmap.createBitmap(source.bitmap, x, y, width, height, transformMatrix,
                true);

        if (bitmap == null) {
            throw new IllegalArgumentException("Area out of Image");
        }
        img = new Image(bitmap);
        img.mutable = false;
        return img;
    }

    /**
     * Creates an immutable image from ARGB data in the format 0xAARRGGBB.
     */
    public static Image createRGBImage(int[] rgb, int width, int height,
                                       boolean processAlpha) {
        String log = "From rgb array:" + rgb.length;
        Bitmap bitmap = org.meteoroid.core.BitmapManager.createRGBBitmap(rgb, width, height);
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }
        Image img = new Image(bitmap);
        img.mutable = false;
        return img;
    }

    public static Image createImageFromBytes(byte[] bitdata, final int offset,
                                             final int length) throws java.io.IOException {
        Bitmap bitmap = org.meteoroid.core.BitmapManager.decodeBitmap(bitdata, offset, length);
        // The one-argument constructor makes the result immutable.
        return new Image(bitmap);
    }

    /**
     * Create a mutable image by specified width and height.
     */
    public static Image createMutableImage(int width, int height) {
        Bitmap bitmap = org.meteoroid.core.BitmapManager.createBitmap(width, height, false, 0xff000000);
        // Only images built here are mutable, and only they can hand out Graphics.
        Image image = new Image(bitmap, true);
        return image;
    }

    /**
     * Loads an immutable image from the named resource.
     *
     * @param name resource file name.
     * @return an immutable Image object.
     * @throws java.io.IOException if the image cannot be decoded
     */
    public static Image loadImage(String name) throws java.io.IOException {
        Bitmap bitmap = org.meteoroid.core.BitmapManager.loadBitmap(MIDPHelper.openResource(name));
        if (bitmap == null) {
            throw new IOException();
        }
        Image image = new Image(bitmap);
        image.mutable = false;
        return image;
    }

    /**
     * Fills the specified rgbData array with ARGB data of the region at x, y,
     * from index offset on. Opaque black pixels are returned as white.
     */
    public final void getRGB(int[] rgbData, int offset, int scanlength, int x,
                             int y, int width, int height) {
        // Raises the magnitude to at least width and keeps the sign. With width 10, a scanlength
        // of 3 becomes 10 and -3 becomes -10. A scanlength of 0 becomes -10 because 0 is not
        // greater than 0.
        if (Math.abs(scanlength) < width) {
            scanlength = scanlength > 0 ? width : -width;
        }
        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
        // Only the copied rows are scanned; the rest of the array keeps its values.
        for (int row = 0; row < height; row++) {
            for (int i = offset + row * scanlength, end = i + width; i < end; i++) {
                if (rgbData[i] == Color.BLACK) {
                    rgbData[i] = 0xffffffff;
                }
            }
        }
    }

    public final Graphics getGraphics() {
        if (!mutable) {
            throw new IllegalStateException("Image is immutable");
        }
        // Created once and reused, so every caller gets the same Graphics object.
        if (mutableGraphics == null) {
            mutableGraphics = new MIDPDevice.BitmapGraphics(bitmap);
        }
        // prepare runs on every call, including when the cached object is returned.
        mutableGraphics.prepare();
        return mutableGraphics;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final boolean isMutable() {
        return mutable;
    }
}
