/*
 * Gets a device code from the starting intent or from a scan screen and parses it into kind,
 * address and version. It then fills in a default name and, on save, stores a new Device in the
 * current room. mType, mAddr and mVer are set only by show, so save relies on read having
 * succeeded; a bad code closes the screen instead. After a successful store it sets the
 * localDataChanged preference and the application's room fragments flag. Subclasses reuse this
 * flow and may override start, read, show or getSystemid.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.Locale;

/**
 * Adds a scanned device to the current room: its code (extra barcode, JSON with tp, ad and ver)
 * gives kind, address and version, the user names it. Opened without a code it scans one first,
 * for the kind in extra deviceType.
 */
public class AddProductDeviceActivity extends Activity {
    /**
     * Request code that lets onActivityResult recognise the scan's answer.
     */
    private static final int SCAN = 1;
    protected String mType, mAddr;
    protected int mVer;
    protected EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_device);
        mName = (EditText) findViewById(R.id.et_name);
        start(getIntent().getStringExtra("barcode"));
    }

    protected void start(String code) {
        if (code != null) {
            read(code);
        } else {
            Intent scan = new Intent(this, MipcaActivityCapture.class).putExtra("type", getIntent().getStringExtra("deviceType"));
            startActivityForResult(scan, SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN && resultCode == RESULT_OK) {
            read(data.getStringExtra("result"));
        } else if (requestCode == SCAN) {
            finish();
        }
    }

    /**
     * Takes kind, address and version from the code; a code without them is refused.
     */
    protected void read(String code) {
        try {
            JSONObject o = JSON.parseObject(code);
            // A missing ad makes toUpperCase throw, which lands in the catch. A missing ver is
            // read as 0 by getIntValue.
            show(o.getString("tp"), o.getString("ad").toUpperCase(Locale.US), o.getIntValue("ver"));
        } catch (Exception e) {
            Toast.makeText(this, R.string.please_scan_right_code, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    protected void show(String type, String addr, int ver) {
        mType = type;
        mAddr = addr;
        mVer = ver;
        ((TextView) findViewById(R.id.tv_mac)).setText(SystemUtil.getStringByName(this, type) + "  " + addr);
        // The default name is the kind's label plus the last four address characters. For example,
        // address 00AB12CD gives "label-12CD"; an address shorter than four characters is used
        // whole.
        mName.setText(SystemUtil.getStringByName(this, type) + "-" + addr.substring(Math.max(0, addr.length() - 4)));
    }

    public void save(View v) {
        // An address that RoomManager already knows is refused before anything is stored.
        if (RoomManager.getInstance(this).searchDevice(mAddr) != null) {
            Toast.makeText(this, R.string.same_device, Toast.LENGTH_SHORT).show();
            return;
        }
        Device device = new Device();
        device.setName(mName.getText().toString().trim());
        device.setRctype(mType);
        // DeviceType derives both the device type and the stored version from the scanned kind
        // string and version number.
        device.setDevicetype(DeviceType.getDeviceType(mType));
        device.setVer(DeviceType.getDeviceVersion(mType, mVer));
        device.setAddr(mAddr);
        device.setSystemid(getSystemid());
        device.setVisible(1);
        iSmartApplication.getApp().getCurrentRoom().addDevice(this, device, new DataModifyHandler<Device>() {
            @Override
            public void onResult(Device obj, Exception e) {
                // On failure the screen stays open, so the user can tap save again.
                if (e != null) {
                    Toast.makeText(AddProductDeviceActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes synchronously, so the flag is stored before the screen finishes.
                getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("localDataChanged", true).commit();
                iSmartApplication.getApp().setRoomFragmentsModify(true);
                Toast.makeText(AddProductDeviceActivity.this, R.string.device_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * What the device is stored with as its systemid.
     */
    protected String getSystemid() {
        return "0";
    }

    public void back(View v) {
        finish();
    }
}
