package com.i2.dto.grpc.util;

/**
 * Result codes of the service's replies. SUCCESS is 0; every other code is its own non-zero value.
 */
public enum ResCode {
    SUCCESS(0),
    ERR_UNKNOWN_ERROR(1),
    ERR_ILLEGAL_ARGUMENT(2),
    ERR_UNSUPPORTED_TYPE(3),
    ERR_AUTHENTICATION_FAILED(5),
    ERR_SESSION_NO_FIND(6),
    ERR_SESSION_NOT_OPEN(7),
    ERR_SESSION_ALREADY_OPEN(8),
    ERR_FILE_NOT_EXISTS(9),
    ERR_FILE_NOT_OPENED(10),
    ERR_FILE_ALREADY_OPENED(11),
    ERR_NOT_DIRECTORY(12);

    private final int code;

    ResCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
