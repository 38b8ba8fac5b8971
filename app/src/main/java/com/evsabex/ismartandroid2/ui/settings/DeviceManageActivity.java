/*
 * Lists the current room's devices by name and deletes the tapped one once the user confirms. A
 * tap stores the device in mChosen and opens DelDialog for a result. onActivityResult deletes the
 * device through RoomManager only when DelDialog answers RESULTCODE. It then marks the local data
 * and the room tabs as changed and reloads the list.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of the current room; tapping one asks whether to delete it.
 */
public class DeviceManageActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Kept in the same order as the rows, so a row position indexes this list.
     */
    private final List<Device> mDevices = new ArrayList<Device>();
    private ListView mList;
    /**
     * The device awaiting confirmation; it is set on each tap and read when the dialog returns.
     */
    private Device mChosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab);
        ((TextView) findViewById(R.id.title)).setText(R.string.device_manage);
        mList = (ListView) findViewById(R.id.list);
        mList.setOnItemClickListener(this);
        load();
    }

    private void load() {
        // Cleared first, so a reload after a delete does not repeat devices.
        mDevices.clear();
        // The type "ALL" asks the room for every device.
        mDevices.addAll(iSmartApplication.getApp().getCurrentRoom().getDeviceByType(this, "ALL"));
        List<String> names = new ArrayList<String>();
        for (Device d : mDevices) {
            names.add(d.getName());
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mChosen = mDevices.get(position);
        // delete_device is a format string that takes the device's name.
        Intent intent = new Intent(this, DelDialog.class).putExtra("replaceTip", getString(R.string.delete_device, mChosen.getName()));
        // Request code 1 is not checked in onActivityResult; any result equal to RESULTCODE counts
        // as a confirmation.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel or back leaves the result at RESULT_CANCELED (0), which differs from RESULTCODE
        // (100), so nothing is deleted.
        if (resultCode == DelDialog.RESULTCODE && mChosen != null) {
            RoomManager.getInstance(this).deleteDevice(mChosen, null);
            // Records the change as localDataChanged in prefs CONFIG; commit writes it
            // synchronously.
            getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("localDataChanged", true).commit();
            // Flags the room tabs to be rebuilt.
            iSmartApplication.getApp().setRoomFragmentsModify(true);
            load();
        }
    }
}
