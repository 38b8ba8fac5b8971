/*
 * Maps each device kind name (rctype) to a pair {type number, version}. The static block fills the
 * table once, and after that it is only read. getDeviceType gives the type number.
 * getDeviceVersion gives the fixed version of kinds that share a type number, and falls back to
 * the caller's version when the kind has none or is unknown.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The protocol's type number of each kind of device (rctype), and the version of the kinds that
 * share a type number, as DeviceFactory tells them apart.
 */
public class DeviceType {
    /**
     * Each value is {type, ver}. A ver of -1 means the kind needs no version to be told apart.
     */
    private static final Map<String, int[]> TYPES = new HashMap<String, int[]>();

    /**
     * Registers every given name under the same pair, with a new array for each name. A later put
     * for a name already present replaces the earlier pair.
     */
    private static void put(int type, int ver, String... rctypes) {
        for (String rctype : rctypes) {
            TYPES.put(rctype, new int[]{type, ver});
        }
    }

    static {
        // Type 0x00 is shared by four gateway kinds. Plain GATEWAY has ver -1, so its version is
        // the caller's. The other three use 0x10, 0x20 or 0x30.
        put(0x00, -1, "GATEWAY");
        put(0x00, 0x10, "GATEWAY_PLUG");
        put(0x00, 0x20, "GATEWAY_LOCK");
        put(0x00, 0x30, "GATEWAY_INTEL_BOX");
        put(0x10, -1, "RGBLIGHT");
        put(0x15, -1, "SmartAirSwitch");
        put(0x18, -1, "WallSwitch1");
        put(0x19, -1, "WallSwitch2");
        put(0x1A, -1, "WallSwitch3");
        put(0x1B, -1, "WallSwitch4");
        // Smart wall switches reuse the wall switch type numbers 0x18 to 0x1B and differ only by
        // version 0x10. Each has an alias ending in "s".
        put(0x18, 0x10, "SmartWallSwitch1", "SmartWallSwitch1s");
        put(0x19, 0x10, "SmartWallSwitch2", "SmartWallSwitch2s");
        put(0x1A, 0x10, "SmartWallSwitch3", "SmartWallSwitch3s");
        put(0x1B, 0x10, "SmartWallSwitch4", "SmartWallSwitch4s");
        put(0x20, -1, "IRMOTE", "IRMOTE_PLUG");
        put(0x30, -1, "ENVSENSER");
        put(0x33, -1, "PIR_SENSOR");
        put(0x35, -1, "SMOKE_SENSOR");
        put(0x36, -1, "CO_SENSOR");
        put(0x37, -1, "WATER_SENSOR");
        put(0x38, -1, "SOS_BUTTON");
        put(0x39, -1, "GAS_SENSOR");
        put(0xF231, -1, "MAGNET", "DOOR");
        put(0xF331, -1, "WINDOW");
        // OUTLET's version is 0, not -1, so getDeviceVersion returns 0 for it instead of the
        // caller's version.
        put(0x41, 0, "OUTLET");
        put(0x41, 0x10, "LAMPHOLDER");
        put(0x41, 0x20, "POWERCONTROL1");
        put(0x42, -1, "CURTAIN_ELEC");
        put(0x43, -1, "TransWindowSlidingDev_v1");
        put(0x46, -1, "OpenDoorMachine");
        put(0x50, -1, "ROBOT");
        put(0x62, -1, "TouchSwitch1", "TouchSwitch2", "TouchSwitch3", "TouchSwitch4", "TouchSwitch5", "TouchSwitch6");
        put(0x63, -1, "VoiceScene");
        put(0x70, -1, "SMART_LOCK");
        put(0xF120, -1, "TV");
        put(0xF220, -1, "KT");
        put(0xF221, -1, "CELLING_LAMP");
        put(0xF222, -1, "SINGLE_CELLING_LAMP");
        put(0xF320, -1, "DVD");
        put(0xF420, -1, "TVBOX");
        put(0xF520, -1, "FAN");
        put(0xF620, -1, "CUSTOM");
        put(0xF720, -1, "RT_DIMMER5_GROUP", "RGBLIGHT_GROUP", "YWLIGHT_GROUP");
        put(0xF920, -1, "PJT");
        put(0xFA20, -1, "IPTV");
    }

    /**
     * -1 for a kind the protocol does not know.
     */
    public static int getDeviceType(String rctype) {
        int[] t = TYPES.get(rctype);
        // Example: "WINDOW" gives 0xF331. A name not in the table, or null, gives -1.
        return t == null ? -1 : t[0];
    }

    /**
     * The version that tells this kind apart, else the given one.
     */
    public static int getDeviceVersion(String rctype, int version) {
        int[] t = TYPES.get(rctype);
        // Example: ("LAMPHOLDER", 5) gives 0x10, while ("RGBLIGHT", 5) and an unknown name both
        // give 5.
        return t == null || t[1] < 0 ? version : t[1];
    }
}
