/*
 * Holds the header block's field names; the getter returns the same array the constructor
 * received.
 */
package com.callevex.szkj.dtp.file.schema;

/**
 * 集中块协议的头部块，保存字段名称列表
 */
public class DataHeader {

    /**
     * 字段名称列表
     */
    private String[] header;

    public DataHeader(String[] header) {
        this.header = header;
    }

    public String[] getHeader() {
        return header;
    }
}
