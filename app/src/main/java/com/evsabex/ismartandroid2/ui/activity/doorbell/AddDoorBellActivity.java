/*
 * Builds a doorbell Device from the typed UID and password and adds it to the application's
 * current room. Saving first checks that the UID is not empty and not already known to
 * RoomManager, then adds the device asynchronously. The DataModifyHandler reports success or
 * failure; only on success does it mark local data changed and close. Back and save share one
 * click handler and are told apart by id.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

/**
 * Adds a doorbell of the "type" extra (DOORBELL or MINI_DOORBELL) to the current room: its UID
 * becomes the device address and its password is kept in systemid.
 */
public class AddDoorBellActivity extends Activity implements View.OnClickListener {
    /**
     * The type extra is stored as rctype without any check.
     */
    private String mType;
    private EditText mUid;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_door_bell);
        mType = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.title)).setText(R.string.add_doorbell);
        mUid = (EditText) findViewById(R.id.et_doorbell_uid);
        mPassword = (EditText) findViewById(R.id.et_doorbell_password);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
            return;
        }
        // The UID is trimmed, so a UID of only spaces counts as empty.
        String uid = mUid.getText().toString().trim();
        if (uid.isEmpty()) {
            SystemUtil.toast(this, R.string.doorbell_uid_empty, Toast.LENGTH_SHORT);
            return;
        }
        // Duplicates are checked by address: any existing device with this UID blocks the add.
        if (RoomManager.getInstance(this).searchDevice(uid) != null) {
            SystemUtil.toast(this, R.string.doorbell_exists, Toast.LENGTH_SHORT);
            return;
        }
        Device device = new Device();
        device.setName(getString(R.string.doorbell_name, uid));
        device.setRctype(mType);
        device.setAddr(uid);
        // The password is not trimmed and may be empty.
        device.setSystemid(mPassword.getText().toString());
        device.setVisible(1);
        iSmartApplication.getApp().getCurrentRoom().addDevice(this, device, new DataModifyHandler<Device>() {
            @Override
            public void onResult(Device obj, Exception e) {
                SystemUtil.toast(AddDoorBellActivity.this, e == null ? R.string.doorbell_added : R.string.save_failed,
                        Toast.LENGTH_SHORT);
                if (e == null) {
                    // Sets the flag SyncActivity clears, so the next sync can tell there is
                    // something to upload. On failure the screen stays open for another try.
                    getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("localDataChanged", true).commit();
                    finish();
                }
            }
        });
    }
}
