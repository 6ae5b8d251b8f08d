package com.a.a.bluetooth;

import com.midp.api.connection.DuplexConnection;

import java.io.IOException;

/**
 * 蓝牙MTU传输协议
 */

public interface MtuTransport extends DuplexConnection {
    /**
     * MTU默认值
     */
    public static final int DEFAULT_MTU = 672;
    /**
     * MTU最小值
     */
    public static final int MINIMUM_MTU = 48;

    /**
     * 发送数据包
     */
    public void sendPacket(byte[] packet) throws IOException;
}
