package com.callevex.szkj.dtp.file.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 读取文件的全部内容。
     *
     * @param path 文件路径
     * @return 文件内容
     * @throws IOException 文件不存在或读取失败时抛出
     */
    public static byte[] readFile(String path) throws IOException {
        // Loads the whole file into memory at once; an empty file gives an empty array.
        return Files.readAllBytes(Paths.get(path));
    }
}
