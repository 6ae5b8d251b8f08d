package com.a.a.bluetooth;

/**
 * 接收设备发现与服务查询的结果。
 */
public interface DiscoveryListener {
}
