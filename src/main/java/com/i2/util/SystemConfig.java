/*
 * Keeps one lazily created reader for system.conf and copies its "-D"-prefixed entries into JVM
 * system properties.
 */
package com.i2.util;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemConfig {
    static Logger logger = LogManager.getLogger(SystemConfig.class.getName());
    private static ConfigReader reader = null;

    /**
     * Created on first use; later calls return the same reader, so file edits made after that are
     * not seen.
     */
    public static ConfigReader getInstance() {
        if (reader == null) {
            reader = ConfigReader.init("system.conf");
        }
        return reader;
    }

    public static void loadSystemProperty() {
        if (reader == null) {
            getInstance();
        }
        if (reader == null) {
            throw new NullPointerException();
        }
        Map<String, String> map = reader.getConfigMap();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // Prefix is stripped before setting, so "-Dfile.encoding=UTF-8" sets file.encoding;
            // other keys are ignored.
            if (key.startsWith("-D")) {
                System.setProperty(key.substring(2), entry.getValue());
                logger.info("System.setProperty, key={} , value={}", key.substring(2), entry.getValue());
            }
        }
    }
}
