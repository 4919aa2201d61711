/*
 * Reads a file of length-prefixed blocks, optionally through GZIP and SM4 decryption, and exposes
 * rows one at a time. The constructor opens the stream and consumes the header block at once,
 * building a case-insensitive column-name index. Each next() advances an iterator over the current
 * block's rows and, when it runs dry, lazily loads the next block through readBody(). read() is
 * the shared primitive that parses the 4-byte length and closes the stream at end of data.
 * getValue() then looks up columns in the row set by the last successful next().
 */
package com.callevex.szkj.dtp.file.impl;

import com.callevex.szkj.dtp.file.Config;
import com.callevex.szkj.dtp.file.IDataReaderStream;
import com.callevex.szkj.dtp.file.schema.DataHeader;
import com.callevex.szkj.dtp.file.schema.DataPart;
import com.callevex.szkj.dtp.file.utils.SM4Util;

import io.protostuff.ProtobufIOUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 数据读取流，用于标准的 dtz 文件解析。
 *
 * 该类负责读取 dtp 格式文件，支持头部读取、数据块读取等功能。
 * 数据流以集中块结构存储，按块延迟加载。
 *
 * <p>文件格式结构：</p>
 * 
 * <pre>{@code
 * <文件结构> = <头部块><数据块>...<数据块>
 * <块> = <块大小(4字节)><protobuf序列化的块数据>
 * }</pre>
 *
 * <p>输出数据结构定义如下：</p>
 * 
 * <pre>{@code
 * {
 *   "header": ["姓名", "性别", "年龄"],
 *   "data": [
 *     ["张三", "男", "10"],
 *     ["李四", "男", "20"]
 *   ]
 * }
 * }</pre>

 * <ul>
 *   <li>header：字段名称列表</li>
 *   <li>data：二维数组结构，保存所有数据行</li>
 * </ul>
 */
public class DataReaderStream implements IDataReaderStream {

    private InputStream input;
    /**
     * Set by read() once the length prefix hits end of stream; after that, next() returns false
     * without touching the closed stream.
     */
    private boolean endOfData = false;
    /**
     * When true, block bodies go through readFully, because GZIPInputStream.read may return fewer
     * bytes than requested.
     */
    private boolean compressed = false;
    private boolean encrypted = false;
    /**
     * Iterator over the rows of the block loaded last; null until the first next() call.
     */
    private Iterator<String[]> blockIterator;
    /**
     * 表头信息
     */
    private String[] head;
    /**
     * 缓存表头和列名的映射关系
     */
    private Map<String, Integer> columnIndex;
    /**
     * 缓存当前行数据
     */
    private String[] currentRow;


    /**
     * 创建 DataReaderStream 实例。
     *
     * @param dataFile 文件路径
     * @param compress 是否启用 GZIP 压缩
     * @param encrypt 是否启用 SM4 加密
     */
    public DataReaderStream(File dataFile, boolean compress, boolean encrypt) throws Exception {
        encrypted = encrypt;
        // Kept in a local so the catch below can close the file if GZIP setup or header parsing
        // throws.
        InputStream file = new BufferedInputStream(new FileInputStream(dataFile));
        try {
            if (compress){
                compressed = true;
                input = new GZIPInputStream(file, Config.STREAM_BUFFER_SIZE);
            } else {
                input = file;
            }
            // Must run before any next(): the header is the first block, and body reads assume the
            // stream is positioned after it.
            readHeader();
        } catch (Exception e) {
            // 表头读取或解密失败时关闭已打开的文件
            file.close();
            throw e;
        }
    }

    /**
     * 获取文件头部（字段名）列表。
     *
     * @return 字段名列表
     */
    public String[] getHead() {
        return head;
    }

    /**
     * 根据列名获取当前行的对应值。
     *
     * @param col 字段名称
     * @return 字段值，若列不存在或为空则返回 null
     */
    public String getValue(String col) {
        if (currentRow == null){
            return null;
        }
        Integer index;
        // Names were upper-cased in readHeader, so lookup ignores case: with head {"Name"},
        // getValue("name") finds index 0.
        if((index = columnIndex.get(col.toUpperCase())) != null){
            String value = currentRow[index];
            // Empty strings are returned as null, so callers see an empty value and an unknown
            // column the same way.
            return "".equals(value) ? null : value;
        }
        return null;
    }

    /**
     * 移动到下一行数据。
     *
     * @return true 表示成功移动；false 表示数据已结束
     * @throws Exception 读取过程中抛出的异常
     */
    public boolean next() throws Exception{
        boolean hasNext;
        if(endOfData){
            hasNext = false;
        } else if (blockIterator == null){
            List<String[]> data;
            if ((data = readBody()) != null){
                blockIterator = data.iterator();
                hasNext = true;
            } else {
                hasNext = false;
            }
        } else if ((hasNext = blockIterator.hasNext())){
            //当前块还有数据
        } else {
            // The current block is exhausted, so its iterator is replaced with the next block's
            // rows, or end is reported when read() returns null.
            List<String[]> data;
            if ((data = readBody()) != null){
                blockIterator = data.iterator();
                hasNext = true;
            } else {
                hasNext = false;
            }
        }
        if (hasNext){
            // A row is taken only on success; on false, currentRow keeps the last row.
            currentRow = blockIterator.next();
        }
        return hasNext;
    }

    /**
     * 读取表头信息。
     *
     * @throws Exception 读取或解析失败时抛出异常
     */
    private void readHeader() throws Exception {
        // The header passes through the same length-prefix and decrypt steps as body blocks.
        byte[] data = read();
        if (encrypted){
            data = SM4Util.decrypt_ECB_Padding(Config.myKey, data);
        }
        DataHeader header = Config.HEADER_SCHEMA.newMessage();
        ProtobufIOUtil.mergeFrom(data, header, Config.HEADER_SCHEMA);
        head = header.getHeader();
        if (head != null){
            columnIndex = new HashMap<>(head.length);
            for(int i = 0; i < head.length; i++){
                // Names differing only in case collide, and the later column's index wins.
                columnIndex.put(head[i].toUpperCase(), i);
            }
        }
    }

    /**
     * 读取一个完整的集中块数据并解析为二维数组。
     *
     * @return 二维数组数据，若无数据则返回 null
     * @throws Exception 读取或解析失败时抛出异常
     */
    private List<String[]> readBody() throws Exception {
        List<String[]> data;
        byte[] bytes;
        // A null from read() means end of data, and read() has already closed the stream by then.
        if ((bytes = read()) != null){
            if (encrypted){
                bytes = SM4Util.decrypt_ECB_Padding(Config.myKey, bytes);
            }
            DataPart part = Config.SCHEMA.newMessage();
            ProtobufIOUtil.mergeFrom(bytes, part, Config.SCHEMA);
            data = part.getData();
        } else {
            data = null;
        }
        return data;
    }

    /**
     * 读取下一个数据块并以字符串形式返回。
     *
     * @return 读取到的字符串数据，流已结束时返回 null
     * @throws IOException IO异常
     */
    public String readString() throws IOException {
        byte[] bytes = read();
        return bytes == null ? null : new String(bytes, Config.UTF8);
    }

    private byte[] readFully(int bLen) throws IOException {
        int n = 0;
        byte[] result = new byte[bLen];
        int count;
        // Loops because one read can return fewer bytes than asked; it stops early at end of
        // stream, leaving the rest of the array zero.
        while (n < bLen && (count = input.read(result, n, bLen - n)) > 0){
            n += count;
        }
        return result;
    }

    public byte[] read() throws IOException {
        // 读取4字节块长度，流已结束时长度为-1
        int ch1 = input.read();
        int length;
        // A -1 on the first byte is a clean end: the stream stopped exactly at a block boundary.
        if (ch1 == -1){
            length = -1;
        } else {
            int ch2 = input.read();
            int ch3 = input.read();
            int ch4 = input.read();
            // A -1 on any of the other three bytes means the stream ended inside a length prefix.
            if ((ch1 | ch2 | ch3 | ch4) < 0)
                throw new EOFException();
            // Big-endian: the bytes 0x00 0x00 0x01 0x02 give 256 + 2 = 258.
            length = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
        }
        if (length == -1){
            endOfData = true;
            // Closes the input as soon as data ends, so a caller who iterates to the end is not
            // left holding an open file.
            close();
            return null;
        }
        byte[] data;
        if (compressed){
            data = readFully(length);
        } else {
            data = new byte[length];
            input.read(data,0, length);
        }
        return data;
    }

    /**
     * 关闭输入流。
     *
     * @throws IOException IO异常
     */
    public void close() throws IOException {
        if (input != null){
            input.close();
        }
    }

}
