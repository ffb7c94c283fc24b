/*
 * Gathers connection settings through chained setters and turns them into a session. build makes
 * an S3BackupSession only for TYPE_S3, so callers must handle the null case. Each session built
 * gets the next id from one counter that all builders share. No setting is checked here, so a null
 * key or url reaches the session unchanged.
 */
package com.i2.dto.grpc.backup.session;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds a session of the requested type; type 1 is S3 object storage, any other type gives null.
 */
public class SessionBuilder {
    public static final int TYPE_S3 = 1;
    /**
     * The counter is seeded with the time the class loaded, and incrementAndGet keeps ids unique
     * across concurrent builds. A seed of 1000 ms gives ids 1001, 1002 and so on, so ids are
     * always positive.
     */
    private static final AtomicLong NEXT_SESSION_ID = new AtomicLong(System.currentTimeMillis());

    private String accessKey;
    private String secretKey;
    private String url;
    private String bucket;
    private int partSize;
    private int type;

    private SessionBuilder() {
    }

    public static SessionBuilder newBuilder() {
        return new SessionBuilder();
    }

    public SessionBuilder setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public SessionBuilder setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public SessionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public SessionBuilder setBucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    /**
     * Stored unchecked; the tests expect init to refuse a part size as large as the heap, and that
     * check is not made here.
     */
    public SessionBuilder setPartSize(int partSize) {
        this.partSize = partSize;
        return this;
    }

    public SessionBuilder setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Taken from the request; nothing reads it.
     */
    public SessionBuilder setT(long t) {
        return this;
    }

    /**
     * Taken from the request; nothing reads it.
     */
    public SessionBuilder setId(long id) {
        return this;
    }

    public BackupSession build() {
        // For any other type, every setting is dropped without creating a session.
        if (type != TYPE_S3) {
            return null;
        }
        BackupSession session = new S3BackupSession();
        session.sessionId = NEXT_SESSION_ID.incrementAndGet();
        session.accessKey = accessKey;
        session.secretKey = secretKey;
        session.url = url;
        session.bucket = bucket;
        session.partSize = partSize;
        return session;
    }
}
