package com.solravia.api.device;

public interface DeviceScreen {

	public static final int MSG_DEVICE_KEY_EVENT = 0xACFD;
	public static final int MSG_DEVICE_TOUCH_EVENT = 0xACFE;
	/** The msg to make the device refresh screen. **/
	public static final int MSG_DEVICE_REQUEST_REFRESH = 0xACFF;

	/**
	 * Called when the device has been created.
	 */
	void onCreate();

	void onDestroy();

	int getWidth();

	int getHeight();
	
	int getIntValue(String param, int defValue);

}
