/*
 * Wraps one data block's rows, each a String array, and returns the same list it was given.
 */
package com.callevex.szkj.dtp.file.schema;

import java.util.List;

/**
 * 集中块协议的数据块，保存一个块内的所有数据行
 */
public class DataPart {

    /**
     * 二维数组结构，保存数据行
     */
    private List<String[]> data;

    public DataPart(List<String[]> data) {
        this.data = data;
    }

    public List<String[]> getData() {
        return data;
    }
}
