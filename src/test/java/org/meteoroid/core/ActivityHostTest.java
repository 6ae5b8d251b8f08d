package org.meteoroid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.a.a.ui.Canvas;
import com.a.a.ui.Command;
import com.a.a.ui.CommandListener;
import com.a.a.ui.Display;
import com.a.a.ui.Displayable;
import com.a.a.ui.Graphics;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.plugin.device.MIDPDevice;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class ActivityHostTest {
	private ActivityHost activity;
	private TestCanvas canvas;

	static class TestCanvas extends Canvas {
		final List<String> events = new ArrayList<String>();
		volatile Graphics painted;

		@Override
		protected void paint(Graphics g) {
			painted = g;
		}

		@Override
		protected void keyPressed(int code) {
			events.add("press " + code);
		}

		@Override
		protected void keyReleased(int code) {
			events.add("release " + code);
		}

		@Override
		protected void pointerPressed(int x, int y) {
			events.add("pointer " + x + "," + y);
		}
	}

	@Before
	public void startWithCanvas() {
		activity = Robolectric.buildActivity(ActivityHost.class).setup().get();
		canvas = new TestCanvas();
		Display.INSTANCE.setCurrent(canvas);
		waitFor(() -> Display.getCurrent() == canvas && canvas.painted != null);
	}

	private static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private void key(int androidKey) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, androidKey));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, androidKey));
	}

	@Test
	public void currentCanvasPaintsOnTheScreenGraphicsAndTheFlushReachesTheView() {
		View view = ScreenHolder.screenView;
		assertSame(((MIDPDevice) DeviceManager.device).getGraphics(), canvas.painted);
		canvas.painted = null;
		shadowOf(view).clearWasInvalidated();
		canvas.repaint();
		waitFor(() -> shadowOf(view).wasInvalidated());
		assertSame(((MIDPDevice) DeviceManager.device).getGraphics(), canvas.painted);
	}

	@Test
	public void keysAndTouchReachTheCanvasWithMidpCodes() {
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_STAR);
		key(KeyEvent.KEYCODE_G);
		assertEquals(List.of("press -1", "release -1", "press -5", "release -5", "press -6", "release -6",
				"press -7", "release -7", "press 53", "release 53", "press 42", "release 42", "press 103", "release 103"),
				canvas.events);

		View view = ScreenHolder.screenView;
		float scale = Math.min(view.getWidth(), view.getHeight()) / 360f;
		float left = (view.getWidth() - 360 * scale) / 2, top = (view.getHeight() - 360 * scale) / 2;
		canvas.events.clear();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + 90.5f * scale, top + 300.5f * scale, 0));
		assertEquals(List.of("pointer 90,300"), canvas.events);
	}

	@Test
	public void softKeysFireTheCanvasCommands() {
		List<String> fired = new ArrayList<String>();
		Command ok = new Command("OK", Command.OK, 1), back = new Command("Back", Command.BACK, 2);
		canvas.addCommand(back);
		canvas.addCommand(ok);
		canvas.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				fired.add(c.getLabel() + (d == canvas ? "" : " elsewhere"));
			}
		});
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(List.of("OK", "Back"), fired);
	}
}
