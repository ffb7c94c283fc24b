/*
 * Resolves a service port from a properties file, trying the fixed system directory first, then
 * conf/ under the install path, and falling back to a caller default.
 */
package com.i2.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortUtil {
    private static final Logger logger = LoggerFactory.getLogger(PortUtil.class);

    /**
     * Goes two directories up from the code source, so /opt/app/lib/x.jar gives /opt/app/; the URL
     * path is decoded first so %20 becomes a space.
     */
    private static String getInstallPath() throws UnsupportedEncodingException {
        URL location = PortUtil.class.getProtectionDomain().getCodeSource().getLocation();
        String path = URLDecoder.decode(location.getPath(), StandardCharsets.UTF_8.displayName());
        File jarFile = new File(path);
        path = jarFile.getParentFile().getParentFile().getAbsolutePath() + File.separator;
        return path;
    }

    public static int getPortByProperty(String propertyKey, int defaultValue, int portOffset) throws UnsupportedEncodingException {
        File portPropertyFile = new File(PortConstant.PORT_CONF_DIR + PortConstant.PORT_CONF_NAME);
        if (!portPropertyFile.exists()) {
            portPropertyFile = new File(getInstallPath() + "conf/" + PortConstant.PORT_CONF_NAME);
            if (!portPropertyFile.exists()) {
                return defaultValue;
            }
        }

        // An absent or non-numeric key gives -1, and then basic_port plus the offset is used if
        // basic_port is positive: key missing, basic_port 30000, offset 26 yields 30026; with both
        // missing the default wins.
        int port = getPort(propertyKey, portPropertyFile);
        int basePort = getPort(PortConstant.BASIC_PORT_PROPERTY, portPropertyFile);
        if (port < 0 && basePort > 0) {
            port = basePort + portOffset;
        }

        return port < 0 ? defaultValue : port;
    }

    /**
     * Re-reads the file on every call; read errors are logged and give -1.
     */
    private static int getPort(String propertyKey, File portPropertyFile) {
        int port = -1;
        if (portPropertyFile.exists()) {
            try (BufferedReader reader = Files.newBufferedReader(portPropertyFile.toPath())) {
                Properties properties = new Properties();
                properties.load(reader);
                port = NumberUtils.toInt(properties.getProperty(propertyKey), port);
            } catch (IOException e) {
                logger.error("failed to get port from property file:{}", portPropertyFile, e);
            }
        }

        return port;
    }

}
