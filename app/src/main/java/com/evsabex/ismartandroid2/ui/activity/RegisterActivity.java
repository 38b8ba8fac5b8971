/*
 * Reuses the login screen and its reply handler. It differs only in showing the e-mail field,
 * hiding password recovery and calling Register instead of CheckLogin.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;

/**
 * Creates an account (name, e-mail, password) and logs it in; the result is 200.
 */
public class RegisterActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEmail.setVisibility(View.VISIBLE);
        // This hides the link whatever hideForgetPassword says.
        findViewById(R.id.forget_password).setVisibility(View.GONE);
    }

    @Override
    public void submit(View v) {
        RemoteUserService.Register(text(mName), text(mPassword), text(mEmail), handler);
    }
}
