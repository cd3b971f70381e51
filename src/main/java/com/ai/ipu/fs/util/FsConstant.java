package com.ai.ipu.fs.util;

/**
 * TFS常量类。
 */
public class FsConstant {

    /**
     * 大文件流保存前创建的临时文件夹
     */
    public static final String CACHE_DIRECTORY = "cache";
}
