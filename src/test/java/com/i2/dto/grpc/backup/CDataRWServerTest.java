/*
 * Checks one multi-part round trip: 12 MiB plus 12345 bytes with 5 MB parts spans three parts, and
 * the bytes read back must equal the bytes written.
 */
package com.i2.dto.grpc.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CDataRWServerTest extends ServiceHarness {

    @Test
    void multiPartWriteReadsBackEqual() {
        long sessionId = openSession(5);
        byte[] data = randomData(12 * (1 << 20) + 12345);
        writeFile(sessionId, "/e2e/big.bin", data);
        assertArrayEquals(data, readAll(sessionId, "/e2e/big.bin"));
    }
}
