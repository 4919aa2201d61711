/*
 * Enumerates the value types a column can be declared with.
 */
package com.callevex.szkj.dtp.file.config;

/**
 * 列数据类型
 */
public enum ColumnType {

    String,
    Integer,
    Long,
    Float,
    Double,
    Date,
    Timestamp
}
