package com.evsabex.ismartandroid2.ui.activity.room;

import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.fragment.TabFragment;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the devices of the current room.
 */
public class HomeContentfragment extends TabFragment {
    protected List<Device> mDevices = new ArrayList<Device>();

    public static Fragment instantiation(int index) {
        return new HomeContentfragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        Room room = iSmartApplication.getApp().getCurrentRoom();
        if (room == null && !RoomManager.getInstance(getActivity()).getRooms().isEmpty()) {
            room = RoomManager.getInstance(getActivity()).getRooms().get(0);
        }
        List<String> names = new ArrayList<String>();
        mDevices.clear();
        if (room != null) {
            mTitle.setText(SystemUtil.getStringByName(getActivity(), room.getName()));
            mDevices.addAll(room.getDeviceByType(getActivity(), "ALL"));
            for (Device d : mDevices) {
                names.add(d.getName());
            }
        }
        mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
