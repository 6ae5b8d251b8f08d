package org.meteoroid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.a.a.ui.Display;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * The one View that shows the device's screen buffer, scaled to fit and centred, and passes keys
 * and touches (mapped back to screen coordinates) to Display.
 */
public final class ScreenHolder extends View {
	public static View screenView;
	/** What the view shows: the last flushed frame. */
	final Bitmap shown;
	private final Rect dest = new Rect();

	public ScreenHolder(Context context, int width, int height) {
		super(context);
		shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Fits the screen into the view, keeping its aspect; touches are mapped back through it. */
	private void fit() {
		float scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
		int w = (int) (shown.getWidth() * scale), h = (int) (shown.getHeight() * scale);
		dest.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
	}

	/** Takes a frame of screen pixels; callable from any thread. */
	public void show(int[] pixels) {
		synchronized (shown) {
			shown.setPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		}
	}

	/** A new size (also a new view) asks Display to repaint the current canvas (message 40965). */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		MessageDispatcher.sendEmptyMessage(40965);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		fit();
		synchronized (shown) {
			canvas.drawBitmap(shown, null, dest, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = MIDPDevice.toKeyCode(keyCode);
		if (code == 0) {
			return super.onKeyDown(keyCode, event);
		}
		if (event.getRepeatCount() > 0) {
			Display.INSTANCE.keyRepeated(code);
		} else {
			Display.INSTANCE.keyPressed(code);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int code = MIDPDevice.toKeyCode(keyCode);
		if (code == 0) {
			return super.onKeyUp(keyCode, event);
		}
		Display.INSTANCE.keyReleased(code);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		fit();
		if (dest.isEmpty()) {
			return false;
		}
		int x = (int) ((e.getX() - dest.left) * shown.getWidth() / dest.width());
		int y = (int) ((e.getY() - dest.top) * shown.getHeight() / dest.height());
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Display.INSTANCE.pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				Display.INSTANCE.pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
				Display.INSTANCE.pointerReleased(x, y);
				break;
		}
		return true;
	}
}
