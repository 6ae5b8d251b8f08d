/*
 * Holds the shared state for finding nearby Bluetooth devices. One receiver adds smartphones from
 * found-device broadcasts to devices. A second receiver unregisters both when discovery finishes,
 * so devices grows only while they are registered with the activity. servers holds entries that
 * pair an index with a connection factory. serverThread walks those entries and creates a
 * RemoteService for each entry's device with the configured service UUID. All callers reach this
 * state through INSTANCE.
 */
package com.a.a.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

import org.meteoroid.core.ActivityHost;

/**
 * 蓝牙设备发现与服务查询
 */

public final class BluetoothDiscovery {
    /**
     * 不可被发现
     */
    public static final int NOT_DISCOVERABLE = 0;
    /**
     * 经常存在
     */
    public static final int PREKNOWN = 1;
    /**
     * 缓存
     */
    public static final int CACHED = 0;
    /**
     * 综合查询模式GIAC，查询码 = 10390323
     */
    public static final int GIAC = 10390323;
    /**
     * 有限查询模式LIAC，查询码 = 10390272
     */
    public static final int LIAC = 10390272;

    /**
     * 监听
     */
    DiscoveryListener listener;
    /**
     * 蓝牙是否在发现
     */
    boolean discovering = false;
    int index = 0;
    ArrayList<ServerEntry> servers = new ArrayList();
    /**
     * The Vector is public, and each append from the receiver and each read elsewhere is
     * synchronized one call at a time.
     */
    public Vector<BluetoothDevice> devices = new Vector();
    /**
     * 服务UUID
     */
    public UUID serviceUuid;

    protected final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A device is kept only when its major class is phone and its full class is
                // smartphone. Duplicates are not filtered, so a device reported twice is added
                // twice.
                if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE
                        && device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_SMART) {
                    devices.add(device);
                }
            }
        }
    };

    protected static DiscoveryListener discoveryListener;
    protected final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery is finished, unregister both receivers
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Both receivers are unregistered here, so each discovery run needs them
                // registered again. Android throws IllegalArgumentException when unregistering a
                // receiver that is not registered.
                ActivityHost.getActivity()
                        .unregisterReceiver(deviceFoundReceiver);
                ActivityHost.getActivity().unregisterReceiver(
                        discoveryFinishedReceiver);
            }
        }
    };

    protected final class ServerEntry {
        int index;
        Factory connection;
    }

    /**
     * 记录RemoteDevice
     */
    public java.lang.Thread serverThread = new Thread() {
        @Override
        public final void run() {
            // For each entry, an exception from that entry is swallowed and the loop moves on to
            // the next one.
            for (int i = 0; i < servers.size(); i++) {
                try {
                    BluetoothDevice remoteDevice = servers.get(i).connection.device;
                    RemoteService[] remoteService = new RemoteService[1];
                    remoteService[0] = new RemoteService(remoteDevice, ServiceConfig.serviceUuid.toString());
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * A single shared instance; its fields are the state that every user sees.
     */
    public static final BluetoothDiscovery INSTANCE = new BluetoothDiscovery();
}
