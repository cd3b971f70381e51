/*
 * Stand-in for the maker's utility class (com.ai.ipu.basic), which can't be had here: error
 * reports the message and returns, as its callers expect.
 */
package com.ai.ipu.basic.util;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

/**
 * 工具类。
 */
public class IpuUtility {
    private static final ILogger logger = IpuLoggerFactory.getLogger(IpuUtility.class);

    /**
     * 报告错误信息，不抛出异常。
     * 
     * @param message
     *            错误信息
     */
    public static void error(String message) {
        logger.error(message);
    }
}
