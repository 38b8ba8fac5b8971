/*
 * Lists the devices of the current room by name and opens a control screen for a tapped device,
 * chosen from a fixed map keyed by the device's rctype. With no current room, the first stored
 * room is shown without being made current; tapping the title opens a room picker whose choice
 * becomes current and redraws the list. mDevices and the adapter rows are filled in the same
 * order, so a row position indexes mDevices.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchActivity;
import com.evsabex.ismartandroid2.ui.activity.camera.CameraActivity;
import com.evsabex.ismartandroid2.ui.activity.environment.EnvironmentActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBLightActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBYWLightControlActivity;
import com.evsabex.ismartandroid2.ui.activity.YWLightActivity;
import com.evsabex.ismartandroid2.ui.fragment.TabFragment;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home tab: the devices of the current room; a tap on the title picks another room.
 */
public class HomeContentfragment extends TabFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The screen of each kind of device (rctype), opened with extras deviceinfo and gateway.
     */
    private static final Map<String, Class<?>> SCREENS = new HashMap<String, Class<?>>();

    static {
        // Every security and sensor type in this array opens the alarm history screen.
        for (String sensor : new String[]{"SECURITY", "DOOR", "WINDOW", "PIR_SENSOR", "SOS_BUTTON", "WATER_SENSOR",
                "CO_SENSOR", "GAS_SENSOR", "SMOKE_SENSOR", "MAGNET", "SMOKE", "GAS", "INFRARED", "SHOCK", "LIQUID",
                "RAIN"}) {
            SCREENS.put(sensor, SecurityAlermHistoryActivity.class);
        }
        SCREENS.put("POWERCONTROL1", PowerCaculatorActivity.class);
        SCREENS.put("POWERCONTROL_V2", PowerCaculatorActivity.class);
        SCREENS.put("SmartAirSwitch", AirSwitchActivity.class);
        SCREENS.put("SMART_LOCK", SmartLockActivity.class);
        SCREENS.put("ENVSENSER", EnvironmentActivity.class);
        SCREENS.put("ENVSENSER_V2", EnvironmentActivity.class);
        SCREENS.put("CAMERA", CameraActivity.class);
        SCREENS.put("DOORBELL", DoorBellActivity.class);
        SCREENS.put("MINI_DOORBELL", DoorBellActivity.class);
        SCREENS.put("RGBLIGHT", RGBLightActivity.class);
        SCREENS.put("YWLIGHT", YWLightActivity.class);
        SCREENS.put("YWLIGHTCONTROL", YWLightActivity.class);
        SCREENS.put("2.4GDimmer2", YWLightActivity.class);
        SCREENS.put("2.4GDimmer5", RGBYWLightControlActivity.class);
        SCREENS.put("RGBLIGHT_GROUP", LightGroupEditActivity.class);
        SCREENS.put("YWLIGHT_GROUP", LightGroupEditActivity.class);
        SCREENS.put("RT_DIMMER5_GROUP", LightGroupEditActivity.class);
    }
    protected List<Device> mDevices = new ArrayList<Device>();

    /**
     * The index is not used; every call gives a new fragment.
     */
    public static Fragment instantiation(int index) {
        return new HomeContentfragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume reads the current room again, so a room chosen or changed
        // elsewhere shows on return.
        show();
    }

    private void show() {
        Room room = iSmartApplication.getApp().getCurrentRoom();
        if (room == null && !RoomManager.getInstance(getActivity()).getRooms().isEmpty()) {
            room = RoomManager.getInstance(getActivity()).getRooms().get(0);
        }
        List<String> names = new ArrayList<String>();
        // The list is cleared before the refill, so a home with no rooms shows an empty list while
        // the title keeps its previous text.
        mDevices.clear();
        if (room != null) {
            mTitle.setText(SystemUtil.getStringByName(getActivity(), room.getName()));
            mDevices.addAll(room.getDeviceByType(getActivity(), "ALL"));
            for (Device d : mDevices) {
                names.add(d.getName());
            }
        }
        // A new adapter is set on every show, and both listeners are set again to this fragment.
        mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        mList.setOnItemClickListener(this);
        mTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final List<Room> rooms = RoomManager.getInstance(getActivity()).getRooms();
        List<String> names = new ArrayList<String>();
        for (Room room : rooms) {
            names.add(SystemUtil.getStringByName(getActivity(), room.getName()));
        }
        // The rooms list is read once and used for both the names and the choice, so which indexes
        // the very room that was shown.
        new AlertDialog.Builder(getActivity()).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                iSmartApplication.getApp().setCurrentRoom(rooms.get(which));
                show();
            }
        }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Device device = mDevices.get(position);
        // The lookup is exact and case-sensitive: POWERCONTROL1 and POWERCONTROL_V2 both open
        // PowerCaculatorActivity, but any other spelling finds nothing.
        Class<?> screen = SCREENS.get(device.getRctype());
        // A device whose rctype has no entry in SCREENS does nothing on tap.
        if (screen == null) {
            return;
        }
        // Group rows are swapped for the group record looked up by id before being sent, so an
        // RGBLIGHT_GROUP row opens LightGroupEditActivity with that record.
        if (device.getRctype().endsWith("_GROUP")) {
            device = RoomManager.getInstance(getActivity()).getDeviceGroup(device.getId());
        }
        Device gateway = RoomManager.getInstance(getActivity()).searchGatewayByDeviceId(device.getId());
        // The gateway extra is the gateway's address, or null when no gateway is found for the
        // device.
        startActivity(new Intent(getActivity(), screen).putExtra("deviceinfo", device)
                .putExtra("gateway", gateway == null ? null : gateway.getAddr()));
    }
}
