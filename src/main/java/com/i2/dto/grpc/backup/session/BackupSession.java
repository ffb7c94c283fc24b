/*
 * Declares what one client session can do against a storage backend, together with the settings
 * and bookkeeping that every implementation shares. SessionBuilder fills the protected fields of a
 * concrete subclass before handing it out, so they are set once. The tests show the service
 * refusing file calls until open has run. openedFiles links a path to its BackupFile state across
 * openFile, write, read and closeFile. lastUseTime starts at creation time.
 */
package com.i2.dto.grpc.backup.session;

import com.i2.dto.grpc.mode.BackupFile;
import com.i2.dto.grpc.mode.DelInfo;
import com.i2.dto.grpc.mode.ObjInfo;
import com.i2.dto.grpc.mode.ObjectAttr;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One client's session with a storage backend, built by SessionBuilder.
 */
public abstract class BackupSession {
    protected long sessionId;
    protected String accessKey;
    protected String secretKey;
    protected String url;
    protected String bucket;
    /**
     * Size of one upload part, in MB.
     */
    protected int partSize;
    /**
     * Volatile, so a change made by one request thread is seen by the next thread that reads the
     * session.
     */
    protected volatile boolean open;
    protected volatile long lastUseTime = System.currentTimeMillis();
    /**
     * Open files keyed by path; shutdown and delete remove entries while they iterate.
     */
    protected final Map<String, BackupFile> openedFiles = new ConcurrentHashMap<>();

    public long getSessionId() {
        return sessionId;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Returns the live map, not a copy, so callers change the session's own entries.
     */
    public Map<String, BackupFile> getOpenedFiles() {
        return openedFiles;
    }

    public abstract void open();

    public abstract void openFile(String path, int flag) throws FileNotFoundException;

    public abstract void write(String path, ByteBuffer data, int length) throws Exception;

    public abstract void closeFile(String path) throws Exception;

    public abstract byte[] read(String path, long offset, int length) throws Exception;

    /**
     * The result counts the objects removed and their total bytes; the tests expect a directory
     * path to remove every object below it, nested folders included.
     */
    public abstract DelInfo delete(String path);

    public abstract void shutdown(boolean cancelUpload) throws Exception;

    /**
     * With recursion set, entries below sub-directories are listed too; the tests expect folder
     * entries before file entries.
     */
    public abstract List<ObjInfo> listFiles(String path, boolean recursion);

    public abstract List<String> listBucket();

    public abstract void copyFile(String srcPath, String destPath, Map<String, String> attrs, String contentType);

    public abstract void copyFile(String srcPath, String destPath);

    public abstract void renameFile(String oldName, String newName);

    public abstract void setAttr(String path, Map<String, String> attrs, String contentType);

    public abstract ObjectAttr getAttr(String path);

    public abstract boolean dirExists(String path);
}
