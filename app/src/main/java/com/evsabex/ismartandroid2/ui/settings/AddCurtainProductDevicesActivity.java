package com.evsabex.ismartandroid2.ui.settings;

import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;

/**
 * Adds an electric curtain (from its scanned code) to the current room.
 */
public class AddCurtainProductDevicesActivity extends AddProductDeviceActivity {
}
