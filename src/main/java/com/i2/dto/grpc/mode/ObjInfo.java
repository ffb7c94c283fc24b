/*
 * Carries one listing entry from a session to the reply: either a path with its object's length,
 * or a directory marker. The no-argument constructor suits filling the entry by setters; the other
 * sets all three values at once.
 */
package com.i2.dto.grpc.mode;

/**
 * One entry of a listing: a file with its length, or a directory.
 */
public class ObjInfo {
    private long length;
    private String path;
    private boolean dir;

    public ObjInfo() {
    }

    public ObjInfo(long length, String path, boolean isDir) {
        this.length = length;
        this.path = path;
        this.dir = isDir;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }
}
