package com.ipcamer.demo;

/**
 * Stand-in for the IP camera demo's Wi-Fi bean: one network's settings (SSID, keys, encryption,
 * mode) as the Wi-Fi pages hold them.
 */
public class WifiBean {
    private byte[] ssidByte = new byte[0];
    private String key1 = "";
    private String wpa_psk = "";
    private int encryp;
    private int mode;

    public byte[] getSsidByte() {
        return ssidByte;
    }

    public void setSsidByte(byte[] ssidByte) {
        this.ssidByte = ssidByte;
    }

    public String getKey1() {
        return key1;
    }

    public String getWpa_psk() {
        return wpa_psk;
    }

    public void setWpa_psk(String wpa_psk) {
        this.wpa_psk = wpa_psk;
    }

    public int getEncryp() {
        return encryp;
    }

    public void setEncryp(int encryp) {
        this.encryp = encryp;
    }

    public int getMode() {
        return mode;
    }

}
