package com.evsabex.ismartandroid2.ui.activity;

/**
 * A scanned sensor (magnet, PIR, CO, SOS, water, gas, smoke) added to the current room.
 */
public class AddSafeDeviceActivity extends AddProductDeviceActivity {
}
