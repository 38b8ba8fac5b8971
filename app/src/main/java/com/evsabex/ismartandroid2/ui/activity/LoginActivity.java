/*
 * Handles sign-in and password recovery against the remote user service. submit sends the trimmed
 * name and password, together with the push client's CID, to CheckLogin. The shared handler parses
 * the reply. When result and value.AllowLogin are both true, loggedIn saves the account in the
 * CONFIG preferences, sets an iSmartUser on the application, starts push registration and finishes
 * with result 200. Any other reply shows the login failure toast, and transport failures show a
 * network error. Recovery chains two dialogs through ask and verifyCodeSent, with the e-mail
 * passed along as the only state.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.settings.ResetPasswordActivity;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.pushclient.SDKUtils;
import com.ixdelor.xgtpush.Init.InitXingGe;
import com.ixdelor.xgtpush.Init.RegisterCallback;

import org.json.JSONObject;

/**
 * Logs in with name and password; on success the account is stored and the result is 200.
 */
public class LoginActivity extends Activity {
    /**
     * This class reads nothing from mEmail; RegisterActivity makes it visible and sends its text.
     */
    protected EditText mName, mEmail, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mName = (EditText) findViewById(R.id.et_name);
        mEmail = (EditText) findViewById(R.id.et_email);
        mPassword = (EditText) findViewById(R.id.et_password);
        // Callers pass hideForgetPassword=true to hide the recovery link; the listener below is
        // still attached to the hidden view.
        if (getIntent().getBooleanExtra("hideForgetPassword", false)) {
            findViewById(R.id.forget_password).setVisibility(View.GONE);
        }
        findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null e-mail starts recovery at its first step, where the dialog asks for the
                // address.
                ask(R.string.email, null);
            }
        });
    }

    /**
     * Forgotten password: asks the e-mail (email null), has the server mail a code to it, asks
     * that code, then opens the reset screen with both.
     */
    private void ask(int hint, final String email) {
        // Each dialog gets a new field. The same method serves both steps, and whether email is
        // null tells them apart.
        final EditText field = new EditText(this);
        field.setHint(hint);
        new AlertDialog.Builder(this).setTitle(R.string.find_password).setView(field)
                .setNegativeButton(R.string.cancle, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty value only shows a toast. The positive button closes the dialog
                        // anyway, so the user has to begin that step again.
                        String value = text(field);
                        if (value.isEmpty()) {
                            Toast.makeText(LoginActivity.this, R.string.field_empty, Toast.LENGTH_SHORT).show();
                        } else if (email == null) {
                            // Step one: the typed text is the address, and the handler captures it
                            // so the code dialog can carry it forward.
                            RemoteUserService.GetVerifyCode(value, verifyCodeSent(value));
                        } else {
                            // Step two: the code is not checked here; ResetPasswordActivity
                            // receives both the e-mail and the code.
                            startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class)
                                    .putExtra("UserEmail", email).putExtra("VerifyCode", value));
                        }
                    }
                }).show();
    }

    private AsyncHttpResponseHandler verifyCodeSent(final String email) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // Only a JSON reply whose result is true moves on to the code dialog. False, a
                    // missing key or a non-JSON body all fall through to the failure toast.
                    if (new JSONObject(content).getBoolean("result")) {
                        ask(R.string.verify_code, email);
                        return;
                    }
                } catch (Exception e) {
                    // not JSON: not sent
                }
                Toast.makeText(LoginActivity.this, R.string.send_verifycode_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // This is a transport failure, kept apart from the server refusing to send a code.
                Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void submit(View v) {
        // The literal 1 and the empty string are passed on as they stand. The user type is the
        // default one, the same value loggedIn stores.
        RemoteUserService.CheckLogin(text(mName), 1, text(mPassword), SDKUtils.getCID(this), Constant.USER_TYPE_DEFAULT,
                "", handler);
    }

    protected String text(EditText e) {
        // Because input is trimmed, leading or trailing spaces in the name or password are never
        // sent or stored.
        return e.getText().toString().trim();
    }

    /**
     * RegisterActivity's Register call uses this handler too, so a registration reply needs the
     * same shape: result plus a value object with AllowLogin, Email and id.
     */
    protected final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                JSONObject reply = new JSONObject(content);
                // For example, {"result":true,"value":{"AllowLogin":false}} shows the failure
                // toast. A missing value object throws and ends up at the same toast.
                if (reply.getBoolean("result") && reply.getJSONObject("value").getBoolean("AllowLogin")) {
                    loggedIn(reply.getJSONObject("value"));
                    return;
                }
            } catch (Exception e) {
                // not JSON: a failed login
            }
            Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A missing Email or id makes getString throw, and the handler's catch turns that into the
     * login failure toast.
     */
    private void loggedIn(JSONObject value) throws Exception {
        SharedPreferences.Editor editor = getSharedPreferences("CONFIG", MODE_PRIVATE).edit();
        editor.putString("login_name", text(mName));
        editor.putString("login_password", text(mPassword));
        editor.putString("user_email", value.getString("Email"));
        editor.putInt("user_type", Constant.USER_TYPE_DEFAULT);
        // commit writes synchronously, so the stored account is on disk before the screen
        // finishes.
        editor.commit();
        iSmartUser user = new iSmartUser();
        user.setEmail(value.getString("Email"));
        user.setLoginID(value.getString("id"));
        user.setPassword(text(mPassword));
        user.setUserName(text(mName));
        ((iSmartApplication) getApplication()).setIsmartuser(user);
        // The callback is set before register so the token it delivers is saved through
        // SystemUtil.savePid; a failed registration is ignored.
        InitXingGe.getInstance(this).setRegisterCallback(new RegisterCallback() {
            @Override
            public void onSuccess(String token) {
                SystemUtil.savePid(getApplicationContext(), token);
            }

            @Override
            public void onFail(String error) {
            }
        });
        InitXingGe.getInstance(this).register();
        // 200 is the result code that marks a successful login or registration for the caller.
        setResult(200);
        finish();
    }

    public void back(View v) {
        finish();
    }
}
