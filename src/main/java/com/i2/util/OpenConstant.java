/*
 * Integer constants for file open modes, defined in an interface.
 */
package com.i2.util;

public interface OpenConstant {
    int O_RDONLY = 0;
    int O_WRONLY = 1;
    int O_RDWR = 2;
    int O_CREAT = 64;
}
