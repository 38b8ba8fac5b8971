/*
 * Shows the device from deviceinfo: its name as the title and a one-row list with its room's
 * display name. The room is found by the device's room id, and when none matches the row is an
 * empty string.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.Collections;

/**
 * The outlet of extra deviceinfo (a Device): its name and room.
 */
public class PowerCaculatorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab);
        // The extra has to be a Device; the following lines dereference it without a check.
        Device device = (Device) getIntent().getSerializableExtra("deviceinfo");
        ((TextView) findViewById(R.id.title)).setText(device.getName());
        Room room = RoomManager.getInstance(this).getRoomById(device.getRoomId());
        // The stored room name goes through SystemUtil.getStringByName before it is shown.
        String roomName = room == null ? "" : SystemUtil.getStringByName(this, room.getName());
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, Collections.singletonList(roomName)));
    }
}
