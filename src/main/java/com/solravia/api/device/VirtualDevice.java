package com.solravia.api.device;

import android.util.AttributeSet;

import java.io.IOException;

import org.meteoroid.core.EventManager;
import org.meteoroid.core.GraphicsManager;

public interface VirtualDevice {
	public static final String LOG_TAG = "VirtualDevice";

	/**
	 * Called when the device has been created.
	 */
	void onCreate();

	/**
	 * Called when the device is destroyed.
	 */
	void onDestroy();

	/** Set a label to this virtual device. **/
	void setLabel(String label);

	/**
	 * Get current orientation.
	 */
	int getOrientation();

	public interface VirtualDeviceView extends GraphicsManager.Renderable, EventManager.Listener {

		/** Attach a virtual device to this view. **/
		void attach(VirtualDevice vd);

		/**
		 * Whether this device is ready or not.
		 **/
		boolean isReady();

		/** Is this device touchable or not. **/
		boolean isTouchable();

		/** Inflates this view from the given attributes. **/
		void inflate(AttributeSet attrs, String tag) throws IOException;

		/**
		 * Set whether to show it to the user or not.
		 */
		void setVisible(boolean visible);
	}
}
