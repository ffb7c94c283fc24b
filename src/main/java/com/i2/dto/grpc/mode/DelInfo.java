package com.i2.dto.grpc.mode;

/**
 * How many files and bytes a delete removed.
 */
public class DelInfo {
    private final int fileCount;
    private final long size;

    public DelInfo(int fileCount, long size) {
        this.fileCount = fileCount;
        this.size = size;
    }

    public int getFileCount() {
        return fileCount;
    }

    public long getSize() {
        return size;
    }
}
