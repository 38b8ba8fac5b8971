package com.evsabex.ismartandroid2.ui.activity;

/**
 * An RGB and warm/cold white light (2.4G dimmer), or a group of them.
 */
public class RGBYWLightControlActivity extends RGBLightActivity {
    @Override
    protected boolean hasWhite() {
        return true;
    }
}
