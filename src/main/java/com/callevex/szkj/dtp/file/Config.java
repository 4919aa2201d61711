/*
 * Holds constants shared by the reader and writer streams: the UTF-8 charset, protostuff schemas
 * for header and data blocks, the stream buffer size, the rows-per-block count and a temp
 * directory. It also holds the SM4 key, loaded once when the class is initialized.
 */
package com.callevex.szkj.dtp.file;

import com.callevex.szkj.dtp.file.schema.DataHeader;
import com.callevex.szkj.dtp.file.schema.DataPart;
import com.callevex.szkj.dtp.file.utils.FileUtil;

import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.io.IOException;
import java.nio.charset.Charset;

public class Config {

    /**
     * UTF-8
     */
    public static Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 换行符
     */
    public static final int LineBreak = '\n';
    /**
     * 集中块协议的数据块Schema
     */
    public static final Schema<DataPart> SCHEMA = RuntimeSchema.getSchema(DataPart.class);
    /**
     * 集中块协议的头部块Schema
     */
    public static final Schema<DataHeader> HEADER_SCHEMA = RuntimeSchema.getSchema(DataHeader.class);
    /**
     * 是否按照文件大小切割文件
     */
    public static final boolean SizeSplitDataWithLineBreak = false;
    /**
     * 流缓存大小
     */
    public static final int STREAM_BUFFER_SIZE = 4096;
    /**
     * 每个文件切割的行数
     */
    public static final int MaxLinesInBlock = 3000;

    /**
     * 临时文件存放地址
     */
    public static String tempDir = "E:\\jtpt-temp";

    /**
     * Key bytes passed to SM4Util for both encryption and decryption; it stays null if the static
     * load below fails.
     */
    public static byte[] myKey;

    static{
        try {
            // Runs once on class load; an IOException is printed rather than rethrown, so class
            // initialization still completes.
            myKey = FileUtil.readFile("D:/javaTool/cert/mykey.key");
        } catch (IOException e) {
            System.out.println("请确定私钥位置：D:/javaTool/cert/mykey.key，正式使用时从密钥机获取...");
            e.printStackTrace();
        }
    }
}
