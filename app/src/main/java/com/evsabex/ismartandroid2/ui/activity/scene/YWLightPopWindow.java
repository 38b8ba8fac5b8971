package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.graphics.Color;

import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.model.Device;

/**
 * Picks brightness and warmth of a warm/cold white light; getActionData is the colour action's
 * data "00-00-00-<brightness>-<warmth>".
 */
public class YWLightPopWindow extends RGBLightPopWindow {

    public YWLightPopWindow(Activity activity, Device device) {
        super(activity, device, new int[]{R.string.light_bright, R.string.light_warm});
    }

    @Override
    public String getActionData() {
        return String.format("00-00-00-%02X-%02X", mValues[0], mValues[1]);
    }

    @Override
    public int getsetColor() {
        return Color.rgb(mValues[0], mValues[0], mValues[0] * (255 - mValues[1]) / 255);
    }
}
