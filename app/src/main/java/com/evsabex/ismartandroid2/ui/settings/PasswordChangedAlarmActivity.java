/*
 * Shows a one-button notice on the shared dialog layout; OK restarts the app from SplashActivity.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;

/**
 * Tells that the account's password changed (or it was logged out elsewhere); OK goes back to the
 * login.
 */
public class PasswordChangedAlarmActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.zq_nitoce_title);
        ((TextView) findViewById(R.id.dialog_message)).setText(R.string.password_change);
        // Only the OK button is offered.
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.dialog_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // NEW_TASK together with CLEAR_TASK drops every activity of the task before the splash
        // starts, so back cannot return to screens of the old session.
        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
