package com.a.a.connection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 实现此接口的连接应该被用来发送数据。
 */

public interface OutputConnection extends Resource {
    /**
     * 返回一个输出流对象dataOutputStream
     *
     * @return 从连接创建的一个数据输出流
     * @throws java.io.IOException
     */
    public DataOutputStream openDataOutputStream() throws IOException;

    /**
     * 返回一个输出流对象outputStream
     *
     * @return 从连接创建的一个输出流
     * @throws java.io.IOException 如果连接打开发生读写错误
     */
    public OutputStream openOutputStream() throws IOException;
}
