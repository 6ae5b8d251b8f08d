/*
 * A checked IOException subtype without a message, used for Bluetooth failures.
 */
package com.a.a.bluetooth;

import java.io.IOException;

/**
 * 蓝牙异常类
 */
public final class BluetoothException extends IOException {
    private static final long serialVersionUID = 1L;

    public BluetoothException() {
    }
}
