package com.evsabex.ismartandroid2.ui.settings;

import android.content.Intent;
import android.view.View;

import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;

/**
 * Adds an appliance driven by infrared (extra irdevicetype: TV, KT, FAN...) to the current room;
 * it has no address of its own, so it gets one made from the time. A light group, once named, is
 * made on the group screen with its lights.
 */
public class AddIRDeviceActivity extends AddProductDeviceActivity {

    @Override
    protected void start(String code) {
        show(getIntent().getStringExtra("irdevicetype"), "IR" + Long.toHexString(System.currentTimeMillis()).toUpperCase(), 0);
    }

    @Override
    public void save(View v) {
        if (!"RT_DIMMER5_GROUP".equals(mType)) {
            super.save(v);
            return;
        }
        startActivity(new Intent(this, LightGroupEditActivity.class).putExtra("deviceName", mName.getText().toString().trim())
                .putExtra("selectRooms", iSmartApplication.getApp().getCurrentRoom().getId()));
        finish();
    }
}
