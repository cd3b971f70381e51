/*
 * Tracks, for each local file name, the MD5 of the local copy and the TFS code under which that
 * copy was uploaded, keeping both in one IFsCache as two keys built by appending a suffix to the
 * name. Callers compare the current local MD5 with the stored one to decide whether to upload or
 * download again. They then record both values after a successful upload and clear both when the
 * remote file is removed.
 */
package com.ai.ipu.fs.helper;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.common.file.FileUniqueUtil;
import com.ai.ipu.fs.cache.IFsCache;
import com.ai.ipu.fs.util.FsFactory;

import java.io.IOException;

/**
 * 基于TFS文件系统提供的Cache实体类。
 */
public class CacheFsHelper {
    private static final transient ILogger logger = IpuLoggerFactory
            .getLogger(CacheFsHelper.class);

    /**
     * The suffixes keep the two values for one name apart in the shared cache; for example
     * report.xml is stored under report.xml|md5 and report.xml|hashcode.
     */
    private static final String SUFFIX_MD5 = "|md5";
    private static final String SUFFIX_HASHCODE = "|hashcode";

    private IFsCache fsCache; // Cache存储

    /**
     * 根据参数指定的cacheServerType的类型值创建实例。
     * 
     * @param cacheServerType
     *            Cache Server类型
     */
    public CacheFsHelper(IFsCache.CacheServerType cacheServerType) {
        this.fsCache = FsFactory.getFsCache(cacheServerType);
    }

    /**
     * 本地文件是否与tfs上的文件是否有更新
     * 
     * @param tfsUploadFileHome
     *            文件目录
     * @param fileName
     *            文件名
     * @return 判定后更新状态
     */
    public boolean isFsMd5Changed(String tfsUploadFileHome, String fileName) {
        // Starts as true so that any failure below reports the file as changed, which makes
        // callers fall back to a fresh transfer.
        boolean ret = true;
        // 根据tfsUploadFileMap中的文件名获取该文件的md5
        String md5 = "";
        try {
            md5 = FileUniqueUtil.md5HexDigest(FileUtil.connectFilePath(
                    tfsUploadFileHome, fileName));
        } catch (IOException e) {
            logger.debug("生成文件" + fileName + "md5出错，", e);
            return ret;
        }

        try {
            // A missing cache entry gives null, which never equals the computed digest, so a file
            // with no stored MD5 also counts as changed.
            if (!md5.equals(fsCache.get(fileName + SUFFIX_MD5))) {
                ret = true;
            }
            else {
                ret = false;
            }
        } catch (Exception e) {
            logger.debug("获取" + fileName + "md5出错，", e);
            return ret;
        }

        return ret;
    }

    /**
     * 根据本地文件名获取该文件编码
     * 
     * @param fileName
     *            文件名
     * @return 文件编码
     * @throws Exception
     *             如果出现异常就抛出
     */
    public String takeFileHashCode(String fileName) throws Exception {
        // 根据文件名去cache里找本地上传文件保存在tfs的fileHashCode
        if (fsCache.keyExists(fileName + SUFFIX_HASHCODE)) {
            // Returns the code written by saveFileHashCode; when the key is absent the branch
            // below reports it through IpuUtility.error before the null return.
            return (String) fsCache.get(fileName + SUFFIX_HASHCODE);
        } else {
            IpuUtility.error("文件" + fileName + "没有在cache里保存hashcode，根据文件名获取hashcode失败！");
            return null;
        }
    }

    /**
     * 保存文件的编码，以便本设备以后上传相同文件可以不用再次上传该文件到tfs系统
     * 
     * @param fileName
     *            文件名
     * @param tfsFileHashCode
     *            文件编码
     * @throws Exception
     *             如果出现异常就抛出
     */
    public boolean saveFileHashCode(String fileName, String tfsFileHashCode)
            throws Exception {
        logger.debug(fileName + SUFFIX_HASHCODE + ":" + tfsFileHashCode);
        return fsCache.put(fileName + SUFFIX_HASHCODE, tfsFileHashCode);
    }

    /**
     * 获取cache中保存的文件md5码
     * 
     * @param fileName
     *            文件名
     * @return 文件的md5码
     * @throws Exception
     *             如果出现异常就抛出
     */
    public String takeFileMd5(String fileName) throws Exception {
        // 根据文件名去cache里找本地上传文件的md5码
        if (fsCache.keyExists(fileName + SUFFIX_MD5)) {
            return (String) fsCache.get(fileName + SUFFIX_MD5);
        } else {
            IpuUtility.error("文件" + fileName + "没有在cache里保存md5，根据文件名获取md5失败！");
            return null;
        }
    }

    /**
     * 把文件名和对应的md5码保存在cache中
     * 
     * @param tfsUploadFileHome
     *            文件所在目录
     * @param fileName
     *            文件名
     * @return 保存成功或失败
     * @throws Exception
     *             如果出现异常就抛出
     */
    public boolean saveFileMd5(String tfsUploadFileHome, String fileName)
            throws Exception {
        // The digest is taken from the file as it is on disk at this moment, so called right after
        // an upload it records the MD5 of the content just sent, provided the file was not changed
        // in between.
        String md5 = FileUniqueUtil.md5HexDigest(FileUtil.connectFilePath(
                tfsUploadFileHome, fileName));
        logger.debug(fileName + SUFFIX_MD5 + ":" + md5);
        return fsCache.put(fileName + SUFFIX_MD5, md5);
    }

    /**
     * 删除Cache中的文件信息
     * 
     * @param fileName
     *            文件名
     * @throws Exception
     *             如果出现异常就抛出
     */
    public void deleteFileCache(String fileName) throws Exception {
        // Both removals run whatever the other's result; afterwards isFsMd5Changed reports the
        // file as changed and takeFileHashCode finds no code.
        fsCache.remove(fileName + SUFFIX_MD5);
        fsCache.remove(fileName + SUFFIX_HASHCODE);
    }
}
