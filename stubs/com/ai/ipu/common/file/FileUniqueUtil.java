/*
 * Stand-in for the maker's file digest helper (com.ai.ipu.common), which can't be had here: hands
 * on to commons-codec.
 */
package com.ai.ipu.common.file;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件唯一标识工具类。
 */
public class FileUniqueUtil {

    /**
     * 计算文件内容的md5码。
     * 
     * @param filePath
     *            文件路径
     * @return 小写十六进制的md5码
     * @throws IOException
     *             文件无法读取时抛出
     */
    public static String md5HexDigest(String filePath) throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(filePath))) {
            return DigestUtils.md5Hex(in);
        }
    }
}
