package com.evsabex.ismartandroid2.ui.settings;

import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;

/**
 * Adds an appliance driven by infrared (extra irdevicetype: TV, KT, FAN...) to the current room;
 * it has no address of its own, so it gets one made from the time.
 */
public class AddIRDeviceActivity extends AddProductDeviceActivity {

    @Override
    protected void start(String code) {
        show(getIntent().getStringExtra("irdevicetype"), "IR" + Long.toHexString(System.currentTimeMillis()).toUpperCase(), 0);
    }
}
