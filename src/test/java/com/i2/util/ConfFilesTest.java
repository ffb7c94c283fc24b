/*
 * Tests that port numbers and system settings come from files in the conf directory under the
 * install path. Each test works inside withConf, so it starts with no file of that name and writes
 * only the content it checks. The class setup must run first so that getConfPath points at a real
 * directory.
 */
package com.i2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * drport.conf and system.conf under conf/ of the install path; a file there before a test is put
 * back after it.
 */
class ConfFilesTest {

    @BeforeAll
    static void setInstallPath() throws Exception {
        // Sets the install path before any getConfPath call. mkdirs lets the tests write conf
        // files on a fresh install path.
        Utils.setInstallPath();
        new File(Utils.getConfPath()).mkdirs();
    }

    private interface ConfCheck {
        void run(File conf) throws Exception;
    }

    /**
     * Keeps any existing file's bytes and deletes the file before the check runs. In finally it
     * deletes whatever the check wrote and writes the saved bytes back. When no file existed, none
     * is left behind.
     */
    private static void withConf(String name, ConfCheck check) throws Exception {
        File conf = new File(Utils.getConfPath() + name);
        byte[] saved = conf.exists() ? Files.readAllBytes(conf.toPath()) : null;
        try {
            Files.deleteIfExists(conf.toPath());
            check.run(conf);
        } finally {
            Files.deleteIfExists(conf.toPath());
            if (saved != null) {
                Files.write(conf.toPath(), saved);
            }
        }
    }

    private static int ossgrpcPort() throws Exception {
        return PortUtil.getPortByProperty(PortConstant.OSSGRPC_PORT_PROPERTY, PortConstant.OSSGRPC_PORT_DEFAULT, PortConstant.OSSGRPC_PORT_OFFSET);
    }

    @Test
    void portFromTheKeyOrBasicPortOrTheDefault() throws Exception {
        withConf(PortConstant.PORT_CONF_NAME, conf -> {
            // With no port file, the lookup falls back to the default.
            assertEquals(PortConstant.OSSGRPC_PORT_DEFAULT, ossgrpcPort());
            Files.writeString(conf.toPath(), "basic_port=30000\nossgrpc_port=31000\n");
            // An explicit ossgrpc_port wins over basic_port.
            assertEquals(31000, ossgrpcPort());
            Files.writeString(conf.toPath(), "basic_port=30000\n");
            // Without the key, the port is basic_port plus the offset, so 30000 +
            // OSSGRPC_PORT_OFFSET.
            assertEquals(30000 + PortConstant.OSSGRPC_PORT_OFFSET, ossgrpcPort());
            Files.writeString(conf.toPath(), "dedupe_interface_port=32000\n");
            // An offset of 0 with the key present returns the key's value unchanged, here 32000.
            assertEquals(32000, PortUtil.getPortByProperty(PortConstant.DEDUPE_INTERFACE_PORT_PROPERTY, PortConstant.DEDUPE_INTERFACE_PORT_DEFAULT, 0));
        });
    }

    @Test
    void onlyDashDLinesBecomeSystemProperties() throws Exception {
        withConf("system.conf", conf -> {
            Files.write(conf.toPath(), "-Dcdatarw.test.flag=on\ncdatarw.test.plain=off\n".getBytes(StandardCharsets.ISO_8859_1));
            SystemConfig.loadSystemProperty();
            // Only the line starting with -D becomes a JVM property. The plain line is still
            // readable through getConfigByKey, and an unknown key gives "" rather than null.
            assertEquals("on", System.getProperty("cdatarw.test.flag"));
            assertNull(System.getProperty("cdatarw.test.plain"));
            assertEquals("off", SystemConfig.getInstance().getConfigByKey("cdatarw.test.plain"));
            assertEquals("", SystemConfig.getInstance().getConfigByKey("cdatarw.test.absent"));
        });
    }
}
