/*
 * Adds a cache-backed layer over BaseFs that addresses files by local name instead of TFS code,
 * using a cache chosen per call by server type that remembers each file's TFS code and the MD5 of
 * its local copy. Saving uploads only when the local MD5 differs from the stored one, replacing
 * the earlier TFS file. Reading serves the local copy when local caching is on and the copy
 * matches, and otherwise downloads by the stored code. Deleting removes the local copy and the TFS
 * file, and clears the cache entries only when the TFS delete succeeds.
 */
package com.ai.ipu.fs.impl;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.fs.cache.IFsCache;
import com.ai.ipu.fs.helper.CacheFsHelper;
import com.ai.ipu.fs.util.FsFactory;
import com.ai.ipu.fs.util.FsManager;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TFS基于cache操作类。
 */
public class CacheFs extends BaseFs {
    private static final transient ILogger logger = IpuLoggerFactory
            .getLogger(CacheFs.class);

    /**
     * 基于cache保存文件，文件未变化时直接返回cache中的文件编码
     * 
     * @param fileName
     *            文件名
     * @param cacheServerType
     *            cache服务器类型
     * @return 文件编码
     * @throws Exception
     *             如果出现异常就抛出
     */
    public String saveUniqueFile(String fileName, IFsCache.CacheServerType cacheServerType)
            throws Exception {
        // initialize cache connection
        CacheFsHelper cacheFsHelper = FsFactory
                .getCacheFsHelper(cacheServerType);

        // Lookup failures are only logged and leave fileHashCode null; the MD5 check below decides
        // whether that value is ever returned.
        String fileHashCode = null; // 根据文件名获取文件在tfs上的hashcode
        try {
            fileHashCode = cacheFsHelper.takeFileHashCode(fileName);
        } catch (Exception e) {
            logger.debug("获取文件hashcode失败", e);
        }

        // 如果tfsFileHome目录下该文件的md5码与其对应在cache中的md5码不相等，则说明该文件已更新
        if (cacheFsHelper.isFsMd5Changed(tfsFileHome, fileName)) {
            // 将本地文件上传到tfs上
            if (!StringUtils.isEmpty(fileHashCode)) {
                // delete the former time file
                super.deleteFile(fileHashCode);
                // The old TFS file and both cache keys are removed before the new upload, so if
                // the upload then fails the file has no stored code or MD5 and the next call
                // uploads again.
                cacheFsHelper.deleteFileCache(fileName);
            }

            // A changed or unknown file goes through saveFileByCache; an unchanged one skips TFS
            // and returns the cached code, which is null when only the MD5 was found.
            return saveFileByCache(fileName, cacheServerType);
        } else {
            // 返回该文件在tfs上的hashcode
            return fileHashCode;
        }
    }

    /**
     * 基于cache上传文件
     * 
     * @param fileName
     *            文件名
     * @param cacheServerType
     *            cache服务器类型
     * @return 上传返回的文件编码
     * @throws Exception
     *             如果出现异常就抛出
     */
    private String saveFileByCache(String fileName,
            IFsCache.CacheServerType cacheServerType) throws Exception {
        CacheFsHelper cacheFsHelper = FsFactory
                .getCacheFsHelper(cacheServerType);
        String filePath = FsManager.getLocalFileName(fileName);
        // Uses the path-based upload with its retry loop, so a failure shows up as a null or empty
        // code, not an exception.
        String tfsFileHashCode = super.saveFile(filePath);

        // Both cache entries are written only for a non-empty code, so a failed upload leaves no
        // stored MD5 and the file keeps counting as changed.
        if (!StringUtils.isEmpty(tfsFileHashCode)) {
            // update the tfs_file_map
            cacheFsHelper.saveFileHashCode(fileName, tfsFileHashCode);
            cacheFsHelper.saveFileMd5(tfsFileHome, fileName);
        }

        return tfsFileHashCode;
    }

    /**
     * 获取文件并写入输出流，本地缓存有效时直接读取本地文件
     * 
     * @param fileName
     *            文件名
     * @param out
     *            输出流
     * @param cacheServerType
     *            cache服务器类型
     * @return 文件获取结果标识
     * @throws Exception
     *             如果出现异常就抛出
     */
    public boolean takeFile(String fileName, OutputStream out, IFsCache.CacheServerType cacheServerType)
            throws Exception {
        // initialize cache connection
        CacheFsHelper cacheFsHelper = FsFactory
                .getCacheFsHelper(cacheServerType);

        // The existence test uses the path from FsManager.getLocalFileName, while the MD5 check
        // reads tfsFileHome joined with the name.
        String filePath = FsManager.getLocalFileName(fileName);
        File file = new File(filePath);
        // 如果不需要本地缓存，或者本地目录下没有这个文件，
        // 或者这个文件的md5和cache中的不相等，都下载该文件
        if (!needLocalFileCache
                || (!file.exists() || cacheFsHelper
                        .isFsMd5Changed(tfsFileHome, fileName))) {
            // Downloads happen when local caching is off, the local file is missing, or its MD5
            // differs or cannot be checked; the code comes from the cache, and an absent code ends
            // in an exception, either from the lookup or from BaseFs.takeFile.
            return super.takeFile(cacheFsHelper.takeFileHashCode(fileName), out);
        } else {
            InputStream in = null;
            try {
                in = new FileInputStream(filePath);
                int len = 0;
                // The local copy is streamed in 1024-byte chunks until read returns -1 at end of
                // file; the output stream is left open for the caller.
                byte[] buffer = new byte[1024];
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                logger.error("文件" + filePath + "不存在，无法下载", e);
                IpuUtility.error("文件" + filePath + "不存在，无法下载");
                // Local read failures are logged, reported through IpuUtility.error and returned
                // as false, with no fallback to a TFS download.
                return false;
            } catch (IOException e) {
                logger.error("打开文件" + filePath + "时出错，无法下载", e);
                IpuUtility.error("打开文件" + filePath + "时出错，无法下载");
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        logger.error("关闭文件句柄出错", e);
                    }
                }
            }
            return true;
        }
    }

    /**
     * 获取文件到本地路径，本地缓存有效时直接复制本地文件
     * 
     * @param fileName
     *            文件名
     * @param takeFileName
     *            目标文件名
     * @param cacheServerType
     *            cache服务器类型
     * @return 文件获取结果标识
     * @throws Exception
     *             如果出现异常就抛出
     */
    public boolean takeFile(String fileName, String takeFileName, IFsCache.CacheServerType cacheServerType)
            throws Exception {
        // initialize cache connection
        CacheFsHelper cacheFsHelper = FsFactory
                .getCacheFsHelper(cacheServerType);

        String filePath = FsManager.getLocalFileName(fileName);
        // The target name is also resolved through FsManager, so both source and destination are
        // local paths.
        String takeFilePath = FsManager.getLocalFileName(takeFileName);
        File file = new File(filePath);
        // 如果不需要本地缓存，或者本地目录下没有这个文件，
        // 或者这个文件的md5和cache中的不相等，都下载该文件
        if (!needLocalFileCache
                || (!file.exists() || cacheFsHelper
                        .isFsMd5Changed(tfsFileHome, fileName))) {
            return super.takeFile(cacheFsHelper.takeFileHashCode(fileName), takeFilePath);
        } else {
            // When the local copy is current it is copied straight to the target without
            // contacting TFS.
            FileUtil.copyFile(filePath, takeFilePath);
            return true;
        }
    }

    /**
     * 删除本地文件、tfs上的文件及cache中的文件信息
     * 
     * @param fileName
     *            文件名
     * @param cacheServerType
     *            cache服务器类型
     * @return 文件删除结果标识
     * @throws Exception
     *             如果出现异常就抛出
     */
    public boolean deleteFile(String fileName, IFsCache.CacheServerType cacheServerType)
            throws Exception {
        // initialize cache connection
        CacheFsHelper cacheFsHelper = FsFactory
                .getCacheFsHelper(cacheServerType);

        File file = new File(FsManager.getLocalFileName(fileName));
        if (file.exists()) {
            try {
                // The local file is removed first and the result of delete is ignored, so the TFS
                // deletion below runs even if the local file remains.
                file.delete();
            } catch (Exception e) {
                logger.debug("删除文件" + fileName + "时出错", e);
            }
        }

        // call super method to delete tfs file
        boolean deleted = super.deleteFile(cacheFsHelper.takeFileHashCode(fileName));

        // Cache entries are cleared only when TFS confirms the delete; a name with no cached code
        // ends in an exception after the local file has already been removed.
        if (deleted) {
            // delete cache file
            cacheFsHelper.deleteFileCache(fileName);
        }

        return deleted;
    }
}
