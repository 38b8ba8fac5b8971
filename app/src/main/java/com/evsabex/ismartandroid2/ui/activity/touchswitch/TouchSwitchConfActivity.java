package com.evsabex.ismartandroid2.ui.activity.touchswitch;

import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;

/**
 * A scanned touch switch (1 to 6 keys) added to the current room.
 */
public class TouchSwitchConfActivity extends AddProductDeviceActivity {
}
