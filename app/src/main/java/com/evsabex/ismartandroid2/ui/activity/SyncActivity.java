/*
 * Uploads the configuration that SysData serializes, together with the installed version code.
 * sync shows a wait dialog and status text, and the handler dismisses the dialog on every outcome.
 * Success needs HTTP status 200 and a JSON result of true; only then is the CONFIG flag
 * localDataChanged cleared. sync runs when the button is pressed, or right away when the activity
 * is started with startNow.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;

import org.json.JSONObject;

/**
 * Uploads the local rooms, devices and scenes to the account (at once with extra startNow).
 */
public class SyncActivity extends Activity {
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        mStatus = (TextView) findViewById(R.id.tv_status);
        if (getIntent().getBooleanExtra("startNow", false)) {
            // null is passed because sync never uses its View.
            sync(null);
        }
    }

    public void sync(View v) {
        mStatus.setText(R.string.sync_now);
        final LoadDialog wait = new LoadDialog(this);
        wait.setText(getString(R.string.sync_now));
        wait.show();
        // If package info can't be read the version stays 0. It is sent as a decimal string, so 12
        // becomes "12".
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // keeps 0
        }
        RemoteUserService.UploadUserConfiguration(new SysData(this).getJSONData(), "" + version,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        wait.dismiss();
                        try {
                            if (statusCode == 200 && new JSONObject(content).getBoolean("result")) {
                                // Clearing localDataChanged marks local data as uploaded;
                                // AddDoorBellActivity sets it back to true when it adds a device.
                                getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("localDataChanged", false)
                                        .commit();
                                mStatus.setText(R.string.sync_success);
                                return;
                            }
                        } catch (Exception e) {
                            // a reply that is no JSON is a failure
                        }
                        // Reached on a non-200 status, a false result, a missing key or a non-JSON
                        // body.
                        mStatus.setText(R.string.sync_fail);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        wait.dismiss();
                        mStatus.setText(R.string.network_error);
                    }
                });
    }

    public void back(View v) {
        finish();
    }
}
