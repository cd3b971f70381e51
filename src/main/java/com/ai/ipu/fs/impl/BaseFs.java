/*
 * Implements IBaseFs directly on a TfsManager taken from FsManager for each attempt or call.
 * Uploads return the TFS file code, downloads and deletes return a success flag, and an append
 * opens, writes and closes a TFS file in one call. The three save methods share one retry loop
 * that calls the manager until it yields a non-empty code or the configured retry count runs out.
 * The two fields read FsManager settings at construction for subclasses such as CacheFs.
 */
package com.ai.ipu.fs.impl;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.fs.IBaseFs;
import com.ai.ipu.fs.util.FsConstant;
import com.ai.ipu.fs.util.FsManager;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import com.taobao.common.tfs.TfsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TFS基础操作类。
 */
public class BaseFs implements IBaseFs {

    private static final transient ILogger logger = IpuLoggerFactory
            .getLogger(BaseFs.class);

    protected boolean needLocalFileCache; // 是否需要本地文件缓存
    protected String tfsFileHome; // tfs文件缓存目录

    /**
     * 初始化一个tfs基本操作实例
     */
    public BaseFs() {
        // Read once here; the instance keeps these values for its whole lifetime.
        this.needLocalFileCache = FsManager.isNeedLocalFileCache();
        this.tfsFileHome = FsManager.getTfsFileHome();
    }

    /**
     * {@inheritDoc}
     */
    public String saveFile(String filePath) throws Exception {

        // 指定tfs或失败的重试次数
        boolean needRetry = true;
        // maxTryNum counts retries, not attempts: after a failure the loop continues while tryNum
        // <= maxTryNum, so with a value of 3 attempts 1 to 4 are made and the fourth failure ends
        // the loop; parseInt throws NumberFormatException if the setting is not an integer.
        int maxTryNum = Integer.parseInt(FsManager.getMaxTryNum());
        int tryNum = 0; // 保存尝试的次数
        String tfsFileHashCode = null;
        while (needRetry) {
            tryNum++;
            // get connection from pool
            TfsManager tfsManager = FsManager.getDefaultTfsManager();
            if (tfsManager != null) {
                // The file is passed by path and uploaded through saveLargeFile whatever its size;
                // the two null arguments go straight to the TFS client.
                tfsFileHashCode = tfsManager.saveLargeFile(filePath, null, null);
            }
            // A missing manager leaves the code null, so it counts as a failed attempt; retries
            // follow at once with no pause, and after the last failure the method returns null or
            // the empty string instead of throwing.
            if (tfsFileHashCode == null || "".equals(tfsFileHashCode)) {
                if (tryNum <= maxTryNum) {
                    continue;
                }
                else {
                    logger.error("save file to tfs error......file_name="
                            + filePath);
                    needRetry = false;
                }
            } else {
                needRetry = false;
            }
        }
        return tfsFileHashCode;
    }

    /**
     * {@inheritDoc}
     */
    public String saveUniqueFile(String fileName) throws Exception {
        // The name is first resolved to a local path through FsManager; the retry rules are the
        // same as in saveFile(String).
        String dealFile = FsManager.getLocalFileName(fileName);
        // 指定tfs或失败的重试次数
        boolean needRetry = true;
        int maxTryNum = Integer.parseInt(FsManager.getMaxTryNum());
        int tryNum = 0; // 保存尝试的次数
        String tfsFileHashCode = null;
        while (needRetry) {
            tryNum++;
            // 保存文件
            TfsManager tfsManager = FsManager.getDefaultTfsManager();
            if (tfsManager != null) {
                tfsFileHashCode = tfsManager.saveUniqueFile(dealFile, null, null);
            }
            if (tfsFileHashCode == null || "".equals(tfsFileHashCode)) {
                if (tryNum <= maxTryNum) {
                    continue;
                }
                else {
                    logger.error("save file to tfs error......file_name="
                            + dealFile);
                    needRetry = false;
                }
            } else {
                needRetry = false;
            }
        }
        return tfsFileHashCode;
    }

    /**
     * {@inheritDoc}
     */
    public String saveFile(FileInputStream fis) throws Exception {
        // 指定tfs或失败的重试次数
        boolean needRetry = true;
        int maxTryNum = Integer.parseInt(FsManager.getMaxTryNum());
        int tryNum = 0; // 保存尝试的次数
        String tfsFileHashCode = null;
        // Recording the start position lets each retry rewind the channel, because a failed
        // attempt may already have consumed the stream; for example, if the caller had read 100
        // bytes, every attempt starts again at byte 100.
        long startPosition = fis.getChannel().position();
        while (needRetry) {
            tryNum++;
            // Each attempt reads the stream again from where it stood when the save began.
            fis.getChannel().position(startPosition);
            // The branch below splits at 524288 bytes (512 KiB), measured on the whole file rather
            // than on the bytes left after the start position: larger files are copied to a
            // temporary file and sent with saveLargeFile, smaller ones are read into memory and
            // sent with saveFile.
            TfsManager tfsManager = FsManager.getDefaultTfsManager();
            if (tfsManager == null) {
                // With no manager from the pool the attempt counts as failed and is retried.
                tfsFileHashCode = null;
            } else if (fis.getChannel().size() > 524288L) {
                // 大文件走这个分支，首先创建临时文件夹cache
                FileUtil.initDirectory(FsConstant.CACHE_DIRECTORY);
                // 然后在cache中创建临时文件ipu*.tmp
                File tempFile = File.createTempFile("ipu", null,
                        new File(FsConstant.CACHE_DIRECTORY));
                if (logger.isDebugEnabled()) {
                    logger.debug("生成临时文件:" + tempFile);
                }
                // The finally block removes the temporary copy whether the write and upload
                // succeed, fail or throw, so failed attempts leave no ipu*.tmp files behind; the
                // result of delete is ignored.
                try {
                    // 将输入文件流写入该临时文件
                    FileUtil.writeFile(fis, tempFile.getCanonicalPath());
                    // 将临时文件传输到tfs，得到tfsFileHashCode
                    tfsFileHashCode = tfsManager.saveLargeFile(
                            tempFile.getCanonicalPath(), null, null);
                } finally {
                    // 删除临时文件
                    tempFile.delete();
                }
            } else {
                // 小文件走这个分支，将输入流转换成byte数组，然后存到tfs里
                byte[] data = IOUtils.toByteArray(fis);
                // Only the bytes from the current position to the end are read, and all of them
                // are held in memory for the call.
                tfsFileHashCode = tfsManager.saveFile(data, null, null);
            }

            // Same retry rule as the path-based saves; the final failure is logged without a file
            // name because only a stream is known.
            if (tfsFileHashCode == null || "".equals(tfsFileHashCode)) {
                if (tryNum <= maxTryNum) {
                    continue;
                }
                else {
                    logger.error("save file to tfs error......");
                    needRetry = false;
                }
            } else {
                needRetry = false;
            }
        }
        return tfsFileHashCode;
    }

    /**
     * {@inheritDoc}
     */
    public boolean takeFile(String tfsFileHashCode, String takeFilePath)
            throws Exception {
        // An empty or null code throws before any connection is taken, whereas a missing manager
        // gives false.
        if (StringUtils.isEmpty(tfsFileHashCode)) {
            throw new Exception("tfsFileHashCode is empty.");
        }
        // get connection from pool
        // 从连接池中获取链接
        TfsManager tfsManager = FsManager.getDefaultTfsManager();
        if (tfsManager != null) {
            // 将tfs中编码为tfsFileHashCode的文件拷贝到本地路径takeFilePath中
            return tfsManager.fetchFile(tfsFileHashCode, null, takeFilePath);
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean takeFile(String tfsFileHashCode, OutputStream outputStream)
            throws Exception {
        if (StringUtils.isEmpty(tfsFileHashCode)) {
            throw new Exception("tfsFileHashCode is empty.");
        }
        // get connection from pool
        // 从连接池中获取链接
        TfsManager tfsManager = FsManager.getDefaultTfsManager();
        if (tfsManager != null) {
            // 将tfs中编码为tfsFileHashCode的文件写入输出流outputStream中
            return tfsManager.fetchFile(tfsFileHashCode, null, outputStream);
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public InputStream takeFile(String tfsFileHashCode) throws Exception {
        // This overload always throws, so callers must use one of the takeFile variants that write
        // to a path or a stream.
        throw new Exception("The takeFile method of BaseFs is not specifically implemented");
    }

    /**
     * {@inheritDoc}
     */
    public boolean deleteFile(String tfsFileHashCode) throws Exception {
        if (StringUtils.isEmpty(tfsFileHashCode)) {
            throw new Exception("tfsFileHashCode is empty.");
        }
        // get connection from pool
        // 从连接池中获取链接
        TfsManager tfsManager = FsManager.getDefaultTfsManager();
        if (tfsManager != null) {
            // 调用TFS的删除函数，第二个参数传null
            return tfsManager.unlinkFile(tfsFileHashCode, null);
        } else {
            return false;
        }
    }

    /**
     * 文件追加写,根据fileKey打开文件并写入内容
     * 
     * @param fileKey
     *            文件key
     * @param suffix
     *            文件后缀
     * @param fileBuffer
     *            文件内容缓存
     * @return String tfs文件生成的hashcode
     * @throws Exception
     *             如果出现异常就抛出
     */
    public String appendFile(String fileKey, String suffix, byte[] fileBuffer)
            throws Exception {
        // Both checks throw before any connection is used; a null or zero-length buffer counts as
        // empty.
        if (StringUtils.isEmpty(fileKey)) {
            throw new Exception("fileKey is empty.");
        }
        if (ArrayUtils.isEmpty(fileBuffer)) {
            throw new Exception("data is empty.");
        }
        // 从连接池中获取链接
        TfsManager tfsManager = FsManager.getDefaultTfsManager();
        // The three calls must run in this order on the same descriptor: open returns fd,
        // writeFile sends the whole buffer from offset 0, and closeFile returns the TFS code that
        // becomes the result.
        if (tfsManager != null) {
            // 打开写文件，获得文件描述符
            int fd = tfsManager.openWriteFile(null, suffix, fileKey);
            // 将数据写入文件
            tfsManager.writeFile(fd, fileBuffer, 0, fileBuffer.length);
            // 关闭写链接
            return tfsManager.closeFile(fd);
        } else {
            return null;
        }
    }
}
