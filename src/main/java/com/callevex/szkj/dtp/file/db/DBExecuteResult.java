/*
 * Immutable pair of a result file and its row count, both fixed at construction.
 */
package com.callevex.szkj.dtp.file.db;

import java.io.File;

public class DBExecuteResult {

    private File file;
    private long rows;

    public DBExecuteResult(File file, long rows) {
        this.file = file;
        this.rows = rows;
    }

    public File getFile() {
        return file;
    }

    public long getRows() {
        return rows;
    }
}
