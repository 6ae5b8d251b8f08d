package org.meteoroid.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.a.a.ui.Command;
import com.a.a.ui.Display;

import javax.microedition.midlet.MIDlet;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * The launcher Activity. It makes the runtime ready (message dispatcher, device and screen, the
 * screen view), creates the MIDlet named by the app's settings file (res/raw/app.properties) and
 * starts it; it destroys the MIDlet when the Activity is destroyed.
 */
public class ActivityHost extends Activity {
	private static final String LOG_TAG = "ActivityHost";
	private static ActivityHost activity;
	private static Handler handler;
	private static MIDlet midlet;

	static {
		// A Command's click (44034) reaches the shown screen's CommandListener.
		MessageDispatcher.register(new MessageDispatcher.MessageHandler() {
			public boolean handleMessage(Message msg) {
				if (msg.what != 44034) {
					return false;
				}
				Display.dispatchCommand((Command) msg.obj);
				return true;
			}
		});
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static void vibrate(int ms) {
		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		handler = new Handler(Looper.getMainLooper());
		if (DeviceManager.device == null) {
			DeviceManager.screen = DeviceManager.device = new MIDPDevice();
		}
		ScreenHolder.screenView = new ScreenHolder(this, DeviceManager.screen.getWidth(), DeviceManager.screen.getHeight());
		setContentView(ScreenHolder.screenView);
		ScreenHolder.screenView.requestFocus();
		if (midlet == null) {
			String name = MIDlet.appProperty("MIDlet-Class");
			try {
				midlet = (MIDlet) Class.forName(name).newInstance();
			} catch (ReflectiveOperationException e) {
				Log.w(LOG_TAG, "Cannot create the MIDlet " + name, e);
				return;
			}
		}
		midlet.startApp();
	}

	/** The screen hidden by onPause: onResume shows it again if it is still the current one. */
	private ViewManager.ManagedView hidden;

	@Override
	protected void onResume() {
		super.onResume();
		AppState.setRunning(true);
		if (hidden != null && hidden == ViewManager.getCurrent()) {
			hidden.onShown();
		}
		hidden = null;
	}

	@Override
	protected void onPause() {
		AppState.setRunning(false);
		hidden = ViewManager.getCurrent();
		if (hidden != null) {
			hidden.onHide();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (midlet != null && isFinishing()) {
			midlet.destroyApp();
			midlet = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!ViewManager.onBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MessageDispatcher.post(47880, new Object[]{new int[]{requestCode, resultCode}, data});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		int i = 0;
		for (OptionMenu.Item item : CommandManager.getItems()) {
			menu.add(Menu.NONE, i++, item.getId(), item.getLabel());
		}
		return i > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CommandManager.getItems().get(item.getItemId()).performClick();
		return true;
	}
}
