/*
 * Wraps an Android BluetoothClass in a final holder whose constructor only this package can call.
 */
package com.a.a.bluetooth;

import android.bluetooth.BluetoothClass;

/**
 * 蓝牙设备类型的包装
 */

public final class DeviceClassHolder {
    /**
     * 蓝牙类
     */
    BluetoothClass deviceClass;

    protected DeviceClassHolder(BluetoothClass deviceClass) {
        this.deviceClass = deviceClass;
    }
}
