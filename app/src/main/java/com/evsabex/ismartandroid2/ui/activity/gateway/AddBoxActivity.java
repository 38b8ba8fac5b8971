/*
 * Saves a gateway as a Device built from the intent extras and the typed name, then on success
 * links it as box to the current room and to each stored room whose box id is not above zero. It
 * also adds the gateway's address to the network service, marks local data and the room tabs as
 * changed, and closes; on a save error it shows a toast and stays open.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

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
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;

/**
 * Binds a gateway found on the LAN (extras gateaddr, gateipaddr, deviceType, deviceVersion,
 * gateport): stores it, serves each room that has none with it, and watches it.
 */
public class AddBoxActivity extends Activity {
    private String mMac;
    private EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_box);
        iSmartApplication.getApp().setBoxActivity(this);
        mMac = getIntent().getStringExtra("gateaddr");
        ((TextView) findViewById(R.id.tv_mac)).setText(mMac + "  " + getIntent().getStringExtra("gateipaddr"));
        mName = (EditText) findViewById(R.id.et_name);
        // The default name is the device type, a dash and the last four characters of the address,
        // so "ABCDEF123456" ends in "-3456"; Math.max keeps an address shorter than four
        // characters whole.
        mName.setText(getIntent().getStringExtra("deviceType") + "-" + mMac.substring(Math.max(0, mMac.length() - 4)));
    }

    public void bind(View v) {
        final Device gw = new Device();
        gw.setName(mName.getText().toString().trim());
        gw.setAddr(mMac);
        gw.setDevicetype(0);
        gw.setVer(getIntent().getIntExtra("deviceVersion", 0));
        gw.setRctype(getIntent().getStringExtra("deviceType"));
        final Room room = iSmartApplication.getApp().getCurrentRoom();
        if (room != null) {
            gw.setRoomId(room.getId());
        }
        RoomManager.getInstance(this).addGateway(gw, new DataModifyHandler<Device>() {
            @Override
            public void onResult(Device obj, final Exception e) {
                // The save reports back through a handler, so all screen work is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) {
                            Toast.makeText(AddBoxActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A room counts as having no gateway when its box id is zero or less; the
                        // gateway id is read only here, after the save has reported back.
                        if (room != null && room.getBoxId() <= 0) {
                            room.setBoxId(gw.getId());
                            room.update(AddBoxActivity.this, null);
                        }
                        // Every stored room still without a gateway gets this one too, so after
                        // the first bind no stored room is left with a box id of zero or less.
                        for (Room other : RoomManager.getInstance(AddBoxActivity.this).getRooms()) {
                            if (other.getBoxId() <= 0) {
                                other.setBoxId(gw.getId());
                                other.update(AddBoxActivity.this, null);
                            }
                        }
                        NetworkServiceConnector.getInstance().addGateway(mMac);
                        // commit writes the flag synchronously, before the screen finishes.
                        getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("localDataChanged", true).commit();
                        iSmartApplication.getApp().setRoomFragmentsModify(true);
                        finish();
                    }
                });
            }
        });
    }

    public void back(View v) {
        finish();
    }
}
