/*
 * Reads a properties file under the install's conf directory into a string map and answers key
 * lookups from it; instances come only from init, which SystemConfig calls.
 */
package com.i2.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigReader {
    static Logger logger = LogManager.getLogger(ConfigReader.class.getName());
    protected Map<String, String> configMap = new HashMap<>();
    protected String configFile = null;

    private ConfigReader(String confFile) {
        configFile = confFile;
    }

    /**
     * Without a prior Utils.setInstallPath the path resolves against a relative conf directory; a
     * missing file leaves an empty map rather than raising an error.
     */
    static ConfigReader init(String confFile) {
        ConfigReader reader = new ConfigReader(confFile);
        File theFile = new File(Utils.getConfPath() + confFile);
        if(theFile.exists()) {
            Properties pps = Utils.loadConf(Utils.getConfPath() + confFile);
            reader.configMap = new HashMap(pps);
        } else {
            reader.configMap = new HashMap<>();
        }
        return reader;
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    /**
     * Absent keys give "" rather than null.
     */
    public String getConfigByKey(String key) {
        if(configMap.containsKey(key)) {
            return configMap.get(key);
        }
        return "";
    }

}
