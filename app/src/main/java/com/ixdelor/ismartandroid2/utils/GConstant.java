/*
 * Central constants for the app: language codes, server addresses paired with a public host and a
 * numeric address, LAN broadcast settings, a network-state enum and broadcast action strings, plus
 * one mutable local-IP field.
 */
package com.ixdelor.ismartandroid2.utils;

public class GConstant {
    /**
     * USER SETTINGS START
     */
    public static final int LAN_CN = 0;
    public static final int LAN_EN = 1;

    // 数据服务器地址
    public final static String DATA_SERVER_URL_PUB = "http://server.example:86/";
    /**
     * Each URL ends with a slash, so request paths can be appended directly.
     */
    public final static String DATA_SERVER_URL = "http://203.0.113.10:86/";

    // 音乐服务器地址
    public final static String MUSIC_SERVER_URL_PUB = "http://server.example:8084/";
    public final static String MUSIC_SERVER_URL_DEV = "http://203.0.113.10:8084/";

    // 控制服务器地址
    public final static String CONTROL_SERVER_IP_PUB = "server.example";
    /**
     * Built from the IP constant by compile-time concatenation, so editing the host also changes
     * this URL.
     */
    public final static String CONTROL_SERVER_URL_PUB = "http://" + CONTROL_SERVER_IP_PUB + ":4001/";
    public final static String CONTROL_SERVER_IP = "203.0.113.10";
    public final static String CONTROL_SERVER_URL = "http://" + CONTROL_SERVER_IP + ":4001/";

    // 局域网广播地址与端口
    public static final String BROADCAST_IP = "255.255.255.255";
    public static final int BROADCAST_DEST_PORT = 3000;
    /**
     * Destination and local ports are separate values; the sender's port need not match the
     * receiver's.
     */
    public static final int BROADCAST_LOCAL_PORT = 33571;

    public static final int BORADCAST_ROBOT_BOX_PORT = 3333;

    public static final int BORADCAST_VOICE_BOX_PORT = 3300;

    //USER SETTING END
    /**
     * 网络状态
     *
     */
    public enum NetworkType {
        /**
         * Three states, one per connection kind.
         */
        NoNetwork, WifiConnected, MobileConnected
    };


    /**
     * 网关服务器发现广播--Action
     */
    public final static String GATEWAY_FOUND_ACTION = "com.ixdelor.gateway.found";

    /**
     * 网关状态改变广播--Action
     */
    public final static String GATEWAY_STATUS_CHANGE_ACTION = "com.ixdelor.gateway.statuschange";

    /**
     * 场景改变广播--Action
     */
    public final static String UI_SCENE_CHANGE_ACTION = "com.ixdelor.ui.scenechange";

    public final static String ACTION_KEEP_ALIVE = "com.ixdelor.keepalive";
    /**
     * 本机IP地址
     */
    public static String LOCAL_IP = "";

}
