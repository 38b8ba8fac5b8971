/*
 * Lets the user set a new password in one of two modes, picked by whether a "VerifyCode" extra
 * arrives: changing it with the old password, or finding it with a verification code. Text
 * watchers check the fields on every edit and set two flags, and checkOkBtn enables OK only when
 * both are true. OK shows a progress dialog and calls resetPassword, which sends the request
 * through RemoteUserService. The reply is shown in a TipDialog started for result. In change mode
 * a success also updates the application's user and the saved login. onActivityResult closes the
 * screen when TipDialog returns SUCCESS.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements
        View.OnClickListener {
    private ImageButton back;
    private Button ok;
    private EditText old_password, reset_password;
    private EditText reset_again_password;
    private SharedPreferences loginPreferences;
    private ImageView pwdCheck, pwdCheckAgain;
    private ImageView pwdOldCheck;
    /**
     * passFlag is true only while the new password passes the rules, and passAgainFlag only while
     * the confirmation matches it. checkOkBtn decides from these two values alone.
     */
    private boolean passFlag = false, passAgainFlag = false;
    /**
     * A non-null verifyCode selects find-password mode: the title changes, the old-password row
     * stays hidden, and the code is passed to the server call.
     */
    private String verifyCode = null;
    private String userEmail;
    iSmartApplication isapp;
    private ProgressDialog progressDialog;
    /**
     * enCrypt is passed unchanged as the second argument of RemoteUserService.ResetPassword, and
     * nothing here changes it.
     */
    private int enCrypt = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Bundle bundle = getIntent().getExtras();
        // The CONFIG preferences hold login_password, which the old-password check reads and a
        // successful change rewrites.
        loginPreferences = getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
        isapp=(iSmartApplication)this.getApplication();
        // Without extras, both verifyCode and userEmail stay null, so the screen runs in
        // change-password mode.
        if (bundle != null) {
            verifyCode = bundle.getString("VerifyCode");
            userEmail = bundle.getString("UserEmail");
            TextView titleView = (TextView) findViewById(R.id.title);
            if (verifyCode != null) {
                titleView.setText(getResources().getString(
                        R.string.find_password));
            }
        }
        init();
    }

    private void init() {
        back = (ImageButton) findViewById(R.id.backBtn);
        ok = (Button) findViewById(R.id.ok);
        reset_password = (EditText) findViewById(R.id.reset_password);
        reset_again_password = (EditText) findViewById(R.id.reset_pass_again);
        pwdCheck = (ImageView) findViewById(R.id.pwdCheck);
        pwdCheckAgain = (ImageView) findViewById(R.id.pwdAgainCheck);
        old_password = (EditText) findViewById(R.id.reset_old_password);
        pwdOldCheck = (ImageView) findViewById(R.id.reset_old_password_image);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
        // Only change mode shows and watches the old-password row. In find mode old_password stays
        // empty, so later comparisons and the server call see "".
        if (verifyCode == null) {
            LinearLayout resetOldPasswordView = (LinearLayout) findViewById(R.id.reset_old_password_view);
            resetOldPasswordView.setVisibility(View.VISIBLE);
            old_password.addTextChangedListener(new TextWatcherListener(old_password.getId()));
        }
        reset_password.addTextChangedListener(new TextWatcherListener(
                reset_password.getId()));
        reset_again_password.addTextChangedListener(new TextWatcherListener(
                reset_again_password.getId()));
        // This must come after setOnClickListener, because setting a click listener makes the view
        // clickable again. OK starts disabled because both flags start false.
        ok.setClickable(false);
        ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
    }

    /**
     * One watcher class serves all three fields and picks its branch by the view id it was given.
     * Every edit re-checks that field and then calls checkOkBtn.
     */
    private class TextWatcherListener implements TextWatcher {
        private int id;

        public TextWatcherListener(int id) {
            this.id = id;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            switch (id) {
                case R.id.reset_password:
                    pwdCheck.setVisibility(View.VISIBLE);
                    // For example, "abc12" fails on length, "abc 1234" fails on the space, and a
                    // value equal to the typed old password fails. "abc123" passes when the old
                    // password differs. In find mode the old field is "", so only length and
                    // spaces matter.
                    if (reset_password.getText().toString().length() < 6
                            || reset_password.getText().toString() .equals(old_password.getText().toString())
                            || reset_password.getText().toString().contains(" ")) {
                        pwdCheck.setClickable(true);
                        pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                        passFlag = false;
                    } else {
                        pwdCheck.setClickable(false);
                        pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                        passFlag = true;
                    }
                    // The confirmation is re-checked only when it already has text, so editing the
                    // new password after the confirmation updates the match. While the
                    // confirmation is empty, passAgainFlag keeps its previous value.
                    if (reset_again_password.getText().toString().length() > 0){
                        pwdCheckAgain.setVisibility(View.VISIBLE);
                        if (reset_password.getText().toString().equals(reset_again_password.getText().toString())) {
                            pwdCheckAgain.setClickable(false);
                            pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                            passAgainFlag = true;
                        } else {
                            pwdCheckAgain.setClickable(true);
                            pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                            passAgainFlag = false;
                        }
                    }
                    break;
                case R.id.reset_pass_again:
                    pwdCheckAgain.setVisibility(View.VISIBLE);
                    if (reset_again_password.getText().toString()
                            .equals(reset_password.getText().toString())) {
                        pwdCheckAgain.setClickable(false);
                        pwdCheckAgain
                                .setBackgroundResource(R.drawable.zq_setting_ok_icon);
                        passAgainFlag = true;
                    } else {
                        pwdCheckAgain.setClickable(true);
                        pwdCheckAgain
                                .setBackgroundResource(R.drawable.zq_setting_erro_icon);
                        passAgainFlag = false;
                    }
                    break;
                case R.id.reset_old_password:
                    pwdOldCheck.setVisibility(View.VISIBLE);
                    // Compares against the stored login_password, which is "" when none was saved.
                    // This branch only changes the icon and sets neither flag, so it has no effect
                    // on whether OK is enabled.
                    String userPwd = loginPreferences.getString("login_password", "");
                    if(old_password.getText().toString().equals(userPwd)){
                        pwdOldCheck.setClickable(false);
                        pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                    } else {
                        pwdOldCheck.setClickable(true);
                        pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                    }
                    break;
            }
            checkOkBtn();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Pairs clickability with the background, so the dimmed drawable always shows that OK is
     * disabled.
     */
    public void checkOkBtn() {
        if (passFlag && passAgainFlag) {
            ok.setClickable(true);
            ok.setBackgroundResource(R.drawable.zq_public_green_btn);
        } else {
            ok.setClickable(false);
            ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.ok:
                // Editing the old password after the new one does not recompute passFlag, so the
                // two can match by click time; this catches that case. In find mode the old value
                // is "", and it can never equal a new password of six or more characters.
                if (reset_password.getText().toString().equals(old_password.getText().toString())){
                    Toast.makeText(ResetPasswordActivity.this, R.string.old_password_must_not_same, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is non-cancelable and is dismissed in both response callbacks.
                progressDialog = ProgressDialog.show(ResetPasswordActivity.this,
                        getResources().getString(R.string.is_requesting_data),
                        getResources().getString(R.string.please_wait), true, false);
                resetPassword();
                break;
            case R.id.pwdCheck:
                // setText("") fires the watcher, which shows the error icon again and clears
                // passFlag, disabling OK. That is why hiding the icon has to come afterwards.
                reset_password.setText("");
                reset_password.requestFocus();
                pwdCheck.setVisibility(View.GONE);
                break;
            case R.id.pwdAgainCheck:
                reset_again_password.setText("");
                reset_again_password.requestFocus();
                pwdCheckAgain.setVisibility(View.GONE);
                break;
        }
    }

    public void resetPassword() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the view that currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String oldPwd = old_password.getText().toString();
        String newPwd = reset_password.getText().toString();
        // Sends the typed old password ("" in find mode), the new password, and verifyCode (null
        // in change mode).
        RemoteUserService.ResetPassword(userEmail, enCrypt, oldPwd,newPwd, verifyCode, 0, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                GLog.v("LZP", "statusCode:" + statusCode + " content:" + content.toString());
                progressDialog.dismiss();
                Bundle bundle = new Bundle();
                // flag is also used as the request code for TipDialog. It stays FAIL unless the
                // reply's "result" is true.
                int flag = TipDialog.FAIL;
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(content);
                        if (json.getBoolean("result")) {
                            bundle.putString("TipMessage", getResources().getString(R.string.reset_password_success));
                            flag = TipDialog.SUCCESS;
                            bundle.putBoolean("success", true);
                            // Only change mode rebuilds the user from the reply's "value" object
                            // and stores the new login. Find mode only shows the success message.
                            if (verifyCode == null) {
                                JSONObject returnval = new JSONObject( content).getJSONObject("value");
                                iSmartUser iUser = new iSmartUser();
                                iUser.setEmail(returnval.getString("Email"));
                                iUser.setLoginID(returnval.getString("id"));
                                // The password is read from the field when the reply arrives, not
                                // when the request was sent.
                                iUser.setPassword(reset_password.getText().toString());
                                iUser.setUserName(returnval.getString("UserName"));
                                isapp.setIsmartuser(iUser);
                                SharedPreferences.Editor editor = loginPreferences.edit();
                                editor.putString("login_name", returnval.getString("UserName"));
                                editor.putString("login_password", reset_password.getText().toString());
                                // commit writes synchronously, so the next old-password check
                                // already compares against the new value.
                                editor.commit();
                            }
                        } else {
                            // On a false result, the reply's errno is mapped through NetworkUtils
                            // to a string resource for the message.
                            bundle.putString("TipMessage", getResources().getString(NetworkUtils.getMessageByErrCode(json.getInt("errno"))));
                            bundle.putBoolean("success", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bundle.putString("TipMessage", getResources().getString(R.string.reset_password_failed));
                        bundle.putBoolean("success", false);
                    }
                } else {
                    // Any status other than 200 is treated as a failure, whatever the body says.
                    bundle.putString("TipMessage", getResources().getString(R.string.reset_password_failed));
                    bundle.putBoolean("success", false);
                }
                Intent intent = new Intent(ResetPasswordActivity.this,
                        TipDialog.class);
                intent.putExtras(bundle);
                // The TipDialog's result code comes back to onActivityResult, which decides
                // whether to close this screen.
                startActivityForResult(intent, flag);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure gets the same generic message and a FAIL request code.
                progressDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("TipMessage",
                        getResources().getString(R.string.reset_password_failed));
                Intent intent = new Intent(ResetPasswordActivity.this,
                        TipDialog.class);
                bundle.putBoolean("success", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, TipDialog.FAIL);
            }
        });
    }

    /**
     * Shows the same non-cancelable progress dialog that the OK click opens.
     */
    public void createDialog() {
        progressDialog = ProgressDialog.show(ResetPasswordActivity.this,
                getResources().getString(R.string.is_requesting_data),
                getResources().getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes on SUCCESS in either mode. Any other result code leaves the screen open so the
        // user can try again.
        if (resultCode == TipDialog.SUCCESS) {
            if (verifyCode != null) {
                finish();
            } else {
                finish();
            }
        }
    }
}
