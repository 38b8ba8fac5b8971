/*
 * A screen drawn as a dialog from the extras of its intent; missing extras are read from an empty
 * Bundle. Without sureText only the cancel button shows. On the sure button it starts the
 * installer for the given apk and/or the screen chosen by the flags, handing that screen all of
 * its own extras. Any button then finishes the screen.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;

import java.io.File;

/**
 * A dialog-styled screen: headTitle, replaceTip, cancleText and, for two buttons, sureText. Its
 * sure button installs the downloaded update (isUpdateVersion, data = apk path), or opens the alarm
 * history (isNeedIntentAlermHistory), the outlet (isNeedIntentPowerControl, with deviceinfo) or the
 * lock history (target 1).
 */
public class CustomDialog extends Activity implements View.OnClickListener {
    /**
     * Never null after onCreate, so absent keys give null from getString, false from getBoolean
     * and 0 from getInt.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ((TextView) findViewById(R.id.dialog_title)).setText(extras.getString("headTitle"));
        ((TextView) findViewById(R.id.dialog_message)).setText(extras.getString("replaceTip"));
        Button cancel = (Button) findViewById(R.id.dialog_cancel);
        cancel.setText(extras.getString("cancleText"));
        cancel.setOnClickListener(this);
        Button sure = (Button) findViewById(R.id.dialog_sure);
        // No sureText means a single-button notice.
        if (extras.getString("sureText") == null) {
            sure.setVisibility(View.GONE);
        } else {
            sure.setText(extras.getString("sureText"));
            sure.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_sure && extras.getBoolean("isUpdateVersion")) {
            // FileProvider turns the file path into a content URI under the authority "package
            // name + .fileprovider". That authority has to be declared by a provider in the
            // manifest.
            Uri apk = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    new File(extras.getString("data")));
            // The read grant lets the installer open the content URI, and NEW_TASK starts it apart
            // from this task.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The first true test wins: isNeedIntentAlermHistory, then isNeedIntentPowerControl, then
        // target 1. For example, target 1 with neither flag opens the lock history, while no flag
        // and target 0 give null, meaning no screen.
        Class<?> screen = extras.getBoolean("isNeedIntentAlermHistory") ? SecurityAlermHistoryActivity.class
                : extras.getBoolean("isNeedIntentPowerControl") ? PowerCaculatorActivity.class
                : extras.getInt("target") == 1 ? SmartLockAlarmHistoryActivity.class : null;
        if (v.getId() == R.id.dialog_sure && screen != null) {
            // All extras are forwarded, so the outlet screen receives deviceinfo from here.
            startActivity(new Intent(this, screen).putExtras(extras));
        }
        // Every click ends the screen; cancel does nothing else.
        finish();
    }
}
