package com.evsabex.ismartandroid2.ui.activity;

/**
 * A warm/cold white light, or a group of them: on, off, brightness and warmth.
 */
public class YWLightActivity extends RGBLightActivity {
    @Override
    protected boolean hasColor() {
        return false;
    }

    @Override
    protected boolean hasWhite() {
        return true;
    }
}
