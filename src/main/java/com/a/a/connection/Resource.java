package com.a.a.connection;

/**
 * Resource是一个将会被打开（"open"）的对象。
 * 这个接口被其它接口所共享并且定义了一个close方法，以用来释放资源的占用。
 */

public interface Resource {
    /**
     * 关闭连接。
     */
    public void close();
}
