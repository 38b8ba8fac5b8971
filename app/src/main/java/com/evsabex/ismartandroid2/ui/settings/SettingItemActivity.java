/*
 * A settings screen with two switches, vibration and shake, saved in the CONFIG preferences and
 * copied into flags on the application object. The saved booleans are inverted, so a stored true
 * means the feature is off and the switch shows unchecked. A row opens
 * EnviromentDataStandardActivity, and onResume reloads the chosen standard's label so a change
 * made there appears on return.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.Switch;

public class SettingItemActivity extends Activity implements View.OnClickListener {

    /**
     * These preference keys store "disabled" flags: true turns the feature off, and the switches
     * show the opposite.
     */
    public final static String SHAKE = "shake";

    public final static String VIBRATOR = "vibrator";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_item_layout);
        sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        isapp = (iSmartApplication) getApplication();
        initView();
        RelativeLayout  enviromentChoose = (RelativeLayout )findViewById(R.id.enviroment_data_choose);
        enviromentChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(SettingItemActivity.this,EnviromentDataStandardActivity.class);
                SettingItemActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView dataStandardView = (TextView) findViewById(R.id.data_standard);
        String[] arr = getResources().getStringArray(R.array.enviroment_standard_array);
        // The saved index (default 0) picks a label from the standards array. Reading it in
        // onResume refreshes the label after returning from the chooser.
        dataStandardView.setText(arr[sharedPreferences.getInt("EnviromentDataStandard", 0)]);
    }


    private SharedPreferences sharedPreferences;

    private iSmartApplication isapp;

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingItemActivity.this.finish();
            }

        });

        // If the key is missing it reads false, so the switch starts checked and vibration counts
        // as on.
        boolean stopVibrator = sharedPreferences.getBoolean(VIBRATOR, false);
        Switch switchBtn = (Switch) findViewById(R.id.vibratorBtn);
        switchBtn.setChecked(!stopVibrator);
        switchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(Switch switchButton,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Saves the inverse of the switch and updates the application flag, so the running
                // app sees the change without reading the preferences again.
                editor.putBoolean(VIBRATOR, !isChecked);
                editor.commit();
                isapp.enableVibrator = isChecked;
            }
        });

        boolean shake = sharedPreferences.getBoolean(SHAKE, false);
        switchBtn = (Switch) findViewById(R.id.shakeBtn);
        switchBtn.setChecked(!shake);
        switchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(Switch switchButton,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Same inversion as vibration: turning the switch on stores false under SHAKE and
                // sets enableShake to true.
                editor.putBoolean(SHAKE, !isChecked);
                editor.commit();
                isapp.enableShake = isChecked;
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPreferences = null;
        isapp = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        }

    }
}
