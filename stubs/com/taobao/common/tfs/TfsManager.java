/*
 * Stand-in for the TFS Java client. TFS itself, a cluster whose name server commands its data
 * servers, can't be had here, so this class keeps each stored file in one folder of this machine,
 * named by the code it hands out ("T", 32 random hex digits, then the suffix if one was given).
 * Only the members that BaseFs calls.
 */
package com.taobao.common.tfs;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TFS客户端的本地替代实现。
 */
public class TfsManager {

    private final Path storeDir;
    private final Map<Integer, String> openFiles = new ConcurrentHashMap<Integer, String>();
    private final AtomicInteger lastFd = new AtomicInteger();

    /**
     * @param storePath
     *            存放文件的目录，不存在时创建
     */
    public TfsManager(String storePath) throws IOException {
        storeDir = Files.createDirectories(Paths.get(storePath));
    }

    /**
     * 保存本地文件，失败时返回null。
     */
    public String saveLargeFile(String localFile, String tfsName, String suffix) {
        try (InputStream in = Files.newInputStream(Paths.get(localFile))) {
            return store(in, suffix);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 保存本地文件；相同内容和后缀保存过时返回之前的编码。失败时返回null。
     */
    public String saveUniqueFile(String localFile, String tfsName, String suffix) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(localFile));
            return storeOnce("unique-" + DigestUtils.md5Hex(data) + suffixOf(suffix), data, suffix);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 保存字节数组，失败时返回null。
     */
    public String saveFile(byte[] data, String tfsName, String suffix) {
        try {
            return store(new ByteArrayInputStream(data), suffix);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 取文件到本地路径，编码不存在时返回false。
     */
    public boolean fetchFile(String code, String suffix, String localFile) throws IOException {
        Path file = storeDir.resolve(code);
        if (!Files.isRegularFile(file)) {
            return false;
        }
        Files.copy(file, Paths.get(localFile), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    /**
     * 取文件写入输出流，编码不存在时返回false。
     */
    public boolean fetchFile(String code, String suffix, OutputStream out) throws IOException {
        Path file = storeDir.resolve(code);
        if (!Files.isRegularFile(file)) {
            return false;
        }
        Files.copy(file, out);
        return true;
    }

    /**
     * 删除文件，编码不存在时返回false。
     */
    public boolean unlinkFile(String code, String suffix) throws IOException {
        return Files.deleteIfExists(storeDir.resolve(code));
    }

    /**
     * 打开与key绑定的文件以便追加写（第一次时创建），返回文件描述符。
     */
    public int openWriteFile(String tfsName, String suffix, String key) throws IOException {
        String code = storeOnce("key-" + DigestUtils.md5Hex(key), new byte[0], suffix);
        int fd = lastFd.incrementAndGet();
        openFiles.put(fd, code);
        return fd;
    }

    /**
     * 向打开的文件追加写入data中从offset起的length个字节。
     */
    public void writeFile(int fd, byte[] data, int offset, int length) throws IOException {
        try (OutputStream out = Files.newOutputStream(storeDir.resolve(openFiles.get(fd)),
                StandardOpenOption.APPEND)) {
            out.write(data, offset, length);
        }
    }

    /**
     * 关闭文件，返回其编码。
     */
    public String closeFile(int fd) {
        return openFiles.remove(fd);
    }

    private String store(InputStream in, String suffix) throws IOException {
        String code = "T" + UUID.randomUUID().toString().replace("-", "") + suffixOf(suffix);
        Files.copy(in, storeDir.resolve(code));
        return code;
    }

    /**
     * 返回索引项记下的、仍然存在的编码；否则保存data并记下新编码。
     */
    private String storeOnce(String indexName, byte[] data, String suffix) throws IOException {
        Path index = storeDir.resolve(indexName);
        if (Files.exists(index)) {
            String code = new String(Files.readAllBytes(index), StandardCharsets.UTF_8);
            if (Files.exists(storeDir.resolve(code))) {
                return code;
            }
        }
        String code = store(new ByteArrayInputStream(data), suffix);
        Files.write(index, code.getBytes(StandardCharsets.UTF_8));
        return code;
    }

    private static String suffixOf(String suffix) {
        return suffix == null ? "" : suffix;
    }
}
