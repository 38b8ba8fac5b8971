package com.evsabex.ismartandroid2.ui.settings;

import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;

/**
 * Adds a camera to the current room; its code is its 20-letter P2P id, or a device code.
 */
public class AddCameraDevicesActivity extends AddProductDeviceActivity {

    @Override
    protected void read(String code) {
        if (code.matches("^[a-zA-Z0-9]{20}$")) {
            show("CAMERA", code, 0);
        } else {
            super.read(code);
        }
    }
}
