/*
 * Gives access to the local Bluetooth adapter through one LocalDeviceImpl, created when the class
 * loads. Construction registers that object with MessageDispatcher and fetches the default
 * adapter; if the direct call throws, it retries on the UI handler. ensureEnabled starts the
 * system enable request and busy-waits until handleMessage sets accepted or rejected.
 * handleMessage reads the activity result from message 47880 and matches it by request code. An
 * enable result counts as accepted only on RESULT_OK, and a discoverable result on anything except
 * RESULT_CANCELED.
 */
package com.a.a.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import org.meteoroid.core.ActivityHost;
import org.meteoroid.core.MessageDispatcher;

/**
 * 本地蓝牙设备。
 */
public class LocalDevice {
    public static LocalDevice getInstance() {
        // Synchronizing only serialises the log call; the same instance is always returned.
        synchronized (INSTANCE) {
            Log.e("LocalDevice", "获取本地蓝牙");
            return INSTANCE;
        }
    }

    /**
     * The base version delegates to INSTANCE, whose override does the work.
     */
    public BluetoothDiscovery ensureEnabled() {
        return INSTANCE.ensureEnabled();
    }

    public static final class LocalDeviceImpl extends LocalDevice implements MessageDispatcher.MessageHandler {

        static public volatile BluetoothAdapter adapter = null;
        /**
         * Set by the posted runnable so that the constructor's spin loop can end.
         */
        private static volatile boolean retried = false;

        public LocalDeviceImpl() {
            MessageDispatcher.register(this);
            MessageDispatcher.registerMessageName(MSG_MYLOCALDEVICE_GETDEVICE, "MSG_MYLOCALDEVICE_GETDEVICE");
            try {
                adapter = BluetoothAdapter.getDefaultAdapter();

            } catch (java.lang.RuntimeException e) {
                ActivityHost.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        adapter = BluetoothAdapter.getDefaultAdapter();
                        retried = true;
                    }
                });
                // Blocks the constructing thread until the posted runnable has run; the adapter it
                // got may be null.
                while (!retried) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("LOcalDevice", "setDevice ERROR");
            }

        }


        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 47880: {
                    Object[] obj = (Object[]) msg.obj;
                    // obj[0] must be an int array holding the request code and then the result
                    // code. For example, {2, RESULT_OK} marks the enable request as accepted.
                    int process = ((int[]) obj[0])[0];
                    int result = ((int[]) obj[0])[1];
                    if (process == REQUEST_ENABLE) {
                        if (result != Activity.RESULT_OK) {
                            rejected = true;
                        } else {
                            accepted = true;
                        }
                    } else if (process == REQUEST_DISCOVERABLE) {
                        if (result == Activity.RESULT_CANCELED) {
                            rejected = true;
                        } else {
                            accepted = true;
                        }
                    }
                }
                break;
            }
            return false;
        }

        /**
         * Written from the message thread and polled by ensureEnabled, hence volatile. Neither
         * flag is ever reset, so after the first answer later calls return at once.
         */
        volatile boolean accepted = false;
        volatile boolean rejected = false;

        /**
         * 蓝牙未开启时请求用户开启，并等待结果。
         */
        @Override
        public final BluetoothDiscovery ensureEnabled() {
            // When there is no default adapter, adapter is null and this call throws
            // NullPointerException.
            if (adapter.isEnabled()) {
                return BluetoothDiscovery.INSTANCE;
            }

            final Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ActivityHost.getActivity().startActivityForResult(enableBTIntent,
                    REQUEST_ENABLE);
            // Spins on the calling thread. If that is the thread that delivers message 47880, the
            // flags never change.
            while (!accepted && !rejected) {
            }
            if (accepted) {
                return BluetoothDiscovery.INSTANCE;
            }
            // A refused request ends in NullPointerException.
            throw new java.lang.NullPointerException();
        }

        /**
         * Equals 65025 (64769 + 256); handleMessage has no case for it.
         */
        public static final int MSG_MYLOCALDEVICE_GETDEVICE = 64769 + 256;
    }

    /**
     * Created during class initialisation, so the first use of LocalDevice runs the adapter lookup
     * and may block in the retry loop.
     */
    public static final LocalDeviceImpl INSTANCE = new LocalDeviceImpl();


    private static final int REQUEST_DISCOVERABLE = 0x01;
    private static final int REQUEST_ENABLE = 0x02;
}
