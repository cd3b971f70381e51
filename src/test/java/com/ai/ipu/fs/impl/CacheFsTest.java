/*
 * Tests CacheFs, which stores files from tfs_file_home in TFS and records each file's md5 and TFS
 * code in a Redis or Memcache cache. Each instance uses a file name with a random UUID, so runs
 * share no cache keys or local files. The tests expect a changed file to be uploaded again with
 * its old TFS file removed, a local copy whose md5 still matches to be used before TFS, and a
 * delete by name to clear the local file, the TFS file and both cache entries.
 */
package com.ai.ipu.fs.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.fs.cache.IFsCache.CacheServerType;
import com.ai.ipu.fs.cache.impl.RedisFsCache;
import com.ai.ipu.fs.helper.CacheFsHelper;
import com.ai.ipu.fs.util.FsFactory;
import com.ai.ipu.fs.util.FsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.Test;

public class CacheFsTest {

    private final CacheFs fs = new CacheFs();
    private final String home = FsManager.getTfsFileHome();
    private final String name = "cachefs-" + UUID.randomUUID();

    private static Path local(String fileName) {
        return Paths.get(FsManager.getLocalFileName(fileName));
    }

    private void write(String content) throws IOException {
        // The home folder may not exist yet on a first run.
        Files.createDirectories(Paths.get(home));
        Files.write(local(name), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Takes the file by its local name rather than its TFS code, using the cache of the given
     * type.
     */
    private String take(CacheServerType type) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(fs.takeFile(name, out, type));
        return out.toString("UTF-8");
    }

    @Test
    public void saveUniqueFileUploadsOnlyChangedFiles() throws Exception {
        write("v1");
        String first = fs.saveUniqueFile(name, CacheServerType.Redis);
        // The code is cached under the file name plus "|hashcode"; for example, the name cachefs-1
        // gives the key cachefs-1|hashcode.
        assertEquals(first, new RedisFsCache().get(name + "|hashcode"));
        assertEquals(first, fs.saveUniqueFile(name, CacheServerType.Redis));

        write("v2");
        String second = fs.saveUniqueFile(name, CacheServerType.Redis);
        assertNotEquals(first, second);
        // Uploading v2 removed the file stored under the old code.
        assertFalse(fs.takeFile(first, new ByteArrayOutputStream()));
        assertEquals("v2", take(CacheServerType.Redis));
    }

    @Test
    public void takeFileServesValidLocalCopyElseFetches() throws Exception {
        write("v1");
        String code = fs.saveUniqueFile(name, CacheServerType.Memcache);

        write("changed locally");
        // The local file no longer matches the md5 recorded for v1, so the content must come from
        // TFS.
        assertEquals("v1", take(CacheServerType.Memcache));
        Files.delete(local(name));
        assertTrue(fs.takeFile(name, name + ".copy", CacheServerType.Memcache));
        assertEquals("v1", read(local(name + ".copy")));

        // With the TFS file gone, only the valid local copy can answer.
        write("v1");
        // Deleting by code leaves v1's md5 recorded, which the local file rewritten with v1
        // matches again.
        assertTrue(fs.deleteFile(code));
        assertEquals("v1", take(CacheServerType.Memcache));
        assertTrue(fs.takeFile(name, name + ".copy2", CacheServerType.Memcache));
        assertEquals("v1", read(local(name + ".copy2")));
    }

    @Test
    public void deleteFileRemovesLocalTfsAndCacheEntries() throws Exception {
        write("to delete");
        String code = fs.saveUniqueFile(name, CacheServerType.Redis);
        assertTrue(fs.deleteFile(name, CacheServerType.Redis));

        CacheFsHelper helper = FsFactory.getCacheFsHelper(CacheServerType.Redis);
        assertFalse(Files.exists(local(name)));
        assertFalse(fs.takeFile(code, new ByteArrayOutputStream()));
        assertNull(helper.takeFileHashCode(name));
        assertNull(helper.takeFileMd5(name));
        // A second delete of the same name must throw rather than give false.
        assertThrows(Exception.class, () -> fs.deleteFile(name, CacheServerType.Redis));
    }

    @Test
    public void helperSeesUnrecordedOrChangedFilesAsChanged() throws Exception {
        CacheFsHelper helper = FsFactory.getCacheFsHelper(CacheServerType.Memcache);
        // A file with no recorded md5 counts as changed whether or not it exists, and the check
        // itself records nothing.
        assertTrue(helper.isFsMd5Changed(home, name));
        write("a");
        assertTrue(helper.isFsMd5Changed(home, name));
        assertNull(helper.takeFileMd5(name));
        assertNull(helper.takeFileHashCode(name));

        // Recording the md5 of "a" makes the file count as unchanged until its content differs.
        helper.saveFileMd5(home, name);
        assertFalse(helper.isFsMd5Changed(home, name));
        write("b");
        assertTrue(helper.isFsMd5Changed(home, name));
    }
}
