package com.evsabex.ismartandroid2.adapter;

/**
 * A tile of a grid: title, the device type it stands for, its icon.
 */
public class ItemAdapter {
    private final String title;
    private final String deviceType;
    private final int bgId;

    public ItemAdapter(String title, String deviceType, int bgId) {
        this.title = title;
        this.deviceType = deviceType;
        this.bgId = bgId;
    }

    public String getTitle() {
        return title;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getBgId() {
        return bgId;
    }
}
