package com.evsabex.ismartandroid2.ui.settings;

import android.view.View;
import android.widget.EditText;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;

/**
 * Adds a camera to the current room; its code is its 20-letter P2P id, or a device code. The
 * camera's password, typed here, is stored as its systemid, which the camera page logs in with.
 */
public class AddCameraDevicesActivity extends AddProductDeviceActivity {

    @Override
    protected void read(String code) {
        if (code.matches("^[a-zA-Z0-9]{20}$")) {
            show("CAMERA", code, 0);
        } else {
            super.read(code);
        }
        findViewById(R.id.et_password).setVisibility(View.VISIBLE);
    }

    @Override
    protected String getSystemid() {
        return ((EditText) findViewById(R.id.et_password)).getText().toString();
    }
}
