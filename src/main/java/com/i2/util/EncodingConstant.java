/*
 * Four distinct integer codes, 0 to 3, naming encoding modes.
 */
package com.i2.util;

public interface EncodingConstant {
    int DEFAULT_ENCODING = 0;
    int URL_ENCODING = 1;
    int OTHER_ENCODING = 2;
    int DISABLE_ENCODING = 3;
}
