/*
 * Turns device, sensor, signal and scene keys into Android drawable resource IDs for the UI, using
 * five static methods that each run one switch over their key and return one int. No method calls
 * another and none keeps state between calls, so they can be called in any order; the only shared
 * members are the three STATUS_* constants and the log tag. Each method has its own fallback when
 * nothing matches: the generic box setting icon, the room add icon, the no-signal icon, add_bg, or
 * 0 for scene names. Callers pick the method by the key they hold: a type name string, a numeric
 * type with deviceV, gang index and status, a signal reading, a security sensor type, or a scene
 * icon name.
 */
package com.ixdelor.ismartandroid2.utils;

import com.evsabex.ismartandroid2.R;

/**
 * Static lookups from device type codes, signal readings, security sensor types and scene icon
 * names to drawable resource IDs. The class holds no state. An unmatched key yields a fallback
 * icon, or 0 for scene icons, instead of an error.
 */
public class ImageUtil {
    /**
     * These three values are plain ints passed to getDeviceIcon as its status argument. Any other
     * value passed there is drawn like STATUS_NORMAL.
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * STATUS_HIGHLIGHT selects the _c drawable in most getDeviceIcon branches, but several types
     * map it to their _a drawable or have no highlight case at all, so a highlighted icon can look
     * the same as a normal one.
     */
    public static final int STATUS_HIGHLIGHT = 1;
    /**
     * STATUS_PRESSED selects the _b drawable wherever a type is matched; for type 0 it also needs
     * deviceV 16 or 32, otherwise the add icon comes back.
     */
    public static final int STATUS_PRESSED = 2;
    /**
     * Used only as the log tag in getDeviceIconByType; the other lookups write nothing to the log.
     */
    private static final String TAG = "ImageUtil";

    /**
     * Returns the settings-list icon for a device type name. Several names share one drawable, so
     * replacing a drawable changes the icon for every name listed with it.
     */
    public static int getDeviceIconByType(String type) {
        // An unmatched type keeps this generic box icon. The IRMOTE cases set the same icon
        // explicitly, so the result alone cannot tell an unknown type from an IR remote.
        int imgId = R.drawable.zq_setting_icon_box;
        // The log call runs on every lookup and before any matching, so each request adds one info
        // line whether or not the type is known.
        GLog.i(TAG, "get icon:" + type);
        // A String switch compares with equals, so matching is exact and case-sensitive: "tv" does
        // not match "TV". A null type throws NullPointerException here, after the log line above
        // has already printed "get icon:null".
        switch (type) {
            // NODEVICE has its own "no" icon, which keeps it apart from the box fallback that
            // unknown names receive.
            case "NODEVICE":
                imgId = R.drawable.zq_setting_icon_no;
                break;
            // Seven names, from plain light controls to the three 2.4GDimmer variants, all resolve
            // to the same light drawable.
            case "LIGHTCONTROL":
            case "RGBLIGHT":
            case "YWLIGHT":
            case "YWLIGHTCONTROL":
            case "2.4GDimmer1":
            case "2.4GDimmer2":
            case "2.4GDimmer5":
                imgId = R.drawable.zq_setting_icon_light;
                break;
            case "KT":
                imgId = R.drawable.zq_setting_icon_aircond;
                break;
            case "FAN":
                imgId = R.drawable.zq_setting_icon_fan;
                break;
            case "TV":
                imgId = R.drawable.zq_setting_icon_tv;
                break;
            case "DVD":
                imgId = R.drawable.zq_setting_icon_cd;
                break;
            // These three IR remote names return the same box icon as the fallback, so removing
            // them would not change what they show, but changing either the fallback or this case
            // would make the two differ.
            case "IRMOTE":
            case "IRRFMOTE":
            case "IRMOTE_V2":
                imgId = R.drawable.zq_setting_icon_box;
                break;
            case "LAMPHOLDER":
                imgId = R.drawable.zq_setting_icon_lampholder;
                break;
            // The single-gang wall switch names share socket1 with SmartAirSwitch, while the two-,
            // three- and four-gang groups use switch2_1, socket3_1 and socket4_1, so the drawable
            // prefix is not uniform across gang counts.
            case "WallSwitch1":
            case "WallSwitch1s":
            case "SmartWallSwitch1":
            case "SmartWallSwitch1s":
                imgId = R.drawable.zq_setting_icon_socket1;
                break;
            case "WallSwitch2":
            case "WallSwitch2s":
            case "SmartWallSwitch2":
            case "SmartWallSwitch2s":
                imgId = R.drawable.zq_setting_icon_switch2_1;
                break;
            case "WallSwitch3":
            case "WallSwitch3s":
            case "SmartWallSwitch3":
            case "SmartWallSwitch3s":
                imgId = R.drawable.zq_setting_icon_socket3_1;
                break;
            case "WallSwitch4":
            case "WallSwitch4s":
            case "SmartWallSwitch4":
            case "SmartWallSwitch4s":
                imgId = R.drawable.zq_setting_icon_socket4_1;
                break;

            // ENVSENSER, ENVSENSER_V2 and SmartRoomSensor_v1 all return the em icon, each from its
            // own case.
            case "ENVSENSER":
                imgId = R.drawable.zq_setting_icon_em;
                break;
            case "TVBOX":
                imgId = R.drawable.zq_setting_icon_tvbox;
                break;
            case "CUSTOM":
                imgId = R.drawable.zq_setting_icon_z;
                break;
            // These two group names and RGBLIGHT_GROUP, matched further down in its own case, all
            // give the same light_group icon.
            case "YWLIGHT_GROUP":
            case "RT_DIMMER5_GROUP":
                imgId = R.drawable.zq_setting_icon_light_group;
                break;
            case "GATEWAY":
            case "GATEWAY_INTEL_BOX":
                imgId = R.drawable.zq_setting_icon_gw;
                break;
            case "RGBLIGHT_GROUP":
                imgId = R.drawable.zq_setting_icon_light_group;
                break;
            case "CAMERA":
                imgId = R.drawable.zq_setting_icon_webcam;
                break;
            // OUTLET and OUTLET_V2 sit in separate cases but assign the same socket drawable, so
            // merging them would not change any result.
            case "OUTLET":
                imgId = R.drawable.zq_setting_icon_socket;
                break;
            case "OUTLET_V2":
                imgId = R.drawable.zq_setting_icon_socket;
                break;
            case "CURTAIN":
                imgId = R.drawable.zq_setting_icon_curtains;
                break;
            case "SECURITY":
                imgId = R.drawable.zq_setting_icon_security;
                break;
            // POWERCONTROL1 and POWERCONTROL_V2 both resolve to diany even though they are matched
            // far apart in this switch.
            case "POWERCONTROL1":
                imgId = R.drawable.zq_setting_icon_diany;
                break;
            case "CELLING_LAMP":
                imgId = R.drawable.zq_setting_icon_xilight1;
                break;
            case "SINGLE_CELLING_LAMP":
                imgId = R.drawable.zq_setting_icon_xilight;
                break;
            case "ROBOT":
                imgId = R.drawable.zq_setting_icon_rebot;
                break;
            // DOOR and MAGNET both return the magnetic icon, while WINDOW has its own.
            case "DOOR":
                imgId = R.drawable.zq_setting_icon_magnetic;
                break;
            case "WINDOW":
                imgId = R.drawable.zq_setting_icon_window;
                break;
            case "PIR_SENSOR":
                imgId = R.drawable.zq_setting_icon_human;
                break;
            // SMOKE and SMOKE_SENSOR share the smoke drawable, but GAS and GAS_SENSOR differ: GAS
            // gets the gas icon and GAS_SENSOR the combustible_gas icon.
            case "SMOKE":
                imgId = R.drawable.zq_setting_icon_smoke;
                break;
            case "GAS":
                imgId = R.drawable.zq_setting_icon_gas;
                break;
            case "INFRARED":
                imgId = R.drawable.zq_setting_icon_infrared;
                break;
            case "SHOCK":
                imgId = R.drawable.zq_setting_icon_shock;
                break;
            case "LIQUID":
                imgId = R.drawable.zq_setting_icon_liquid;
                break;
            case "RAIN":
                imgId = R.drawable.zq_setting_icon_rain;
                break;
            case "SOS_BUTTON":
                imgId = R.drawable.zq_setting_icon_sos;
                break;
            case "GAS_SENSOR":
                imgId = R.drawable.zq_setting_icon_combustible_gas;
                break;
            case "SMOKE_SENSOR":
                imgId = R.drawable.zq_setting_icon_smoke;
                break;
            case "WATER_SENSOR":
                imgId = R.drawable.zq_setting_icon_water;
                break;
            case "CO_SENSOR":
                imgId = R.drawable.zq_setting_icon_co;
                break;
            case "POWERCONTROL_V2":
                imgId = R.drawable.zq_setting_icon_diany;
                break;
            // All five curtain variants return the same curtains icon as plain CURTAIN, so the
            // settings list cannot tell them apart by icon.
            case "CURTAIN_OPENCLOSE_DOUBLE":
            case "CURTAIN_ROLL_DOUBLE":
            case "CURTAIN_ROLL_SINGLE":
            case "CURTAIN_OPENCLOSE_SINGLE":
            case "CURTAIN_ELEC":
                imgId = R.drawable.zq_setting_icon_curtains;
                break;
            case "PJT":
                imgId = R.drawable.zq_setting_icon_projector;
                break;
            // IPTV is the only name here mapped to ip_tv_red, a drawable without the
            // zq_setting_icon prefix; getDeviceIcon uses the separate zq_room_icon_iptv drawables
            // for type 64032.
            case "IPTV":
                imgId = R.drawable.ip_tv_red;
                break;
            case "ENVSENSER_V2":
                imgId = R.drawable.zq_setting_icon_em;
                break;
            // IRMOTE_PLUG does not share the box icon of the IRMOTE group, and GATEWAY_PLUG
            // likewise uses its own drawable rather than the gw icon given to GATEWAY.
            case "IRMOTE_PLUG":
                imgId = R.drawable.smart_gateway_manager;
                break;
            case "GATEWAY_PLUG":
                imgId = R.drawable.zq_device_manager_gateway_outlet;
                break;
            case "MAGNET":
                imgId = R.drawable.zq_setting_icon_magnetic;
                break;
            case "OpenDoorMachine":
                imgId = R.drawable.zq_setting_icon_door_machine;
                break;
            // Both lock names return gateway_lock, whose _a and _b variants getDeviceIcon uses for
            // type 112 and for type 0 with deviceV 32.
            case "GATEWAY_LOCK":
            case "SMART_LOCK":
                imgId = R.drawable.gateway_lock;
                break;
            // Both sliding window names end in _v1; a name with any other suffix matches nothing
            // and gets the box fallback.
            case "ChainWindowSlidingDev_v1":
            case "TransWindowSlidingDev_v1":
                imgId = R.drawable.zq_setting_icon_window_sliding;
                break;
            case "SmartRoomSensor_v1":
                imgId = R.drawable.zq_setting_icon_em;
                break;
            // MINI_DOORBELL and DOORBELL use two different ic_setting_doorbell drawables.
            case "MINI_DOORBELL":
                imgId = R.drawable.ic_setting_doorbell_mini;
                break;
            case "DOORBELL":
                imgId = R.drawable.ic_setting_doorbell_rt;
                break;
            case "SmartAirSwitch":
                imgId = R.drawable.zq_setting_icon_socket1;
                break;
            // A miss is not logged separately; the info line written before the switch is the only
            // trace of which type arrived.
            default:
                break;
        }
        return imgId;
    }

    /**
     * Room icon for a numeric device type. The status is one of the STATUS_* values,
     * index selects the gang of a multi-gang wall switch.
     */
    public static int getDeviceIcon(int type, int deviceV, int index, int status) {
        // Any type not handled below returns this add icon. The add icon is also returned when a
        // multi-gang switch gets an index beyond its gang count, and when type 0 gets an unlisted
        // deviceV in the pressed or normal state.
        int imgId = R.drawable.zq_room_icon_add_a;

        // Types are matched as exact ints. Related devices are grouped by stacking case labels, so
        // a new code joins a group by adding a label here, not by falling inside a range.
        switch (type) {
            // Type 69 is the only type drawn with the smart_iremote_button drawables, and it uses
            // all three status variants.
            case 69:
                // Any status other than STATUS_HIGHLIGHT or STATUS_PRESSED, including out-of-range
                // values, is drawn as the normal icon. Every status switch below applies the same
                // default.
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.smart_iremote_button_c;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.smart_iremote_button_b;
                        break;
                    default:
                        imgId = R.drawable.smart_iremote_button_a;
                        break;
                }
                break;
            // Types 21, 24 and 29 all return the switch1_1 drawables.
            case 21:
            // These single-gang types ignore both index and deviceV.
            case 24:
            case 29:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_switch1_1_c;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_switch1_1_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_switch1_1_a;
                        break;
                }
                break;
            case 25:
            case 30:
                // index picks the gang. Only 0 and 1 are mapped for these two-gang types, so any
                // other index, negative ones included, returns the add icon.
                switch (index) {
                    // index is zero-based while the drawable names count gangs from 1, so index 0
                    // gives switch2_1 and index 1 gives switch2_2. The same offset holds in the
                    // three- and four-gang blocks.
                    case 0:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch2_1_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch2_1_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch2_1_a;
                                break;
                        }
                        break;
                    case 1:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch2_2_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch2_2_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch2_2_a;
                                break;
                        }
                        break;
                }
                // This outer break is required: without it control would fall into the three-gang
                // case, and for index 0 or 1 the two-gang icon would be overwritten with a switch3
                // drawable.
                break;
            case 26:
            case 31:
                // Only gangs 0..2 are mapped for these three-gang types. Any other index returns
                // the add icon.
                switch (index) {
                    // Example: type 31, index 2, STATUS_HIGHLIGHT returns
                    // zq_room_icon_switch3_3_c; the same call with index 3 returns the add icon.
                    case 0:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch3_1_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch3_1_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch3_1_a;
                                break;
                        }
                        break;
                    case 1:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch3_2_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch3_2_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch3_2_a;
                                break;
                        }
                        break;
                    case 2:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch3_3_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch3_3_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch3_3_a;
                                break;
                        }
                        break;
                }
                break;
            // The gang count cannot be worked out from the code value: 24 and 29 are single-gang,
            // 25 and 30 two-gang, 26 and 31 three-gang, but the four-gang types are 27 and 28. A
            // new type must be added to the group that matches its gangs.
            case 27:
            case 28:
                // Only gangs 0..3 are mapped for these four-gang types. Any other index returns
                // the add icon.
                switch (index) {
                    case 0:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch4_1_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch4_1_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch4_1_a;
                                break;
                        }
                        break;
                    case 1:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch4_2_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch4_2_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch4_2_a;
                                break;
                        }
                        break;
                    case 2:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch4_3_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch4_3_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch4_3_a;
                                break;
                        }
                        break;
                    // Index 3 is the highest gang mapped anywhere in this method.
                    case 3:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_switch4_4_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_switch4_4_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_switch4_4_a;
                                break;
                        }
                        break;
                }
                // This break ends the whole four-gang case; without it control would run into type
                // 64 and replace the switch icon with a diany or socket icon.
                break;
            case 64:
                // For this type only deviceV 16 selects the diany icon. Every other deviceV,
                // including unexpected ones, falls back to the socket icon.
                switch (deviceV) {
                    // Example: type 64 with deviceV 16 and STATUS_PRESSED returns
                    // zq_room_icon_diany_b, while deviceV 32 with the same status returns
                    // zq_room_icon_socket_b.
                    case 16:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_diany_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_diany_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_diany_a;
                                break;
                        }
                        break;
                    default:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_socket_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_socket_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_socket_a;
                                break;
                        }
                        break;
                }
                break;
            case 65:
                // For this type deviceV 16 gives the lampholder icon, 32 gives diany, and anything
                // else gives the socket icon. deviceV 16 means diany for type 64 but lampholder
                // here, so deviceV has to be read together with type.
                switch (deviceV) {
                    case 16:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_lampholder_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_lampholder_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_lampholder_a;
                                break;
                        }
                        break;
                    // deviceV 32 gives diany here, but under type 64 the same value gives the
                    // socket icon and under type 0 the gateway lock icons.
                    case 32:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_diany_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_diany_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_diany_a;
                                break;
                        }
                        break;
                    default:
                        switch (status) {
                            case STATUS_HIGHLIGHT:
                                imgId = R.drawable.zq_room_icon_socket_c;
                                break;
                            case STATUS_PRESSED:
                                imgId = R.drawable.zq_room_icon_socket_b;
                                break;
                            default:
                                imgId = R.drawable.zq_room_icon_socket_a;
                                break;
                        }
                        break;
                }

                // This break stops type 65 from running into the type 0 status switch, which would
                // replace its icon for highlight and for deviceV 16 or 32.
                break;
            case 0:
                // Status is checked before deviceV here. Highlight always gives the outlet
                // highlight icon whatever deviceV is. Pressed and normal depend on deviceV, and a
                // deviceV other than 16 or 32 leaves the add icon.
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_gateway_outlet_c;
                        break;
                    case STATUS_PRESSED:
                        switch (deviceV) {
                            case 16:
                                imgId = R.drawable.zq_room_gateway_outlet_b;
                                break;
                            case 32:
                                // deviceV 32 on type 0 uses the same gateway_lock drawables as
                                // type 112, so both paths show the same lock icon for pressed and
                                // normal.
                                imgId = R.drawable.gateway_lock_b;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        switch (deviceV) {
                            case 16:
                                imgId = R.drawable.zq_room_gateway_outlet_a;
                                break;
                            case 32:
                                imgId = R.drawable.gateway_lock_a;
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            case 62240:
                // This type has no highlight case, so STATUS_HIGHLIGHT draws the normal icon. The
                // same holds for every other status switch below that lists only STATUS_PRESSED.
                switch (status) {
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_dvd_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_dvd_a;
                        break;
                }
                break;
            // Type 61728 maps each of the three statuses to its own _c, _b or _a drawable.
            case 61728:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_tv_c;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_tv_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_tv_a;
                        break;
                }
                break;
            // Only pressed is listed, so highlight and normal both return airconditioning_a.
            case 61984:
                switch (status) {
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_airconditioning_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_airconditioning_a;
                        break;
                }
                break;
            case 62752:
                switch (status) {
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_fan_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_fan_a;
                        break;
                }
                break;
            // STATUS_HIGHLIGHT is listed but assigns the same tvbox_a drawable as the default, so
            // highlight and normal look alike for this type.
            case 62496:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_tvbox_a;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_tvbox_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_tvbox_a;
                        break;
                }
                break;
            // Type 16 has a full set of bulb drawables, so it reacts to all three statuses.
            case 16:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_bulb_c;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_bulb_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_bulb_a;
                        break;
                }
                break;
            // Custom devices also list only pressed, so highlight draws custom_a.
            case 63008:
                switch (status) {
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_custom_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_custom_a;
                        break;
                }
                break;
            // All three types draw the room security icons here, but securityIcon gives 62001 and
            // 62257 distinct magnetic and window icons and does not list 62322, which there gets
            // add_bg.
            case 62001:
            case 62257:
            case 62322:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_room_security_c;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_room_security_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_room_security_a;
                        break;
                }
                break;
            // 63264 has light_group drawables with a highlight variant, while the settings-list
            // lookup uses one light_group icon for the group names.
            case 63264:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_light_group_c;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_light_group_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_light_group_a;
                        break;
                }
                break;
            // 61986 and 61985 are adjacent codes with different drawables, xilight2 and xilight,
            // so swapping them changes the icon without any error.
            case 61986:
                switch (status) {
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_xilight2_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_xilight2_a;
                        break;
                }
                break;
            case 61985:
                switch (status) {
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_xilight_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_xilight_a;
                        break;
                }
                break;
            // Type 66 and four five-digit codes share the curtain icons; highlight is mapped
            // explicitly to curtains_a, so only pressed changes the look.
            case 66:
            case 62530:
            case 62786:
            case 63042:
            case 63298:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_curtains_a;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_curtains_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_curtains_a;
                        break;
                }
                break;
            // Type 67 has all three tuichuangqi variants.
            case 67:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_tuichuangqi_c;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_tuichuangqi_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_tuichuangqi_a;
                        break;
                }
                break;
            // Type 80 maps highlight to jiqir_a, the same drawable as normal.
            case 80:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_jiqir_a;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_jiqir_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_jiqir_a;
                        break;
                }
                break;
            // The projector type uses zp_livingroom_projector drawables, with a naming prefix
            // unlike the zq_room_icon set, and has no highlight case.
            case 63776:
                switch (status) {
                    case STATUS_PRESSED:
                        imgId = R.drawable.zp_livingroom_projector_b;
                        break;
                    default:
                        imgId = R.drawable.zp_livingroom_projector_a;
                        break;
                }
                break;
            // Type 70 has distinct door_machine drawables for all three statuses.
            case 70:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_door_machine_c;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_door_machine_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_door_machine_a;
                        break;
                }
                break;
            // Highlight maps to iptv_a, the same drawable as normal.
            case 64032:
                switch (status) {
                    case STATUS_HIGHLIGHT:
                        imgId = R.drawable.zq_room_icon_iptv_a;
                        break;
                    case STATUS_PRESSED:
                        imgId = R.drawable.zq_room_icon_iptv_b;
                        break;
                    default:
                        imgId = R.drawable.zq_room_icon_iptv_a;
                        break;
                }
                break;
            // Type 112 lists only pressed, so highlight and normal both give gateway_lock_a.
            case 112:
                switch (status) {
                    case STATUS_PRESSED:
                        imgId = R.drawable.gateway_lock_b;
                        break;
                    default:
                        imgId = R.drawable.gateway_lock_a;
                        break;
                }
                break;
            // An unknown type keeps the add icon, which looks the same as a multi-gang switch
            // given an out-of-range gang index.
            default:
                break;
        }

        // The result depends only on the four arguments, so the same call always returns the same
        // ID.
        return imgId;
    }

    /**
     * Maps a signal reading to one of five strength icons, from zq_signal_0 to zq_signal_4.
     */
    public static int signalDrawble(int signal) {
        // A value that is 0 after masking keeps this no-signal icon. Bits above the low byte never
        // affect the result.
        int drawble = R.drawable.zq_signal_0;
        // Masking keeps only the low byte, so the value is read as unsigned 0..255. A raw -1
        // becomes 255 and shows full strength, and 256 becomes 0 and shows the no-signal icon.
        signal &= 0xff;
        // Zero after masking skips both branches and returns zq_signal_0; for example 512 masks to
        // 0.
        if (signal > 0) {
            // 99 is the last value banded by division; 100 and above go to the else branch at full
            // strength.
            if (signal < 100) {
                // Each band is 20 wide: 1..19 gives zq_signal_1, 20..39 zq_signal_2, 40..59
                // zq_signal_3, and 60..99 zq_signal_4. For example 45 / 20 = 2 selects
                // zq_signal_3, while 85 / 20 = 4 has no case of its own and takes the default.
                switch (signal / 20) {
                    // Only values 1..19 reach this case, since 0 was excluded above.
                    case 0:
                        drawble = R.drawable.zq_signal_1;
                        break;
                    case 1:
                        drawble = R.drawable.zq_signal_2;
                        break;
                    case 2:
                        drawble = R.drawable.zq_signal_3;
                        break;
                    // Values 60..79 land here and 80..99 in the default below; both give
                    // zq_signal_4, so the top icon covers everything from 60 up.
                    case 3:
                        drawble = R.drawable.zq_signal_4;
                        break;
                    default:
                        drawble = R.drawable.zq_signal_4;
                        break;
                }
            } else {
                // Every masked value from 100 to 255 shows the full-strength icon.
                drawble = R.drawable.zq_signal_4;
            }
        }
        // The result is always one of the five zq_signal drawables; no input reaches an error.
        return drawble;
    }

    /**
     * Returns the icon for a security sensor type. The _a variant is used when isholderShow is
     * true and the _b variant otherwise. Types 53 and 3 share the smoke icons. Types 62001 and
     * 62257 are also grouped as security devices in getDeviceIcon.
     */
    public static int securityIcon(int type, boolean isholderShow) {
        // add_bg differs from the zq_room_icon_add_a fallback of getDeviceIcon, so an unknown type
        // shows a different placeholder in each lookup.
        int imgId = R.drawable.add_bg;
        // There is no default branch, so an unmatched type simply keeps add_bg.
        switch (type) {
            case 56:
                // Example: type 56 with isholderShow true returns zq_icon_sos_a; with false it
                // returns zq_icon_sos_b.
                imgId = isholderShow ? R.drawable.zq_icon_sos_a : R.drawable.zq_icon_sos_b;
                break;
            case 53:
                imgId = isholderShow ? R.drawable.zq_icon_smoke_a : R.drawable.zq_icon_smoke_b;
                break;
            // A code between the listed ones, such as 52, has no case and returns add_bg.
            case 4:
                imgId = isholderShow ? R.drawable.zq_icon_gas_a : R.drawable.zq_icon_gas_b;
                break;
            case 5:
                imgId = isholderShow ? R.drawable.zq_icon_infrared_a : R.drawable.zq_icon_infrared_b;
                break;
            case 6:
                imgId = isholderShow ? R.drawable.zq_icon_shock_a : R.drawable.zq_icon_shock_b;
                break;
            case 7:
                imgId = isholderShow ? R.drawable.zq_icon_liquid_a : R.drawable.zq_icon_liquid_b;
                break;
            case 8:
                imgId = isholderShow ? R.drawable.zq_icon_rain_a : R.drawable.zq_icon_rain_b;
                break;
            case 57:
                imgId = isholderShow ? R.drawable.zq_icon_combustible_gas_a : R.drawable.zq_icon_combustible_gas_b;
                break;
            case 3:
                imgId = isholderShow ? R.drawable.zq_icon_smoke_a : R.drawable.zq_icon_smoke_b;
                break;
            case 55:
                imgId = isholderShow ? R.drawable.zq_icon_water_a : R.drawable.zq_icon_water_b;
                break;
            case 54:
                imgId = isholderShow ? R.drawable.zq_icon_co_a : R.drawable.zq_icon_co_b;
                break;
            case 51:
                imgId = isholderShow ? R.drawable.zq_icon_human_a : R.drawable.zq_icon_human_b;
                break;
            // These two five-digit codes are also security types in getDeviceIcon, but here each
            // gets its own sensor icon.
            case 62001:
                imgId = isholderShow ? R.drawable.zq_icon_magnetic_a : R.drawable.zq_icon_magnetic_b;
                break;
            case 62257:
                imgId = isholderShow ? R.drawable.zq_icon_window_a : R.drawable.zq_icon_window_b;
                break;
        }
        // The result is add_bg or one of the listed _a or _b sensor drawables.
        return imgId;
    }


    /**
     * Maps a scene icon name to its small cover icon, 0 if the name is unknown.
     */
    public static int getSmallSceneIcon(String name) {
        // 0 is returned for any unlisted name. Android never assigns 0 as a resource ID, so
        // callers must check for 0 before using the value as a drawable.
        int imgId = 0;
        // Matching is exact and case-sensitive, and a null name throws NullPointerException from
        // the String switch.
        switch (name) {
            // Each name maps to the small cover icon with the same number, 1 to 12; names such as
            // "zq_scene_icon0", "zq_scene_icon13" or the zero-padded "zq_scene_icon01" return 0.
            case "zq_scene_icon1":
                imgId = R.drawable.zq_cover_small_icon1;
                break;
            case "zq_scene_icon2":
                imgId = R.drawable.zq_cover_small_icon2;
                break;
            case "zq_scene_icon3":
                imgId = R.drawable.zq_cover_small_icon3;
                break;
            case "zq_scene_icon4":
                imgId = R.drawable.zq_cover_small_icon4;
                break;
            case "zq_scene_icon5":
                imgId = R.drawable.zq_cover_small_icon5;
                break;
            case "zq_scene_icon6":
                imgId = R.drawable.zq_cover_small_icon6;
                break;
            case "zq_scene_icon7":
                imgId = R.drawable.zq_cover_small_icon7;
                break;
            case "zq_scene_icon8":
                imgId = R.drawable.zq_cover_small_icon8;
                break;
            case "zq_scene_icon9":
                imgId = R.drawable.zq_cover_small_icon9;
                break;
            case "zq_scene_icon10":
                imgId = R.drawable.zq_cover_small_icon10;
                break;
            case "zq_scene_icon11":
                imgId = R.drawable.zq_cover_small_icon11;
                break;
            case "zq_scene_icon12":
                imgId = R.drawable.zq_cover_small_icon12;
                break;
            // No logging marks an unknown scene name; the 0 result is the only signal.
            default:
                break;
        }
        // The result is either one of the twelve cover drawables or 0.
        return imgId;
    }
}
