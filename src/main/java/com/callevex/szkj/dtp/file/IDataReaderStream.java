package com.callevex.szkj.dtp.file;

import java.io.Closeable;
import java.io.IOException;

/**
 * 数据读取流
 */
public interface IDataReaderStream extends Closeable {

    /**
     * 读取一行字符串（注意需要确保该块解析出的是String而不是二进制）
     * @return
     * @throws IOException
     */
    String readString() throws IOException;

    /***
     * 读取二进制
     * @return
     * @throws IOException
     */
    byte[] read() throws IOException;

    /**
     * 获取头部信息
     * @return
     */
    String[] getHead();

    /**
     * 根据列名返回指定的值
     * @param col
     * @return
     */
    String getValue(String col);

    /**
     * 读取下一行，有可能读到新的数据块，也有可能读到新的集中块，有可能读到末尾值为false
     * @return
     */
    boolean next() throws Exception;
}
