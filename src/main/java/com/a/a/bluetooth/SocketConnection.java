package com.a.a.bluetooth;

import com.midp.api.connection.BaseSocketConnection;

/**
 * 蓝牙连接接口。
 */

public interface SocketConnection extends BaseSocketConnection {

}
