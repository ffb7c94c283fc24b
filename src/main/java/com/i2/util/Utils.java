/*
 * Shared helpers built around an install path derived from the code's location: conf and logs
 * paths hang off it, config files are read and written as text or properties, POSIX permissions
 * are applied to key, conf and log files and directories unless on Windows, and fixed-size thread
 * pools are built that block submitters when full. setInstallPath must run before the path getters
 * return absolute paths.
 */
package com.i2.util;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Utils {
    private static final boolean IS_WINDOWS = System.getProperty("os.name").toUpperCase().contains("WINDOWS");
    private static final Logger logger = LogManager.getLogger(Utils.class.getName());
    /**
     * Empty until setInstallPath runs, so getConfPath and getLogPath then yield relative conf and
     * logs paths.
     */
    private static String INSTALL_PATH = "";
    /**
     * Cached lowercased os.name, filled by the first isWindows call.
     */
    private static String OSNAME = null;

    /**
     * Takes the code source location, URL-decodes it as UTF-8 and goes up two levels, so
     * /opt/i2/lib/app.jar becomes /opt/i2/ with a trailing separator.
     */
    public static void setInstallPath() throws UnsupportedEncodingException {
        URL location = Utils.class.getProtectionDomain().getCodeSource().getLocation();
        String path = URLDecoder.decode(location.getPath(), StandardCharsets.UTF_8.displayName());
        File jarFile = new File(path);
        path = jarFile.getParentFile().getParentFile().getAbsolutePath() + File.separator;
        INSTALL_PATH = path;
    }

    public static String getInstallPath() {
        return INSTALL_PATH;
    }

    public static String getConfPath() {
        return INSTALL_PATH + "conf" + File.separator;
    }

    public static String getLogPath() {
        return INSTALL_PATH + "logs" + File.separator;
    }

    /**
     * Never returns null: on any failure the error is logged and the empty or partly loaded
     * Properties comes back. load(InputStream) reads ISO-8859-1 with escapes.
     */
    public static Properties loadConf(String confFile) {
        InputStream ins = null;
        Properties pps = new Properties();
        try {

            pps = new Properties();
            ins = new FileInputStream(confFile);
            pps.load(ins);
        } catch (Exception e) {
            logger.error(I2ExceptionUtils.filterExceptionMsg(e, Utils.class.getName()));
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (Exception e) {

            }
        }
        return pps;
    }

    /**
     * Each line is prefixed with a newline, so lines "a" and "b" give "\na\nb", with a leading
     * newline and none at the end. On error it logs and returns what was read so far.
     */
    public static String getConfFileContent(String filePath) {
        StringBuilder builder = new StringBuilder();

        try (BufferedReader br = Files.newBufferedReader(new File(filePath).toPath(), StandardCharsets.UTF_8)) {
            String s;
            while ((s = br.readLine()) != null) {
                builder.append("\n").append(s);
            }

        } catch (Exception e) {
            logger.error(I2ExceptionUtils.filterExceptionMsg(e, Utils.class.getName()));
        }
        return builder.toString();
    }

    /**
     * Replaces any existing content, since the default newBufferedWriter options create or
     * truncate; returns false after logging a failure.
     */
    public static boolean writeConfFileContent(String filePath, String content) {
        try (BufferedWriter bw = Files.newBufferedWriter(new File(filePath).toPath(), StandardCharsets.UTF_8)) {
            bw.write(content);
            return true;
        } catch (Exception e) {
            logger.error(I2ExceptionUtils.filterExceptionMsg(e, Utils.class.getName()));
        }
        return false;
    }

    /**
     * Lowercases os.name once and caches it; any name beginning with "win" counts as Windows.
     */
    public static boolean isWindows() {
        if (OSNAME == null) {
            Properties prop = System.getProperties();
            OSNAME = prop.getProperty("os.name").toLowerCase();
        }
        return OSNAME.startsWith("win");
    }

    /**
     * Equal size plus every element of the second being in the first means the two sets are equal.
     */
    public static boolean checkPermissionSame(Set<PosixFilePermission> permissions1, Set<PosixFilePermission> permissions2) {
        if (permissions1.size() != permissions2.size()) {
            return false;
        }

        for (PosixFilePermission posixFilePermission : permissions2) {
            if (!permissions1.contains(posixFilePermission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the logs directory under the install path with mode 750.
     */
    public static void createLogsDir() throws IOException {
        File logsDir = new File(getLogPath());
        createDirAndSetPermissions(logsDir, getPermissions750());
    }

    /**
     * forceMkdir also makes missing parents. A path that exists but is a regular file fails the
     * isDirectory check and throws. Permissions are written only when they differ, and skipped on
     * Windows.
     */
    private static void createDirAndSetPermissions(File dir, Set<PosixFilePermission> permissions) throws IOException {
        if (!dir.exists()) {
            FileUtils.forceMkdir(dir);
        }
        if (!dir.exists() || !dir.isDirectory()) {
            throw new RuntimeException("Failed to create dir: " + dir.getAbsolutePath());
        }

        if (!Utils.isWindows()) {
            PosixFileAttributeView fileAttributeView = Files.getFileAttributeView(dir.toPath(), PosixFileAttributeView.class);
            if (!Utils.checkPermissionSame(fileAttributeView.readAttributes().permissions(), permissions)) {
                fileAttributeView.setPermissions(permissions);
            }
        }
    }

    /**
     * chmod 600
     */
    public static void setKeyFilePermission(File key) throws IOException {
        Set<PosixFilePermission> posixFilePermissions = new HashSet<PosixFilePermission>(2);
        posixFilePermissions.add(PosixFilePermission.OWNER_READ);
        posixFilePermissions.add(PosixFilePermission.OWNER_WRITE);
        setFilePermission(key, posixFilePermissions);
    }

    /**
     * chmod 640
     */
    public static void setConfFilePermission(File conf) throws IOException {
        Set<PosixFilePermission> posixFilePermissions = new HashSet<PosixFilePermission>(3);
        posixFilePermissions.add(PosixFilePermission.OWNER_READ);
        posixFilePermissions.add(PosixFilePermission.OWNER_WRITE);
        posixFilePermissions.add(PosixFilePermission.GROUP_READ);
        setFilePermission(conf, posixFilePermissions);
    }

    /**
     * 设置归档日志权限
     */
    public static void setArchiveLogPermission(File archiveLogFile) throws IOException {
        // Sets the file to owner read plus group read (440), then the existing parent directory to
        // 750.
        Set<PosixFilePermission> permissions = new HashSet<>(2);
        permissions.add(PosixFilePermission.OWNER_READ);
        permissions.add(PosixFilePermission.GROUP_READ);
        setFilePermission(archiveLogFile, permissions);

        File parentFile = archiveLogFile.getParentFile();
        if (parentFile != null && parentFile.exists() && parentFile.isDirectory()) {
            createDirAndSetPermissions(parentFile, getPermissions750());
        }
    }

    /**
     * Missing paths and non-regular files are silently skipped; on POSIX systems permissions are
     * replaced only when the current set differs, so the new set removes any bit not listed.
     */
    private static void setFilePermission(File file, Set<PosixFilePermission> permissions) throws IOException {
        if (!file.exists() || !file.isFile()) {
            return;
        }

        if (!Utils.isWindows()) {
            PosixFileAttributeView fileAttributeView = Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class);
            if (!Utils.checkPermissionSame(fileAttributeView.readAttributes().permissions(), permissions)) {
                fileAttributeView.setPermissions(permissions);
            }
        }
    }

    /**
     * Returns a new mutable set on each call, rwx for owner and r-x for group, nothing for others.
     */
    private static Set<PosixFilePermission> getPermissions750() {
        Set<PosixFilePermission> posixFilePermissions = new HashSet<PosixFilePermission>(5);
        posixFilePermissions.add(PosixFilePermission.OWNER_READ);
        posixFilePermissions.add(PosixFilePermission.OWNER_WRITE);
        posixFilePermissions.add(PosixFilePermission.OWNER_EXECUTE);
        posixFilePermissions.add(PosixFilePermission.GROUP_READ);
        posixFilePermissions.add(PosixFilePermission.GROUP_EXECUTE);
        return posixFilePermissions;
    }

    /**
     * Core and maximum both equal poolSize, and the fair SynchronousQueue stores nothing, so once
     * every thread is busy execute reaches the rejection handler, which puts the task into that
     * queue and blocks the submitting thread until a worker takes it. Threads are named
     * poolName-0, poolName-1 and so on.
     */
    public static ThreadPoolExecutor createThreadPool(String poolName, int poolSize) {
        // 定义线程工厂类，每一个新创建的线程的名字的样式：poolName-N
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
            .setNameFormat(poolName + "-%d")
            .build();

        // 将poolSize的值设置成corePoolSize
        return new ThreadPoolExecutor(
            poolSize,
            poolSize,
            10,
            TimeUnit.SECONDS,
            // 此阻塞队列的容量是0。SynchronousQueue是一个比较特殊的阻塞队列，它的容量为0。多个线程之间只是做移交处理，没有真正的任务保存。
            new SynchronousQueue(true),
            threadFactory,
            (run, threadPool) -> {
                // 把任务添加到队列里，这里入队操作的作用主要是为了阻塞主线程，当线程池中的线程处理完任务后，就会去队列中获取新的任务
                if (!threadPool.isShutdown()) {
                    // After shutdown the task is dropped without an exception; an interrupt while
                    // waiting is logged and rethrown unchecked.
                    try {
                        threadPool.getQueue().put(run);
                    } catch (InterruptedException e) {
                        logger.error(e.getMessage(), e);
                        throw new RuntimeException(e);
                    }
                }
            });
    }
}
