/*
 * The read side of a connection; only the data-stream variant declares IOException.
 */
package com.a.a.connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputConnection 接口应该被能够读取数据的连接所实现。
 */

public interface InputConnection extends Resource {
    public DataInputStream openDataInputStream() throws IOException;

    public InputStream openInputStream();
}
