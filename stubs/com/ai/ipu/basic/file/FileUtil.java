/*
 * Stand-in for the maker's file helper (com.ai.ipu.basic), which can't be had here: the four
 * members this library calls, over java.nio.file.
 */
package com.ai.ipu.basic.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具类。
 */
public class FileUtil {

    /**
     * 以一个分隔符连接目录和文件名。
     */
    public static String connectFilePath(String directory, String fileName) {
        return new File(directory, fileName).getPath();
    }

    /**
     * 目录不存在时连同父目录一起创建。
     */
    public static void initDirectory(String path) throws IOException {
        Files.createDirectories(Paths.get(path));
    }

    /**
     * 将输入流写入文件，输入流不关闭。
     */
    public static void writeFile(InputStream in, String filePath) throws IOException {
        Files.copy(in, Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * 复制文件。
     */
    public static void copyFile(String from, String to) throws IOException {
        Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
    }
}
