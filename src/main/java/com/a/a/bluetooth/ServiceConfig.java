package com.a.a.bluetooth;

import java.util.UUID;

/**
 * The service that remote devices are queried for.
 */
public final class ServiceConfig {
    /**
     * The serial port profile.
     */
    public static UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
