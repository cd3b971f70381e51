/*
 * Stand-in for the maker's logger factory (com.ai.ipu.basic), which can't be had here: loggers
 * hand on to java.util.logging, debug as FINE and error as SEVERE.
 */
package com.ai.ipu.basic.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志工厂类。
 */
public class IpuLoggerFactory {

    /**
     * 获取以类名命名的日志对象。
     * 
     * @param clazz
     *            使用日志的类
     * @return 日志对象
     */
    public static ILogger getLogger(Class<?> clazz) {
        final Logger logger = Logger.getLogger(clazz.getName());
        return new ILogger() {
            public void debug(String message) {
                logger.fine(message);
            }

            public void debug(String message, Throwable t) {
                logger.log(Level.FINE, message, t);
            }

            public void error(String message) {
                logger.severe(message);
            }

            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }

            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }
        };
    }
}
