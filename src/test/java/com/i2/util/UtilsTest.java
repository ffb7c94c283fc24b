/*
 * Tests the file helpers in Utils: writing, reading and loading conf files, and setting POSIX
 * permissions on key, conf and archived log files. It also tests that the pool from
 * createThreadPool blocks the caller of execute while it is busy. Each test gets its own temporary
 * directory, so files never outlive the test.
 */
package com.i2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {
    @TempDir
    Path dir;

    private static String permissions(Path path) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
    }

    @Test
    void confFilesWriteReadAndLoad() {
        String file = dir.resolve("a.conf").toString();
        assertTrue(Utils.writeConfFileContent(file, "a=1\nb=2"));
        // Reading back puts a newline before the content: "a=1\nb=2" returns as "\na=1\nb=2".
        assertEquals("\na=1\nb=2", Utils.getConfFileContent(file));
        assertEquals("1", Utils.loadConf(file).getProperty("a"));
        // A missing file loads as empty Properties rather than throwing.
        assertTrue(Utils.loadConf(dir.resolve("missing.conf").toString()).isEmpty());
    }

    @Test
    void filePermissions() throws Exception {
        // getPosixFilePermissions throws UnsupportedOperationException on file systems without
        // POSIX attributes, so this test needs one.
        Path key = Files.createFile(dir.resolve("key"));
        Utils.setKeyFilePermission(key.toFile());
        assertEquals("rw-------", permissions(key));
        Path conf = Files.createFile(dir.resolve("conf"));
        Utils.setConfFilePermission(conf.toFile());
        assertEquals("rw-r-----", permissions(conf));
        Path logs = Files.createDirectory(dir.resolve("logs"));
        Path log = Files.createFile(logs.resolve("old.log"));
        Utils.setArchiveLogPermission(log.toFile());
        assertEquals("r--r-----", permissions(log));
        // Archiving a log also sets the permissions of its parent directory.
        assertEquals("rwxr-x---", permissions(logs));
    }

    @Test
    void fullPoolMakesTheSubmitWait() throws Exception {
        // With a size of 1 and a task that blocks on release, the pool has no room for a second
        // task.
        ThreadPoolExecutor pool = Utils.createThreadPool("test-pool", 1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch secondRan = new CountDownLatch(1);
        pool.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The second execute runs on another thread, because it blocks and would otherwise stall
        // the test.
        CompletableFuture<Void> submit = CompletableFuture.runAsync(() -> pool.execute(secondRan::countDown));
        Thread.sleep(300);
        // After 300 ms the submit is still blocked, which the test takes as proof that execute
        // waits rather than rejects.
        assertFalse(submit.isDone());
        release.countDown();
        // Once the first task finishes, the waiting execute returns within 5 seconds and the
        // second task runs.
        submit.get(5, TimeUnit.SECONDS);
        assertTrue(secondRan.await(5, TimeUnit.SECONDS));
        pool.shutdown();
    }
}
