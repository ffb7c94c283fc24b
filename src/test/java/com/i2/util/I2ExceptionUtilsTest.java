/*
 * Checks the two output shapes of filterExceptionMsg. FileNotFoundException comes out as one "type
 * : message" line. Other types come out as the stack trace, which the boolean form prefixes with a
 * marker line and narrows to frames naming the given class.
 */
package com.i2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class I2ExceptionUtilsTest {

    @Test
    void listedTypesGiveOneLine() {
        // The separator is " : ", unlike the ": " of Throwable.toString.
        assertEquals("java.io.FileNotFoundException : missing.conf",
                I2ExceptionUtils.filterExceptionMsg(new FileNotFoundException("missing.conf"), Utils.class.getName()));
    }

    @Test
    void otherTypesGiveTheTraceFilteredOnRequest() {
        IllegalStateException e = new IllegalStateException("boom");
        String full = I2ExceptionUtils.filterExceptionMsg(e, Utils.class.getName());
        assertTrue(full.startsWith("java.lang.IllegalStateException: boom\n\tat "));
        // The two-argument form keeps the whole trace, including JUnit frames.
        assertTrue(full.contains("org.junit"));

        List<String> lines = Arrays.asList(I2ExceptionUtils.filterExceptionMsg(e, true, I2ExceptionUtilsTest.class.getName()).split("\n"));
        assertEquals("+I2Exception+:boom", lines.get(0));
        assertEquals("java.lang.IllegalStateException: boom", lines.get(1));
        assertTrue(lines.size() > 2);
        // Lines after the marker and toString line must all be frames of this test class.
        lines.subList(2, lines.size()).forEach(line -> assertTrue(line.contains("I2ExceptionUtilsTest"), line));
    }
}
