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
	private final Bitmap shown;
	private final Rect dest = new Rect();

	public ScreenHolder(Context context, int width, int height) {
		super(context);
		shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Takes a frame of screen pixels; callable from any thread. */
	public void show(int[] pixels) {
		synchronized (shown) {
			shown.setPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		}
	}

	/**
	 * Fits the screen into the view, keeping its aspect (touches are mapped back through it), and
	 * asks Display to repaint the current canvas (message 40965).
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float scale = Math.min(w / (float) shown.getWidth(), h / (float) shown.getHeight());
		int sw = (int) (shown.getWidth() * scale), sh = (int) (shown.getHeight() * scale);
		dest.set((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
		MessageDispatcher.sendEmptyMessage(40965);
	}

	@Override
	protected void onDraw(Canvas canvas) {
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
