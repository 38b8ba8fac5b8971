/*
 * Shows one text line per device of every type known to RoomManager in a plain list, with the
 * empty view shown when there are none.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's devices with their kind and firmware version.
 */
public class DeviceInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab);
        ((TextView) findViewById(R.id.title)).setText(R.string.device_info);
        // The rows are built once in onCreate, so devices added later appear only when the screen
        // is opened again.
        List<String> rows = new ArrayList<String>();
        for (Device d : RoomManager.getInstance(this).getDeviceByType("ALL")) {
            // For example, a device named Lamp of kind X at version 2 gives the row "Lamp  X  v2".
            rows.add(d.getName() + "  " + d.getRctype() + "  v" + d.getVer());
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
