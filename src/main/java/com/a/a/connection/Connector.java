package com.a.a.connection;

import org.meteoroid.core.DeviceManager;

/**
 * 连接管理类
 */

public final class Connector {

    /**
     * 只读
     */
    public static final int READ = 1;

    /**
     * 只写
     */
    public static final int WRITE = 2;

    /**
     * 可读可写
     */
    public static final int READ_WRITE = (READ | WRITE);

    /**
     * 打开URL
     */
    public static Resource openReadWrite(String url) {
        return open(url, READ_WRITE, true);
    }

    /**
     * 通过设备打开连接
     */
    public static Resource open(String url, int mode, boolean timeouts) {
        // Mode is forwarded, but the timeouts argument is not: the device always receives true.
        return DeviceManager.device.openConnection(url, mode, true);
    }

    /**
     * 打开URL，传输模式不起作用，总是以可读可写打开
     */
    public static Resource openWithMode(String url, int mode) {
        return open(url, READ_WRITE, true);
    }
}
