/*
 * Covers LocalDevice.ensureEnabled for an adapter that is already on and for a refused enable
 * request. It also checks that the discovery's found-device receiver filters devices by Bluetooth
 * class. The refused case calls ensureEnabled on its own thread, because that call waits for the
 * enable activity's result while the test plays the user.
 */
package com.a.a.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.MidpTestRunner;
import org.meteoroid.core.ActivityHost;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(MidpTestRunner.class)
public class LocalDeviceTest {

	@Test
	public void adapterOnGivesTheDiscoveryWithoutAsking() {
		LocalDevice device = LocalDevice.getInstance();
		shadowOf(LocalDevice.LocalDeviceImpl.adapter).setEnabled(true);
		// With the adapter on, no enable request is started, and the shared discovery instance
		// comes straight back.
		assertSame(BluetoothDiscovery.INSTANCE, device.ensureEnabled());
	}

	@Test
	public void refusedEnableRequestFails() throws Exception {
		Activity activity = Robolectric.buildActivity(ActivityHost.class).setup().get();
		final LocalDevice device = LocalDevice.getInstance();
		shadowOf(LocalDevice.LocalDeviceImpl.adapter).setEnabled(false);
		final Throwable[] thrown = new Throwable[1];
		Thread asker = new Thread() {
			public void run() {
				try {
					device.ensureEnabled();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		};
		asker.start();
		ShadowActivity.IntentForResult request;
		// Idling the main looper lets the posted enable request reach the activity. The loop polls
		// every 10 ms until the request has been started.
		while ((request = shadowOf(activity).getNextStartedActivityForResult()) == null) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

		// Cancelling the request ends the waiting call. The test expects it to end in a
		// NullPointerException, and the join gives up after five seconds.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		asker.join(5000);
		assertTrue(thrown[0] instanceof NullPointerException);
	}

	@Test
	public void foundDeviceReceiverKeepsSmartphonesOnly() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:01");
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:02");
		shadowOf(phone).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.PHONE_SMART));
		shadowOf(headset).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
		BluetoothDiscovery discovery = BluetoothDiscovery.INSTANCE;
		for (BluetoothDevice d : new BluetoothDevice[] { phone, headset }) {
			// The receiver is called directly with a null context and an ACTION_FOUND intent
			// carrying the device, in the form the system would deliver it.
			discovery.deviceFoundReceiver.onReceive(null, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		// Only the device of the smartphone class stays in the list, and the headphones are
		// dropped.
		assertEquals(1, discovery.devices.size());
		assertSame(phone, discovery.devices.get(0));
	}
}
