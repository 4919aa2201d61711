/*
 * Writes the block format that DataReaderStream reads. Each block is serialized with protostuff,
 * optionally SM4-encrypted with Config.myKey, then written with a 4-byte big-endian length prefix,
 * optionally through GZIP. Callers call writeHead once before any writeBody, since the reader
 * treats the first block as the header. They then call close to flush the buffered and compressed
 * bytes. One LinkedBuffer is shared by every serialization and cleared before each one, so calls
 * on one instance must not overlap.
 */
package com.callevex.szkj.dtp.file.impl;

import com.callevex.szkj.dtp.file.Config;
import com.callevex.szkj.dtp.file.IDataWriterStream;
import com.callevex.szkj.dtp.file.schema.DataHeader;
import com.callevex.szkj.dtp.file.schema.DataPart;
import com.callevex.szkj.dtp.file.utils.SM4Util;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtobufIOUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 数据写入流，用于标准的 dtz 文件写入。
 *
 * 该类将数据（带表头）写入 dtz 格式文件，支持集中块结构、压缩和加密。
 * 数据格式结构如下：
 *
 * <pre>
 * {
 *   "header": ["姓名", "性别", "年龄"],
 *   "data": [
 *     ["张三", "男", "10"],
 *     ["李四", "男", "20"]
 *   ]
 * }
 * </pre>

 * <ul>
 *   <li>header：字段名称列表</li>
 *   <li>data：二维数组结构，保存所有数据行</li>
 * </ul>
 */
public class DataWriterStream implements IDataWriterStream {

    /**
     * Scratch buffer for protostuff serialization; protostuff needs it cleared before each reuse,
     * which writeHead and writeBody do.
     */
    private LinkedBuffer buffer = LinkedBuffer.allocate(Config.STREAM_BUFFER_SIZE);
    private OutputStream output;
    private boolean encrypted = false;

    /**
     * 创建数据写入流。
     *
     * @param dataFile 目标文件
     * @param compress 是否启用压缩
     * @param encrypt 是否启用加密
     * @throws IOException IO异常
     */
    public DataWriterStream(File dataFile, boolean compress, boolean encrypt) throws IOException {
        encrypted = encrypt;
        if (compress){
            // The GZIP stream wraps the buffered file stream, so the length prefixes are
            // compressed too, and the reader must unwrap GZIP before parsing them.
            output = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(dataFile)), Config.STREAM_BUFFER_SIZE){
                {
                    // An instance initializer on the anonymous subclass sets the level of the
                    // inherited protected Deflater after the superclass is constructed.
                    def.setLevel(Deflater.DEFAULT_COMPRESSION);
                }
            };
        } else {
            output = new BufferedOutputStream(new FileOutputStream(dataFile));
        }
    }

    /**
     * 写入头部数据。
     *
     * @param header 表头数组
     * @throws IOException IO异常
     */
    public void writeHead(String[] header) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException {
        buffer.clear();
        try (ByteArrayOutputStream temp = new ByteArrayOutputStream()) {
            // Serializes into a temporary array first, because the length prefix needs the final,
            // possibly encrypted, size.
            ProtobufIOUtil.writeTo(temp, new DataHeader(header), Config.HEADER_SCHEMA, buffer);
            byte[] data = temp.toByteArray();
            if (encrypted){
                // Padding changes the length, so encryption must happen before write() computes
                // the prefix.
                data = SM4Util.encrypt_ECB_Padding(Config.myKey, data);
            }
            write(data);
        }
    }

    /**
     * 写入一整个数据块（行数据）。
     *
     * @param rows 二维字符串数组
     * @throws IOException IO异常
     */
    public void writeBody(List<String[]> rows) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException {
        DataPart part = new DataPart(rows);
        buffer.clear();
        try (ByteArrayOutputStream temp = new ByteArrayOutputStream()) {
            ProtobufIOUtil.writeTo(temp, part, Config.SCHEMA, buffer);
            byte[] data = temp.toByteArray();
            if (encrypted){
                data = SM4Util.encrypt_ECB_Padding(Config.myKey, data);
            }
            write(data);
        }
    }

    /**
     * 写入4字节块长度后再写入块数据。
     */
    @Override
    public void write(byte[] data) throws IOException {
        int length = data.length;
        // Unsigned shifts, highest byte first: length 258 is written as 0x00 0x00 0x01 0x02,
        // matching DataReaderStream.read.
        output.write(length >>> 24 & 0xFF);
        output.write(length >>> 16 & 0xFF);
        output.write(length >>> 8 & 0xFF);
        output.write(length & 0xFF);
        output.write(data);
    }

    /**
     * 关闭输出流。
     *
     * @throws IOException IO异常
     */
    public void close() throws IOException {
        if (output != null){
            // Closing the GZIP stream finishes the compressed data and writes its trailer before
            // closing the file.
            output.close();
        }
    }
}
