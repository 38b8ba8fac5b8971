package com.evsabex.ismartandroid2.ui.activity;

/**
 * A scanned smart wall switch (1 to 4 ways) added to the current room.
 */
public class SmartWallSwitchConfigActivity extends AddProductDeviceActivity {
}
