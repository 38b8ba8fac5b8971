package com.ixdelor.ismartandroid2.networkingProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The numeric device type (as DeviceFactory reads it) of a device kind (rctype), and the protocol
 * version a kind always has.
 */
public class DeviceType {
    private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();
    private static final Map<String, Integer> VERSIONS = new HashMap<String, Integer>();

    static {
        for (String gw : new String[]{"GATEWAY", "GATEWAY_PLUG", "GATEWAY_LOCK", "GATEWAY_INTEL_BOX"}) {
            TYPES.put(gw, 0x00);
        }
        VERSIONS.put("GATEWAY_PLUG", 0x10);
        VERSIONS.put("GATEWAY_LOCK", 0x20);
        VERSIONS.put("GATEWAY_INTEL_BOX", 0x30);
        TYPES.put("SmartAirSwitch", 0x15);
        TYPES.put("ENVSENSER", 0x30);
        TYPES.put("ROBOT", 0x50);
        TYPES.put("SMART_LOCK", 0x70);
    }

    /**
     * -1 for a kind it does not know.
     */
    public static int getDeviceType(String rctype) {
        Integer type = TYPES.get(rctype);
        return type == null ? -1 : type;
    }

    /**
     * The kind's own version, else the given one.
     */
    public static int getDeviceVersion(String rctype, int ver) {
        Integer v = VERSIONS.get(rctype);
        return v == null ? ver : v;
    }
}
