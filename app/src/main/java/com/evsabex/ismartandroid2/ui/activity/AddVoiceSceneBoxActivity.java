package com.evsabex.ismartandroid2.ui.activity;

/**
 * A scanned voice scene box added to the current room.
 */
public class AddVoiceSceneBoxActivity extends AddProductDeviceActivity {
}
