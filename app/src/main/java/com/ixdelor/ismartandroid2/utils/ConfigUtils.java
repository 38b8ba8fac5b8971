package com.ixdelor.ismartandroid2.utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Server-side settings, read from the class-path file ismart-server.properties. Without that file
 * (as on a phone) the app keeps its built-in endpoints.
 */
public class ConfigUtils {
    private static final String CONFIG_FILE = "/ismart-server.properties";
    public static Map<String, String> serverConfigMap = new HashMap<String, String>();

    public static boolean getServerConfig() {
        try {
            InputStream in = ConfigUtils.class.getResourceAsStream(CONFIG_FILE);
            if (in == null) {
                return false;
            }
            Properties p = new Properties();
            p.load(in);
            in.close();
            for (String key : p.stringPropertyNames()) {
                serverConfigMap.put(key, p.getProperty(key).trim());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Where LAN broadcasts go: BROADCAST_IP of the settings, else 255.255.255.255.
     */
    public static String getBroadcastIP() {
        if (serverConfigMap.isEmpty()) {
            getServerConfig();
        }
        String ip = serverConfigMap.get("BROADCAST_IP");
        return ip == null ? GConstant.BROADCAST_IP : ip;
    }
}
