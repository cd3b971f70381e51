package com.ai.ipu.fs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TFS基础操作接口类。
 */
public interface IBaseFs {

    /**
     * 文件保存
     * 
     * @param filePath
     *            文件路径
     * @return TFS文件编码
     * @throws Exception
     *             如果出现异常就抛出
     */
    public String saveFile(String filePath) throws Exception;

    /**
     * 文件存储，特点：文件名相同，内容相同的文件不保存。 TFS内部会生成该文件的唯一hash值，下次同样的文件内容要求保存的时候，返回之前生成的文件名。
     * 
     * @param fileName
     *            文件名
     * @return TFS文件编码
     * @throws Exception
     *             如果出现异常就抛出
     */
    public String saveUniqueFile(String fileName) throws Exception;

    /**
     * 文件保存
     * 
     * @param fis
     *            文件输入流
     * @return TFS文件编码
     * @throws Exception
     *             如果出现异常就抛出
     */
    public String saveFile(FileInputStream fis) throws Exception;

    /**
     * 文件获取
     * 
     * @param tfsFileHashCode
     *            TFS文件编码
     * @param takeFilePath
     *            文件路径
     * @return 文件获取结果标识
     * @throws Exception
     *             如果出现异常就抛出
     */
    public boolean takeFile(String tfsFileHashCode, String takeFilePath)
            throws Exception;

    /**
     * 文件获取
     * 
     * @param tfsFileHashCode
     *            TFS文件编码
     * @param outputStream
     *            输出流
     * @return 文件获取结果标识
     * @throws Exception
     *             如果出现异常就抛出
     */
    public boolean takeFile(String tfsFileHashCode, OutputStream outputStream)
            throws Exception;

    /**
     * 文件获取
     * 
     * @param tfsFileHashCode
     *            TFS文件编码
     * @return 文件内容
     * @throws Exception
     *             如果出现异常就抛出
     */
    public InputStream takeFile(String tfsFileHashCode) throws Exception;

    /**
     * 文件删除
     * 
     * @param tfsFileHashCode
     *            TFS文件编码
     * @return 文件删除结果标识
     * @throws Exception
     *             如果出现异常就抛出
     */
    public boolean deleteFile(String tfsFileHashCode) throws Exception;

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
            throws Exception;
}
