/*
 * Exercises BaseFs against the TfsManager that FsManager shares, covering saves by path and by
 * stream, taking back, unique saves, deletes, appends by key and empty input. Test files go in a
 * per-test TemporaryFolder, except in the unique-file test, which writes under the configured
 * tfs_file_home. The retry test swaps FsManager's static tfsManager field for one whose first save
 * fails, and puts the original back in finally.
 */
package com.ai.ipu.fs.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.fs.util.FsManager;
import com.taobao.common.tfs.TfsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseFsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BaseFs fs = new BaseFs();

    private File write(byte[] data) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Fails the test here if the code isn't found, so callers only get bytes of a present file.
     */
    private byte[] fetch(String code) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(fs.takeFile(code, out));
        return out.toByteArray();
    }

    /** TFS whose first save gives an empty code, as a failed attempt does. */
    private static class FailingOnceTfs extends TfsManager {
        /**
         * Starts false, so only the first save of either kind on an instance fails; for example,
         * three saves give an empty code and then two real codes.
         */
        private boolean failed;

        FailingOnceTfs(String storePath) throws IOException {
            super(storePath);
        }

        private boolean failNow() {
            boolean fail = !failed;
            failed = true;
            return fail;
        }

        @Override
        public String saveFile(byte[] data, String tfsName, String suffix) {
            return failNow() ? "" : super.saveFile(data, tfsName, suffix);
        }

        @Override
        public String saveLargeFile(String localFile, String tfsName, String suffix) {
            return failNow() ? "" : super.saveLargeFile(localFile, tfsName, suffix);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void savesFileAndTakesItToPath() throws Exception {
        byte[] data = bytes("hello tfs");
        String code = fs.saveFile(write(data).getPath());
        File target = new File(tmp.getRoot(), "back");
        assertTrue(fs.takeFile(code, target.getPath()));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void saveOfUnreadableFileGivesNullAfterRetries() throws Exception {
        // The path doesn't exist, so each attempt fails; the test expects null, not an exception.
        assertNull(fs.saveFile(new File(tmp.getRoot(), "absent").getPath()));
    }

    @Test
    public void saveUniqueFileReusesCodeOfSameContent() throws Exception {
        String name = "unique-" + UUID.randomUUID();
        // saveUniqueFile takes a name relative to tfs_file_home, so the file is written there
        // after its folders are made.
        Path local = Paths.get(FsManager.getLocalFileName(name));
        Files.createDirectories(local.getParent());
        Files.write(local, bytes(name));
        String first = fs.saveUniqueFile(name);
        assertEquals(first, fs.saveUniqueFile(name));
        // Changed content must get a new code, while unchanged content above got the first code
        // back.
        Files.write(local, bytes(name + " changed"));
        assertNotEquals(first, fs.saveUniqueFile(name));
    }

    @Test
    public void savesSmallAndLargeStreams() throws Exception {
        for (int size : new int[] { 1000, 600 * 1024 }) {
            byte[] data = new byte[size];
            new Random(size).nextBytes(data);
            try (FileInputStream in = new FileInputStream(write(data))) {
                assertArrayEquals(data, fetch(fs.saveFile(in)));
            }
        }
    }

    @Test
    public void streamSaveRetriesWithTheWholeStream() throws Exception {
        Field shared = FsManager.class.getDeclaredField("tfsManager");
        shared.setAccessible(true);
        // Keeps the current connection, creating it if needed, so that finally can restore it.
        Object tfs = FsManager.getDefaultTfsManager();
        try {
            for (int size : new int[] { 1000, 600 * 1024 }) {
                byte[] data = new byte[size];
                new Random(size).nextBytes(data);
                // Each size gets a new failing TFS in its own folder, so both sizes meet a first
                // failure.
                shared.set(null, new FailingOnceTfs(tmp.newFolder().getPath()));
                try (FileInputStream in = new FileInputStream(write(data))) {
                    // Passes only if BaseFs retries with every byte of the stream, not just what
                    // the failed attempt left unread.
                    assertArrayEquals(data, fetch(fs.saveFile(in)));
                }
            }
        } finally {
            shared.set(null, tfs);
        }
    }

    @Test
    public void deletedFileCanNoLongerBeTaken() throws Exception {
        String code = fs.saveFile(write(bytes("to delete")).getPath());
        assertTrue(fs.deleteFile(code));
        // Once a code is deleted, both taking it and deleting it again give false rather than
        // throwing.
        assertFalse(fs.takeFile(code, new ByteArrayOutputStream()));
        assertFalse(fs.deleteFile(code));
    }

    @Test
    public void appendsToTheFileOfOneKey() throws Exception {
        String key = UUID.randomUUID().toString();
        String code = fs.appendFile(key, ".log", bytes("first,"));
        // The same key gives the same code, and its content is the chunks in the order they were
        // appended.
        assertEquals(code, fs.appendFile(key, ".log", bytes("second")));
        assertTrue(code.endsWith(".log"));
        assertArrayEquals(bytes("first,second"), fetch(code));
    }

    @Test
    public void rejectsEmptyCodeKeyOrData() {
        // Empty or null codes and keys, and empty data, must throw, unlike a code that is simply
        // absent, which gives false.
        assertThrows(Exception.class, () -> fs.takeFile("", tmp.getRoot().getPath()));
        assertThrows(Exception.class, () -> fs.takeFile(null, new ByteArrayOutputStream()));
        assertThrows(Exception.class, () -> fs.deleteFile(""));
        assertThrows(Exception.class, () -> fs.appendFile("", ".log", bytes("data")));
        assertThrows(Exception.class, () -> fs.appendFile("key", ".log", new byte[0]));
    }
}
