package com.i2.dto.grpc.util;

import com.i2.dto.grpc.mode.ObjInfo;

import java.util.List;

/**
 * Thrown when a directory call names a file; it carries that file's entries.
 */
public class IsFileException extends RuntimeException {
    private final List<ObjInfo> objInfos;

    public IsFileException(String message, List<ObjInfo> objInfos) {
        super(message);
        this.objInfos = objInfos;
    }

    public List<ObjInfo> getObjInfos() {
        return objInfos;
    }
}
