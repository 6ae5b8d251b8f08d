package com.a.a.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A found remote device, from which connections to its services are made.
 */
public final class Factory {
    BluetoothDevice device;

    public Factory(BluetoothDevice device) {
        this.device = device;
    }
}
