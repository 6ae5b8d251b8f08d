/*
 * A record pairing an Android Bluetooth device with a service UUID string, plus a handle starting
 * at 0 and an integer-keyed table of DataElements.
 */
package com.a.a.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Hashtable;

import javax.bluetooth.DataElement;

/**
 * 远程服务
 */
public final class RemoteService {
    public int handle = 0;
    String uuid;
    BluetoothDevice device;

    Hashtable<Integer, DataElement> services = new Hashtable();

    public RemoteService(BluetoothDevice p, String url) {
        this.device = p;
        this.uuid = url;
    }
}
