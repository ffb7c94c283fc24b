/*
 * Holds the state a session keeps for one open path: whether it is being written or read, the part
 * buffer and multipart upload bookkeeping for writes, and the stream and position for reads. The
 * class only stores values; the session code that uses it decides the order of steps, and
 * getRwLock hands out the one lock that all holders share. The counters are AtomicInteger and
 * AtomicLong objects behind volatile references. Threads holding the same object therefore update
 * one count, but calling a setter puts in a new counter, which threads still holding the old one
 * do not see.
 */
package com.i2.dto.grpc.mode;

import com.amazonaws.services.s3.model.PartETag;

import io.netty.buffer.ByteBuf;

import java.io.BufferedInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The state of one file opened in a session. Fields that upload threads read or set are
 * volatile.
 */
public class BackupFile {
    private volatile String path;
    private volatile boolean writeFile;
    /**
     * 1 written and not finished, 2 finishing, 3 uploaded.
     */
    private volatile int fileState;
    private volatile boolean exists;
    /**
     * A shared counter rather than a value; callers add to the object that getLength returns.
     */
    private volatile AtomicLong length;
    /**
     * Final and created together with the object, so every holder of this BackupFile locks the
     * same lock; being reentrant, it can be taken again by the thread that already holds it.
     */
    private final ReentrantLock rwLock = new ReentrantLock();
    /**
     * ByteBuf is reference counted, so code that replaces or drops the buffer also decides whether
     * it must be released.
     */
    private volatile ByteBuf buff;
    /**
     * Bytes in the part buffer while writing, the next read position while reading.
     */
    private volatile long offset;
    private volatile String uploadId;
    /**
     * Like length, partNum and uploadCount are counters shared with upload threads; replacing one
     * through its setter starts a new count.
     */
    private volatile AtomicInteger partNum;
    private volatile AtomicInteger uploadCount;
    /**
     * Collects the PartETag of each uploaded part, which S3 needs to complete a multipart upload;
     * the list passed to the setter decides whether concurrent adds are allowed.
     */
    private volatile List<PartETag> partETags;
    /**
     * True until a part is sent: a file that never filled a part goes up in a single put.
     */
    private volatile boolean littleFile = true;
    /**
     * Lets a failure on an upload thread be stored and picked up later by the thread that serves
     * the request.
     */
    private volatile Exception exception;
    /**
     * The tests set attributes and content type on a file opened for writing before its first
     * write, and expect them on the stored object.
     */
    private volatile Map<String, String> attrs;
    private volatile String contentType;
    private volatile BufferedInputStream readInputStream;
    private volatile boolean randomRead;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isWriteFile() {
        return writeFile;
    }

    public void setWriteFile(boolean writeFile) {
        this.writeFile = writeFile;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public AtomicLong getLength() {
        return length;
    }

    public void setLength(AtomicLong length) {
        this.length = length;
    }

    public ReentrantLock getRwLock() {
        return rwLock;
    }

    public ByteBuf getBuff() {
        return buff;
    }

    public void setBuff(ByteBuf buff) {
        this.buff = buff;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public AtomicInteger getPartNum() {
        return partNum;
    }

    public void setPartNum(AtomicInteger partNum) {
        this.partNum = partNum;
    }

    public AtomicInteger getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(AtomicInteger uploadCount) {
        this.uploadCount = uploadCount;
    }

    public List<PartETag> getPartETags() {
        return partETags;
    }

    public void setPartETags(List<PartETag> partETags) {
        this.partETags = partETags;
    }

    public boolean isLittleFile() {
        return littleFile;
    }

    public void setLittleFile(boolean littleFile) {
        this.littleFile = littleFile;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Map<String, String> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, String> attrs) {
        this.attrs = attrs;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public BufferedInputStream getReadInputStream() {
        return readInputStream;
    }

    public void setReadInputStream(BufferedInputStream readInputStream) {
        this.readInputStream = readInputStream;
    }

    public boolean isRandomRead() {
        return randomRead;
    }

    public void setRandomRead(boolean randomRead) {
        this.randomRead = randomRead;
    }
}
