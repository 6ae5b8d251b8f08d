package com.a.a.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.ActivityHost;
import org.meteoroid.plugin.device.MIDPDevice;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(MidpTestRunner.class)
public class ScreensTest {
	private ActivityController<ActivityHost> host;
	private Activity activity;

	@Before
	public void start() {
		host = Robolectric.buildActivity(ActivityHost.class).setup();
		activity = host.get();
	}

	@After
	public void end() {
		host.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Builds the TextBox off the UI thread, where its constructor waits for the UI thread. */
	private static TextBox textBox(final String text) throws InterruptedException {
		final TextBox[] box = new TextBox[1];
		Thread t = new Thread(() -> box[0] = new TextBox("Name", text, 16, 0));
		t.start();
		await(() -> !t.isAlive());
		return box[0];
	}

	private static void show(final Displayable d) throws InterruptedException {
		Display.INSTANCE.setCurrent(d);
		await(() -> Display.getCurrent() == d);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textBoxIsShownAndReadBack() throws Exception {
		TextBox box = textBox("Ann");
		show(box);
		assertSame(box.getView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("Ann", box.getString());
		((EditText) ((ViewGroup) box.getView()).getChildAt(1)).setText("Bob");
		assertEquals("Bob", box.getString());
	}

	@Test
	public void textBoxWithoutTextIsEmpty() throws Exception {
		assertEquals("", textBox(null).getString());
	}

	@Test
	public void textBoxBuiltOnTheUiThreadKeepsItsMaxSizeAndConstraints() {
		TextBox digits = new TextBox("Age", "12345", 3, 2); // NUMERIC
		assertEquals("123", digits.getString());
		assertEquals(2, ((EditText) ((ViewGroup) digits.getView()).getChildAt(1)).getInputType());
		TextBox pin = new TextBox("Pin", "1", 16, 0x10000); // PASSWORD
		assertTrue(((EditText) ((ViewGroup) pin.getView()).getChildAt(1)).getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void imageDecodesFromItsOffsetAndCopiesTheAskedRegion() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(new byte[] { 1, 2 });
		Image.createRGBImage(new int[] { 0xff000001, 0xff000002, 0xff000003, 0xff000004, 0xff000005, 0xff000006 }, 3, 2, true)
				.bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bytes);
		Image image = Image.createImageFromBytes(bytes.toByteArray(), 2, bytes.size() - 2);
		assertEquals(3, image.getWidth());
		int[] rgb = { 7, 7, 7, 7, 7 };
		image.getRGB(rgb, 3, -2, 1, 0, 2, 2); // rows x 1-2, the second row stored before the first
		assertArrayEquals(new int[] { 7, 0xff000005, 0xff000006, 0xff000002, 0xff000003 }, rgb);
	}

	@Test
	public void commandsReachTheListenerFromSoftKeysButtonsAndMenu() throws Exception {
		TextBox box = textBox("");
		Command ok = new Command("OK", Command.OK, 1);
		Command back = new Command("Back", Command.BACK, 2);
		box.addCommand(ok);
		box.addCommand(back);
		final List<Command> fired = new CopyOnWriteArrayList<Command>();
		box.setCommandListener((c, d) -> fired.add(c));
		show(box);

		Display.INSTANCE.keyPressed(MIDPDevice.getSoftKeyCode(1));
		Display.INSTANCE.keyPressed(MIDPDevice.getSoftKeyCode(2));
		await(() -> ok.getButton().getParent() == box.getView());
		ok.getButton().performClick();
		await(() -> fired.size() == 3);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		assertEquals("Back", menu.getItem(1).getTitle());
		activity.onOptionsItemSelected(menu.getItem(1));
		await(() -> fired.size() == 4);
		assertEquals(List.of(ok, back, ok, back), fired);
	}

	@Test
	public void alertIsADialogClosedAfterItsTimeout() throws Exception {
		Display.INSTANCE.setCurrent(new Alert());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Alert.getDefaultTimeout()));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void vibrateRunsTheVibrator() {
		Display.vibrateFor(300);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}
}
