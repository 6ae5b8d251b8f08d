package com.a.a.file;

import com.a.a.connection.Resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 是用于实现文件连接的接口，用户可使用它创建文件并写入数据。
 */

public interface FileConnection extends Resource {
    /**
     * 打开输出流
     *
     * @return 输出流
     * @throws FileNotFoundException 如果这个实例是文件目录或者不能找到文件时，则抛出异常
     */
    public OutputStream openOutputStream() throws FileNotFoundException;

    /**
     * 检测此文件连接路径是否存在，存在返回 true，否则返回 false
     */
    public boolean exists();

    /**
     * 创建文件
     *
     * @throws IOException
     */
    public void create() throws IOException;
}
