/*
 * Stand-in for the maker's logger interface (com.ai.ipu.basic), which can't be had here: only the
 * members this library calls. IpuLoggerFactory hands them on to java.util.logging.
 */
package com.ai.ipu.basic.log;

/**
 * 日志接口。
 */
public interface ILogger {

    public void debug(String message);

    public void debug(String message, Throwable t);

    public void error(String message);

    public void error(String message, Throwable t);

    public boolean isDebugEnabled();
}
