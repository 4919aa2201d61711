/*
 * Declares a closeable writer of length-prefixed blocks: one header block first, then body blocks
 * of rows. The checked crypto exceptions in the signatures let implementations encrypt each block.
 */
package com.callevex.szkj.dtp.file;

import java.io.Closeable;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 数据写入流
 */
public interface IDataWriterStream extends Closeable {

    /**
     * Writes one raw block; DataWriterStream prepends a 4-byte big-endian length to it.
     */
    void write(byte[] bytes) throws IOException;

    void writeHead(String[] header) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException;

    void writeBody(List<String[]> rows) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException;
}
