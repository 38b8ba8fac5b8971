/*
 * Supplies the option lists for drop-down pickers: rooms and gateways read from RoomManager, plus
 * fixed catalogues of device, security-sensor and infrared-appliance types whose labels come from
 * string resources. Room, gateway and device-type lists come back as SpinnerListData items, each
 * pairing a stored key with the label the spinner shows through toString. Security and infrared
 * types come back as plain maps holding "type" and "name" keys instead. getDataPosition maps a
 * saved key back to a list index, so a spinner can be preselected with the same list that a
 * factory method built.
 */
package com.evsabex.ismartandroid2.adapter;

import android.app.Activity;
import android.content.Context;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each item pairs a stored key (value) with a display label (spinnerText); value2 is a second
 * slot, and every factory method here passes null for it.
 */
public class SpinnerListData {

    /**
     * Label the spinner renders; toString returns it.
     */
    String spinnerText;
    /**
     * Key matched by getDataPosition, such as a room name or a device type code like "OUTLET".
     */
    String value;
    String value2;

    // 返回房间列表
    public static List<SpinnerListData> getRooms(Activity activity) {
        // Each room is first turned into its model map, and the loop below reads only the "room"
        // entry from those maps.
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();

        List<Room> rooms = RoomManager.getInstance(activity).getRooms();
        for (int i = 0; i < rooms.size(); i++) {
            Room model = rooms.get(i);
            Map<String, String> data = model.getModelMap();
            maps.add(data);
        }

        List<SpinnerListData> dicts = new ArrayList<SpinnerListData>();
        for (Map<String, String> map : maps) {
            // The room string serves as both key and label, so a saved room name can be found
            // again with getDataPosition; a map with no "room" entry yields a null key.
            dicts.add(new SpinnerListData(map.get("room"), null, map
                    .get("room")));
        }
        return dicts;
    }

    // 返回控制盒列表
    public static List<SpinnerListData> getBoxes(Context context) {

        // Gateways come from the same RoomManager singleton as the rooms.
        List<GatewayInfo> boxes = RoomManager.getInstance(context)
                .getGateways();
        List<SpinnerListData> dicts = new ArrayList<SpinnerListData>();
        for (GatewayInfo box : boxes) {
            // As with rooms, the gateway name is both key and label, so two gateways with the same
            // name give two items that getDataPosition cannot tell apart; the first one wins.
            dicts.add(new SpinnerListData(box.getDeviceInfo().getName(), null,
                    box.getDeviceInfo().getName()));
        }
        return dicts;
    }

    /**
     * Keys are fixed type codes, and labels are localized strings. Several codes share one label:
     * for example, "WallSwitch1" and "WallSwitch1s" both show one_touch_switch, and
     * "POWERCONTROL1" and "POWERCONTROL_V2" both show power_control. A caller must therefore read
     * getValue, not the visible text, to learn which type was picked. The order of these adds is
     * the order the spinner shows.
     */
    public static List<SpinnerListData> getDeviceTypes(Context context) {
        List<SpinnerListData> dicts = new ArrayList<SpinnerListData>();
        dicts.add(new SpinnerListData("GATEWAY", null, context
                .getString(R.string.zq_gateway)));
        dicts.add(new SpinnerListData("IRMOTE", null, context
                .getString(R.string.IRMOTE)));
        dicts.add(new SpinnerListData("RGBLIGHT", null, context
                .getString(R.string.RGBLIGHT)));
        dicts.add(new SpinnerListData("OUTLET", null, context
                .getString(R.string.OUTLET)));
        dicts.add(new SpinnerListData("ENVSENSER", null, context
                .getString(R.string.pm2_5)));
        dicts.add(new SpinnerListData("LAMPHOLDER", null, context
                .getString(R.string.zq_lampholder)));
        dicts.add(new SpinnerListData("LIGHTCONTROL", null, context
                .getString(R.string.zq_lightcontrol)));
        dicts.add(new SpinnerListData("WallSwitch1", null, context
                .getString(R.string.one_touch_switch)));
        dicts.add(new SpinnerListData("WallSwitch1s", null, context
                .getString(R.string.one_touch_switch)));
        dicts.add(new SpinnerListData("WallSwitch2", null, context
                .getString(R.string.two_touch_switch)));
        dicts.add(new SpinnerListData("WallSwitch2s", null, context
                .getString(R.string.two_touch_switch)));
        dicts.add(new SpinnerListData("WallSwitch3", null, context
                .getString(R.string.three_touch_switch)));
        dicts.add(new SpinnerListData("WallSwitch3s", null, context
                .getString(R.string.three_touch_switch)));
        dicts.add(new SpinnerListData("WallSwitch4", null, context
                .getString(R.string.four_touch_switch)));
        dicts.add(new SpinnerListData("WallSwitch4s", null, context
                .getString(R.string.four_touch_switch)));
        dicts.add(new SpinnerListData("YWLIGHT", null, context
                .getString(R.string.YWLIGHT)));
        dicts.add(new SpinnerListData("YWLIGHTCONTROL", null, context
                .getString(R.string.YWLIGHTCONTROL)));
        dicts.add(new SpinnerListData("CURTAIN", null, context
                .getString(R.string.CURTAIN_ELEC)));
        dicts.add(new SpinnerListData("SECURITY", null, context
                .getString(R.string.smart_security)));
        // IRRFMOTE reuses the IRMOTE label, so both entries look the same in the list.
        dicts.add(new SpinnerListData("IRRFMOTE", null, context
                .getString(R.string.IRMOTE)));

        dicts.add(new SpinnerListData("POWERCONTROL1", null, context
                .getString(R.string.power_control)));
        dicts.add(new SpinnerListData("CURTAIN_ELEC", null, context
                .getString(R.string.electric_curtains)));// 电动窗帘控制器
        dicts.add(new SpinnerListData("POWERCONTROL_V2", null, context
                .getString(R.string.power_control)));
        dicts.add(new SpinnerListData("IRMOTE_V2", null, context
                .getString(R.string.IRMOTE_V2)));// 红外转发器
        dicts.add(new SpinnerListData("ENVSENSER_V2", null, context
                .getString(R.string.pm2_5)));
        dicts.add(new SpinnerListData("IRMOTE_PLUG", null, context
                .getString(R.string.IRMOTE_PLUG)));
        dicts.add(new SpinnerListData("OUTLET_V2", null, context
                .getString(R.string.OUTLET)));

        dicts.add(new SpinnerListData("SMART_LOCK", null, context
                .getString(R.string.GATEWAY_LOCK)));

        dicts.add(new SpinnerListData("OpenDoorMachine", null, context
                .getString(R.string.door_machine)));

        // All five 2.4G dimmer codes show the same LIGHTCONTROL_2_4g label and can only be told
        // apart by their key.
        dicts.add(new SpinnerListData("2.4GDimmer1", null, context
                .getString(R.string.LIGHTCONTROL_2_4g)));
        dicts.add(new SpinnerListData("2.4GDimmer2", null, context
                .getString(R.string.LIGHTCONTROL_2_4g)));
        dicts.add(new SpinnerListData("2.4GDimmer3", null, context
                .getString(R.string.LIGHTCONTROL_2_4g)));
        dicts.add(new SpinnerListData("2.4GDimmer4", null, context
                .getString(R.string.LIGHTCONTROL_2_4g)));
        dicts.add(new SpinnerListData("2.4GDimmer5", null, context
                .getString(R.string.LIGHTCONTROL_2_4g)));
        dicts.add(new SpinnerListData("SmartRoomSensor_v1", null, context
                .getString(R.string.smart_room_senor)));
        dicts.add(new SpinnerListData("TransWindowSlidingDev_v1", null,
                context.getString(R.string.window_sliding)));
        dicts.add(new SpinnerListData("ChainWindowSlidingDev_v1", null, context
                .getString(R.string.window_sliding)));
        dicts.add(new SpinnerListData("MINI_DOORBELL", null, context
                .getString(R.string.doorbell)));

        dicts.add(new SpinnerListData("DOORBELL", null, context
                .getString(R.string.Door_Bell)));

        return dicts;
    }

    /**
     * Returns maps rather than SpinnerListData, so no toString label exists; the caller reads
     * "type" for the code and "name" for the localized text.
     */
    public static List<Map<String, String>> getSafetyTypes(Context context) {
        List<Map<String, String>> dicts = new ArrayList<Map<String, String>>();

        Map<String, String> door = new HashMap<String, String>();
        door.put("type", "DOOR");
        door.put("name", context.getString(R.string.zq_smart_door));

        Map<String, String> window = new HashMap<String, String>();
        window.put("type", "WINDOW");
        window.put("name", context.getString(R.string.zq_smart_window));

        Map<String, String> human = new HashMap<String, String>();
        human.put("type", "PIR_SENSOR");
        human.put("name", context.getString(R.string.PIR_SENSOR));

        Map<String, String> smoke = new HashMap<String, String>();
        smoke.put("type", "SMOKE");
        smoke.put("name", context.getString(R.string.smart_smoke));

        Map<String, String> gas = new HashMap<String, String>();
        gas.put("type", "GAS");
        gas.put("name", context.getString(R.string.smart_gas));

        Map<String, String> infrerd = new HashMap<String, String>();
        infrerd.put("type", "INFRARED");
        infrerd.put("name", context.getString(R.string.smart_infrared));

        Map<String, String> shock = new HashMap<String, String>();
        shock.put("type", "SHOCK");
        shock.put("name", context.getString(R.string.smart_shock));

        Map<String, String> liquid = new HashMap<String, String>();
        liquid.put("type", "LIQUID");
        liquid.put("name", context.getString(R.string.smart_liquid));

        Map<String, String> rain = new HashMap<String, String>();
        rain.put("type", "RAIN");
        rain.put("name", context.getString(R.string.smart_rain));

        Map<String, String> smoke_sensor = new HashMap<String, String>();
        smoke_sensor.put("type", "SMOKE_SENSOR");
        smoke_sensor.put("name", context.getString(R.string.smart_smoke));

        Map<String, String> sos = new HashMap<String, String>();
        sos.put("type", "SOS_BUTTON");
        sos.put("name", context.getString(R.string.smat_sos));

        Map<String, String> co = new HashMap<String, String>();
        co.put("type", "CO_SENSOR");
        co.put("name", context.getString(R.string.smart_co));

        Map<String, String> water = new HashMap<String, String>();
        water.put("type", "WATER_SENSOR");
        water.put("name", context.getString(R.string.smart_water));

        Map<String, String> com_gas = new HashMap<String, String>();
        com_gas.put("type", "GAS_SENSOR");
        com_gas.put("name", context.getString(R.string.smart_com_gas));

        // Only the maps added here are returned, in this order: DOOR, WINDOW, PIR_SENSOR,
        // SOS_BUTTON, WATER_SENSOR, CO_SENSOR, GAS_SENSOR, SMOKE_SENSOR, which makes eight
        // entries.
        dicts.add(door);
        dicts.add(window);

        dicts.add(human);
        dicts.add(sos);
        dicts.add(water);
        dicts.add(co);
        dicts.add(com_gas);
        dicts.add(smoke_sensor);
        return dicts;
    }

    /**
     * Gives the appliance kinds for infrared control in the same "type"/"name" map form as
     * getSafetyTypes; the types include short codes such as "KT", "PJT" and "RT_DIMMER5_GROUP"
     * alongside full names.
     */
    public static List<Map<String, String>> getIRTypes(Context context) {
        List<Map<String, String>> dicts = new ArrayList<Map<String, String>>();

        Map<String, String> tv = new HashMap<String, String>();
        tv.put("type", "TV");
        tv.put("name", context.getString(R.string.zq_tv));

        Map<String, String> tvbox = new HashMap<String, String>();
        tvbox.put("type", "TVBOX");
        tvbox.put("name", context.getString(R.string.zq_tvbox));

        Map<String, String> fan = new HashMap<String, String>();
        fan.put("type", "FAN");
        fan.put("name", context.getString(R.string.zq_fan));

        Map<String, String> dvd = new HashMap<String, String>();
        dvd.put("type", "DVD");
        dvd.put("name", context.getString(R.string.zq_dvd));

        Map<String, String> kt = new HashMap<String, String>();
        kt.put("type", "KT");
        kt.put("name", context.getString(R.string.zq_kt));

        Map<String, String> projector = new HashMap<String, String>();
        projector.put("type", "PJT");
        projector.put("name", context.getString(R.string.projector));

        Map<String, String> iptv = new HashMap<String, String>();
        iptv.put("type", "IPTV");
        iptv.put("name", context.getString(R.string.iptv));

        Map<String, String> lightGroup = new HashMap<String, String>();
        lightGroup.put("type", "RT_DIMMER5_GROUP");
        lightGroup.put("name", context.getString(R.string.zq_light_group));

        Map<String, String> curtain = new HashMap<String, String>();
        curtain.put("type", "CURTAIN");
        curtain.put("name", context.getString(R.string.CURTAIN_ELEC));

        Map<String, String> custom = new HashMap<String, String>();
        custom.put("type", "CUSTOM");
        custom.put("name", context.getString(R.string.zq_custom));

        Map<String, String> cellingLamp = new HashMap<String, String>();
        cellingLamp.put("type", "CELLING_LAMP");
        cellingLamp.put("name", context.getString(R.string.CELLING_LAMP));

        Map<String, String> cellingLampSingle = new HashMap<String, String>();
        cellingLampSingle.put("type", "SINGLE_CELLING_LAMP");
        cellingLampSingle.put("name", context.getString(R.string.SINGLE_CELLING_LAMP));

        // All twelve maps built above are returned, in this order, starting with TV and ending
        // with SINGLE_CELLING_LAMP.
        dicts.add(tv);
        dicts.add(tvbox);
        dicts.add(fan);
        dicts.add(dvd);
        dicts.add(kt);
        dicts.add(projector);
        dicts.add(iptv);
        dicts.add(lightGroup);
        dicts.add(curtain);
        dicts.add(custom);
        dicts.add(cellingLamp);
        dicts.add(cellingLampSingle);
        return dicts;
    }

    // 根据value获取当前Position
    public static int getDataPosition(List<SpinnerListData> dicts, String value) {
        // Stays 0 when nothing matches, so a missing key and a match on the first item give the
        // same result. For example, looking up "UNKNOWN" in the device-type list returns 0, which
        // is the GATEWAY entry.
        int position = 0;
        for (int i = 0; i < dicts.size(); i++) {
            SpinnerListData data = dicts.get(i);

            // Both sides are trimmed, so a saved " OUTLET " matches the key "OUTLET". Neither
            // value may be null, because trim is called on each. The loop stops at the first
            // match, so a duplicate key resolves to its lowest index.
            if (data.getValue().trim().equals(value.trim())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * The argument order is key, second value, label, which is not the order the fields are
     * declared in. Every factory call above passes the label last.
     */
    public SpinnerListData(String value, String value2, String spinnerText) {
        this.spinnerText = spinnerText;
        this.value = value;
        this.value2 = value2;
    }

    public String getSpinnerText() {
        return spinnerText;
    }

    public String getValue() {
        return this.value;
    }

    // 为需要显示的数据,下拉框把string转换显示出来
    @Override
    public String toString() {
        return this.spinnerText;
    }

    /**
     * Null for every item built by the factory methods here.
     */
    public String getValue2() {
        return value2;
    }
}
