/*
 * Reads TFS settings from TfsConf on each call and keeps one TfsManager for the whole class.
 * getSetting turns a read failure into an unchecked IllegalStateException, while getMaxTryNum
 * passes the checked exception on. getDefaultTfsManager creates the connection lazily under the
 * class lock and stores it in a static field that later callers share.
 */
package com.ai.ipu.fs.util;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.fs.config.TfsConf;
import com.taobao.common.tfs.TfsManager;

/**
 * TFS配置及连接管理类，配置取自tfs.xml。
 */
public class FsManager {
    private static final transient ILogger logger = IpuLoggerFactory
            .getLogger(FsManager.class);

    private static TfsManager tfsManager;

    /**
     * 是否需要本地文件缓存
     * 
     * @return 配置项need_local_file_cache
     */
    public static boolean isNeedLocalFileCache() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // text gives false.
        return Boolean.parseBoolean(getSetting("need_local_file_cache"));
    }

    /**
     * 本地文件目录
     * 
     * @return 配置项tfs_file_home
     */
    public static String getTfsFileHome() {
        return getSetting("tfs_file_home");
    }

    /**
     * 保存失败后的重试次数
     * 
     * @return 配置项max_try_num
     * @throws Exception
     *             如果出现异常就抛出
     */
    public static String getMaxTryNum() throws Exception {
        return TfsConf.getValue("max_try_num");
    }

    /**
     * 文件在本地文件目录下的路径
     * 
     * @param fileName
     *            文件名
     * @return 文件路径
     */
    public static String getLocalFileName(String fileName) {
        return FileUtil.connectFilePath(getTfsFileHome(), fileName);
    }

    /**
     * 取得TFS连接，第一次调用时按配置项tfs_store_path创建，之后共用同一个
     * 
     * @return TFS连接，无法创建时为null
     */
    public static synchronized TfsManager getDefaultTfsManager() {
        if (tfsManager == null) {
            try {
                // If creation throws, the error is only logged and null is returned; the field
                // stays null, so the next call tries again.
                tfsManager = new TfsManager(TfsConf.getValue("tfs_store_path"));
            } catch (Exception e) {
                logger.error("create TfsManager error", e);
            }
        }
        return tfsManager;
    }

    private static String getSetting(String name) {
        try {
            return TfsConf.getValue(name);
        } catch (Exception e) {
            throw new IllegalStateException("tfs.xml can't be read", e);
        }
    }
}
