/*
 * Converts a CSV file into a data file and then prints it back as tab-separated lines, taking the
 * CSV path, the data path and the compress and encrypt flags from args. The header row goes to
 * writeHead and the remaining rows go to writeBody in slices of at most Config.MaxLinesInBlock.
 * The reader is opened with the same flags and steps through the rows with next, fetching each
 * column by its header name.
 */
package com.callevex.szkj.dtp.file;

import com.callevex.szkj.dtp.file.impl.DataReaderStream;
import com.callevex.szkj.dtp.file.impl.DataWriterStream;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 示例：把 CSV 文件写成数据文件，再读出并打印。
 *
 * 参数：{@code <csv文件> <数据文件> <是否压缩> <是否加密>}
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args[1]);
        boolean compress = Boolean.parseBoolean(args[2]);
        boolean encrypt = Boolean.parseBoolean(args[3]);

        // 第一行是表头，其余每行是一行数据，按逗号切分，保留空字段
        List<String> lines = Files.readAllLines(Paths.get(args[0]), Config.UTF8);
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            rows.add(line.split(",", -1));
        }
        try (DataWriterStream writer = new DataWriterStream(dataFile, compress, encrypt)) {
            writer.writeHead(lines.get(0).split(",", -1));
            // With 5 rows and a block size of 2, the slices are rows 0-1, 2-3 and 4.
            for (int i = 0; i < rows.size(); i += Config.MaxLinesInBlock) {
                writer.writeBody(rows.subList(i, Math.min(i + Config.MaxLinesInBlock, rows.size())));
            }
        }

        try (DataReaderStream reader = new DataReaderStream(dataFile, compress, encrypt)) {
            String[] head = reader.getHead();
            System.out.println(String.join("\t", head));
            while (reader.next()) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < head.length; i++) {
                    String value = reader.getValue(head[i]);
                    // A null from getValue prints as an empty cell.
                    line.append(i == 0 ? "" : "\t").append(value == null ? "" : value);
                }
                System.out.println(line);
            }
        }
    }
}
