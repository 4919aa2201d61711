package com.callevex.szkj.dtp.file.config;

/**
 * 资源类型
 */
public enum ResourceType {

    /**
     * 数据来源是表格类型
     */
    Table,

    /**
     * 数据来源是文件类型
     */
    File,

    /**
     * 数据来源是服务类型
     */
    Service
}
