/*
 * Controls the light or group passed in deviceinfo with four buttons. On and off send at once
 * through PerformSceneActivity.send and differ only in the command value. The colour and white
 * buttons open pop-up windows that do the adjusting. Subclasses choose which pop-up buttons appear
 * by overriding hasColor and hasWhite, which onCreate reads once.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;
import com.evsabex.ismartandroid2.ui.activity.scene.RGBLightPopWindow;
import com.evsabex.ismartandroid2.ui.activity.scene.YWLightPopWindow;
import com.ixdelor.ismartandroid2.model.Device;

/**
 * An RGB light, or a group of them (extra deviceinfo): on, off and colour.
 */
public class RGBLightActivity extends BaseActivity implements View.OnClickListener {
    protected Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);
        mDevice = (Device) getIntent().getSerializableExtra("deviceinfo");
        ((TextView) findViewById(R.id.title)).setText(mDevice.getName());
        for (int id : new int[]{R.id.btn_on, R.id.btn_off, R.id.btn_color, R.id.btn_yw}) {
            findViewById(id).setOnClickListener(this);
        }
        // A hidden button keeps its listener, so onClick still handles all four ids.
        findViewById(R.id.btn_color).setVisibility(hasColor() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_yw).setVisibility(hasWhite() ? View.VISIBLE : View.GONE);
    }

    /**
     * By default colour is shown and white is hidden; the white-light subclasses override these.
     */
    protected boolean hasColor() {
        return true;
    }

    protected boolean hasWhite() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_on:
                PerformSceneActivity.send(this, mDevice, 0x01, null, null);
                break;
            case R.id.btn_off:
                PerformSceneActivity.send(this, mDevice, 0x02, null, null);
                break;
            case R.id.btn_color:
                new RGBLightPopWindow(this, mDevice).show(0);
                break;
            // default covers btn_yw, the only other id registered above.
            default:
                new YWLightPopWindow(this, mDevice).show(0);
                break;
        }
    }
}
