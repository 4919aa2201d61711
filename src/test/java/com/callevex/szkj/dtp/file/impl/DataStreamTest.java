/*
 * Checks round trips through DataWriterStream and DataReaderStream for plain, gzip-compressed,
 * SM4-encrypted and combined files, plus raw byte blocks written after a header. writeTable writes
 * a fixed header and two blocks into a fresh temporary file. readTable reads that file back,
 * asserts the header and joins each row's values by column name. The encryption test sets the
 * shared static Config.myKey, which the streams are expected to use.
 */
package com.callevex.szkj.dtp.file.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.callevex.szkj.dtp.file.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 数据写入流和读取流的测试
 */
public class DataStreamTest {

    /**
     * These names are mixed-case, and readTable looks them up as name, AGE and City, so it expects
     * getValue to ignore case.
     */
    private static final String[] HEAD = {"Name", "age", "CITY"};
    /**
     * Sixteen bytes, the key length SM4 takes.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(Config.UTF8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 写入两个数据块，返回文件
     */
    private File writeTable(boolean compress, boolean encrypt) throws Exception {
        File file = folder.newFile();
        try (DataWriterStream writer = new DataWriterStream(file, compress, encrypt)) {
            writer.writeHead(HEAD);
            // The second row's empty age is expected to read back as null, which is why ROWS
            // contains null.
            writer.writeBody(Arrays.asList(new String[]{"张三", "10", "北京"}, new String[]{"李四", "", "上海"}));
            // A one-row second block makes reading cross a block boundary.
            writer.writeBody(Arrays.<String[]>asList(new String[]{"王五", "30", "广州"}));
        }
        return file;
    }

    /**
     * 逐行读取全部数据，每行按表头顺序用逗号连接
     */
    private List<String> readTable(File file, boolean compress, boolean encrypt) throws Exception {
        List<String> rows = new ArrayList<>();
        try (DataReaderStream reader = new DataReaderStream(file, compress, encrypt)) {
            assertArrayEquals(HEAD, reader.getHead());
            while (reader.next()) {
                rows.add(reader.getValue("name") + "," + reader.getValue("AGE") + "," + reader.getValue("City"));
            }
        }
        return rows;
    }

    private static final List<String> ROWS = Arrays.asList("张三,10,北京", "李四,null,上海", "王五,30,广州");

    @Test
    public void writesAndReadsRowsOfSeveralBlocks() throws Exception {
        assertEquals(ROWS, readTable(writeTable(false, false), false, false));
    }

    @Test
    public void getValueGivesNullBeforeFirstRowAndForUnknownColumn() throws Exception {
        try (DataReaderStream reader = new DataReaderStream(writeTable(false, false), false, false)) {
            // Before the first next call there is no current row, so getValue gives null.
            assertNull(reader.getValue("Name"));
            assertTrue(reader.next());
            assertEquals("张三", reader.getValue("Name"));
            assertNull(reader.getValue("sex"));
            assertTrue(reader.next());
            assertTrue(reader.next());
            // next keeps returning false once the rows run out.
            assertFalse(reader.next());
            assertFalse(reader.next());
        }
    }

    @Test
    public void compressedFileIsGzipAndReadsBack() throws Exception {
        File file = writeTable(true, false);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // 0x1f 0x8b is the gzip magic number that opens every gzip stream.
        assertEquals((byte) 0x1f, bytes[0]);
        assertEquals((byte) 0x8b, bytes[1]);
        assertEquals(ROWS, readTable(file, true, false));
    }

    @Test
    public void encryptedFileReadsBackOnlyWithSameKey() throws Exception {
        // Config.myKey is static and shared across tests, so it is set before writing and restored
        // in the finally block.
        Config.myKey = KEY;
        File file = writeTable(false, true);
        // The plaintext name must not appear in the encrypted bytes.
        assertFalse(new String(Files.readAllBytes(file.toPath()), Config.UTF8).contains("张三"));
        assertEquals(ROWS, readTable(file, false, true));
        File both = writeTable(true, true);
        assertEquals(ROWS, readTable(both, true, true));

        // Reading the same file with a different key must throw.
        Config.myKey = "fedcba9876543210".getBytes(Config.UTF8);
        try {
            readTable(file, false, true);
            fail("用错误的密钥读取应当失败");
        } catch (Exception expected) {
            // 解密失败
        } finally {
            Config.myKey = KEY;
        }
    }

    @Test
    public void rawBlocksAfterHeader() throws Exception {
        File file = folder.newFile();
        try (DataWriterStream writer = new DataWriterStream(file, true, false)) {
            writer.writeHead(HEAD);
            // Raw byte blocks follow the header; readString decodes one block as text, and read
            // returns the bytes of the next, then null when none remain.
            writer.write("你好，世界".getBytes(Config.UTF8));
            writer.write(new byte[]{0, 1, 2});
        }
        try (DataReaderStream reader = new DataReaderStream(file, true, false)) {
            assertEquals("你好，世界", reader.readString());
            assertArrayEquals(new byte[]{0, 1, 2}, reader.read());
            assertNull(reader.read());
        }
    }
}
