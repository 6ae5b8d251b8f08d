package org.meteoroid.core;

import com.solravia.api.device.DeviceScreen;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * The emulated handset; its screen is the device itself, of the MIDlet's screen size.
 */
public final class DeviceManager {
	public static MIDPDevice device;
	public static DeviceScreen screen;
}
