/*
 * Turns a Throwable into log text: selected resource and system failures collapse to one line,
 * others become a full stack trace, and an optional filtered form keeps only frames mentioning a
 * given class.
 */
package com.i2.util;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import javax.naming.InsufficientResourcesException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class I2ExceptionUtils {
    public static String filterExceptionMsg(Throwable e, String containString) {
        // Listed types give "class name : localized message" with no stack; anything else falls
        // through with needFilter false, so the whole trace is returned.
        if(e instanceof FileNotFoundException
                || e instanceof JarException
                || e instanceof MissingResourceException
                || e instanceof ConcurrentModificationException
                || e instanceof InsufficientResourcesException
                || e instanceof BindException
                || e instanceof OutOfMemoryError
                || e instanceof SQLException
                || e instanceof StackOverflowError) {
            return e.getClass().getName() + " : " + e.getLocalizedMessage();
        } else {
            return filterExceptionMsg(e, false, containString);
        }
    }

    public static String filterExceptionMsg(Throwable e, boolean needFilter, String containString) {
        // Keeps the simple class name after the last dot, so "com.i2.util.Utils" becomes "Utils";
        // with no dot, lastIndexOf gives -1 and the whole string stays.
        containString = containString.substring(containString.lastIndexOf(".") + 1);
        String stackStr = ExceptionUtils.getStackTrace(e);
        // Filtered form is a header with the message, the trace's first line, then only later
        // lines containing the simple name; a one-line trace is appended whole.
        if(needFilter) {
            StringBuilder builder = new StringBuilder("+I2Exception+:" + e.getMessage() + "\n");
            String[] tempArr = stackStr.split("\n");
            if(tempArr.length > 1) {
                builder.append(tempArr[0]).append("\n");
                for(int i = 1; i < tempArr.length; i++) {
                    if(tempArr[i].contains(containString)) {
                        builder.append(tempArr[i]).append("\n");
                    }
                }
            } else {
                builder.append(stackStr);
            }
            return  builder.toString();
        } else {
            return stackStr;
        }

    }
}
