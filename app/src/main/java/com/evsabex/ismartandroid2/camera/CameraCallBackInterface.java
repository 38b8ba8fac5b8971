/*
 * Declares the callbacks a camera page implements to receive video frames, raw IO-control replies,
 * connection state, WiFi settings and scan results, set-parameter results, notifications and
 * date-time settings. Most carry the device id as did, so a page can tell which camera answered.
 */
package com.evsabex.ismartandroid2.camera;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;

/**
 * What a camera page gets from its AbstractCamera. Connection codes: 1 connecting, 2 connect
 * failed, 3 connected, 5 unknown device, 7 failed, 8 timeout, 9 wrong password, 10 other,
 * 11 disconnected, 12 unsupported.
 */
public interface CameraCallBackInterface {
    void callBackVideoBitmap(Bitmap bmp);

    void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

    void callBackConnectionInfo(int connectinfo);

    void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
                            int encryp, int keyformat, int defkey, String key1, String key2, String key3,
                            String key4, int key1_bits, int key2_bits, int key3_bits, int key4_bits,
                            String wpa_psk);

    /**
     * The SSID arrives both as the String ssid and as the raw ssidByte array.
     */
    void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
                                int mode, int channel, int bEnd, byte[] ssidByte);

    void callBackSetSystemParamsResult(String did, int paramType, int result);

    void callBackPPPPMsgNotifyData(String did, int type, int param);

    void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr);
}
