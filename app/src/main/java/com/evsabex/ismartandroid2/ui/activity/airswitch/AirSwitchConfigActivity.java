/*
 * Adds a new air switch from a scanned code, or renames one passed in as "DeviceData". onCreate
 * binds the views, then initData picks the add or rename path, finds the room's gateway, builds a
 * SmartDevice and asks it for its configuration through AirSwitchControl. The answer comes back in
 * smartAirResult, which adds one row per branch on the UI thread. Tapping the main row or a branch
 * row opens a rename dialog that writes back to both the row and mListSwitch. Saving joins the
 * main name and the branch names with "&&" into one device name, then updates the existing Device
 * or adds a new one to the room.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ModifyNameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own views and as the result listener handed to
 * AirSwitchControl.setSmartAirSwitchListener.
 */
public class AirSwitchConfigActivity extends Activity implements View.OnClickListener, AirSwitchControl.SmartAirSwitchListener {
    private final String TAG = AirSwitchConfigActivity.class.getSimpleName();

    private ImageButton mBtBack;
    private TextView mTvTitle;
    private Button mBtEdit, mBtSave;
    private ScrollView mSvContent;
    private LinearLayout mLlContent;
    private RelativeLayout mRlAirSwitch;
    private TextView mTvGateName;
    private Device mAirSwitch;
    /**
     * Branch names in display order. Entry i matches child i of mLlContent. The list stays empty
     * until a successful query result arrives.
     */
    private List<String> mListSwitch;

    /**
     * On the add path these come from the barcode keys tp, ad and ver. On the rename path they
     * come from mAirSwitch.
     */
    public String mDevicetype;
    public String mMac;//获取地址
    public int version;
    /**
     * Id of the current room, read when the screen opens. The add path saves the new device into
     * this room.
     */
    public int selectedRooms;
    public String org;
    private Device gatewayDevice;
    private String roomName;
    private boolean isGate;

    /**
     * True when a Device was passed in, false for the scanned-add path.
     */
    private Boolean isRename;

    private iSmartApplication isapp;
    private String deviceName;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initData writes into mTvGateName and the listeners need
        // the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_switch_config);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mBtBack = (ImageButton) findViewById(R.id.backBtn);
        mTvTitle = (TextView) findViewById(R.id.title);
        mBtEdit = (Button) findViewById(R.id.editBtn);
        mSvContent = (ScrollView) findViewById(R.id.scrollView);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mRlAirSwitch = (RelativeLayout) findViewById(R.id.rl_main_switch);
        mTvGateName = (TextView) findViewById(R.id.tv_gate_name);
        mBtSave = (Button) findViewById(R.id.bt_save);

        mBtEdit.setVisibility(View.INVISIBLE);
        mTvTitle.setText(R.string.title_air_switch);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        isapp = (iSmartApplication) getApplication();
        selectedRooms = isapp.getCurrentRoom().getId();
        if (bundle != null) {
            mAirSwitch = (Device) bundle.get("DeviceData");
            // 无设备数据时为扫码添加，否则为修改名称
            if (mAirSwitch == null) {
                isRename = false;
                String barcode = bundle.getString("barcode");
                GLog.v(TAG, "barcode" + barcode);
                // The barcode is read as a JSON object. Only the keys org, tp, ad and ver are
                // used, each as a string. A code that is not a JSON object is not a product code.
                JSONObject barcodeContent;
                try {
                    barcodeContent = JSON.parseObject(barcode);
                } catch (RuntimeException e) {
                    barcodeContent = null;
                }
                if (barcodeContent == null) {
                    Toast.makeText(this, R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                org = barcodeContent.getString("org");
                mDevicetype = barcodeContent.getString("tp");
                mMac = barcodeContent.getString("ad");
                // Ends the screen when RoomManager already holds a device with this address.
                if (isDeviceExist(mMac)) {
                    Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                String ver = barcodeContent.getString("ver");

                if (org == null || mDevicetype == null || mMac == null || ver == null) {
                    Toast.makeText(this, R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                version = Integer.parseInt(ver);
                // The org value must exactly equal "ismart". Any other value is rejected with the
                // same message as a malformed code.
                if (!org.equals("ismart")) {
                    Toast.makeText(this, R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            } else {
                isRename = true;
                mDevicetype = mAirSwitch.getRctype();
                mMac = mAirSwitch.getAddr();
                version = mAirSwitch.getVer();
            }

            // Both paths pass the version through DeviceType.getDeviceVersion with the type string
            // before the device is built.
            version = DeviceType.getDeviceVersion(mDevicetype, version);
            mListSwitch = new ArrayList<>();
            Room room = isapp.getCurrentRoom();
            // When renaming, the room comes from the device's own room id rather than the current
            // room. The gateway lookup below therefore follows the device.
            if (mAirSwitch != null) {
                room = RoomManager.getInstance(this).getRoomById(mAirSwitch.getRoomId());
            }
            int boxId = room.getBoxId();
            GLog.i(TAG, " boxId:" + room.getBoxId());
            roomName = room.getName();
            GLog.i(TAG, "---roomName=" + roomName);
            // The gateway is looked up by the room's boxId. Its address becomes the gateway
            // address given to DeviceFactory.
            GatewayInfo gatewayInfo = RoomManager.getInstance(AirSwitchConfigActivity.this).getGateway(boxId);
            if (gatewayInfo == null) {
                SystemUtil.toast(this, R.string.no_gateway, Toast.LENGTH_SHORT);
                finish();
            } else {
                gatewayDevice = gatewayInfo.getDeviceInfo();
                //获取网关
                String gws = gatewayDevice.getAddr();
                //完成建造设备
                int type = DeviceType.getDeviceType(mDevicetype);
                SmartDevice smartAirSwitch = (SmartDevice) DeviceFactory.buildDevice(type, version, mMac, gws);
                // If the factory returns null, no query is sent, so no branch rows appear and
                // mListSwitch stays empty.
                if (smartAirSwitch != null) {
                    AirSwitchControl control = new AirSwitchControl(this, smartAirSwitch);
                    control.setSmartAirSwitchListener(this);
                    // The answer arrives through smartAirResult, which posts addView with
                    // runOnUiThread.
                    control.queryConfig();
                    if (isRename) {
                        // A stored name has the form main&&branch1&&branch2. Part 0 is the main
                        // name, so "Hall&&Light&&Fan" shows "Hall".
                        String[] gateName = mAirSwitch.getName().split("&&");
                        mTvGateName.setText(gateName[0]);
                    }

                }
            }
        }
    }

    private void initListener() {
        mBtBack.setOnClickListener(this);
        mRlAirSwitch.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rl_main_switch:
                // The index argument is ignored when isGate is true.
                showMoidifyDialog(true, 0);
                break;
            case R.id.bt_save:
                saveDevices();
                break;
        }
    }

    /**
     * 添加进linearLayout
     *
     * @param total
     */
    private void addView(int total) {
        // Row i of mLlContent and entry i of mListSwitch describe the same branch, and
        // showMoidifyDialog depends on that. On rename, a branch beyond the stored name's parts
        // gets the default name.
        for (int i = 0; i < total; i++) {
            View view = View.inflate(AirSwitchConfigActivity.this, R.layout.item_air_switch, null);
            TextView tvNamed = (TextView) view.findViewById(R.id.tv_airswitch_named);
            TextView tvName = (TextView) view.findViewById(R.id.tv_airswitch_name);
            // Labels count from 1, so the row at i = 0 shows branch 1.
            tvNamed.setText(String.format(getString(R.string.root_ari_switch_named), i + 1));
            if (isRename) {
                String deviceName[] = mAirSwitch.getName().split("&&");
                // For example, with stored name "Hall&&Light" and total 2: i = 0 takes "Light",
                // and i = 1 has no part left, so it gets the default name formatted with 2.
                String name = i + 1 < deviceName.length ? deviceName[i + 1]
                        : String.format(getString(R.string.root_ari_switch_name), i + 1);
                tvName.setText(name);
                mListSwitch.add(name);
            } else {
                mListSwitch.add(String.format(getString(R.string.root_ari_switch_name), i + 1));
                tvName.setText(String.format(getString(R.string.root_ari_switch_name), i + 1));
            }
            // Copied into an effectively final local so the anonymous listener can capture the row
            // index.
            int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoidifyDialog(false, finalI);
                }
            });
            // Rows are appended after whatever mLlContent already holds.
            mLlContent.addView(view);
        }
    }

    /**
     * 创建dialog更改名称
     *
     * @param isGate
     * @param index
     */
    private void showMoidifyDialog(final boolean isGate, final int index) {
        // Pre-fills the dialog with the current name. On dismiss, the name is written back only
        // when the dialog reports it was modified.
        final ModifyNameDialog modifyNameDialog = new ModifyNameDialog(this);
        String name;
        if (isGate) {
            name = mTvGateName.getText().toString();
        } else {
            name = mListSwitch.get(index);
        }
        modifyNameDialog.setName(name);
        modifyNameDialog.show();
        modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (modifyNameDialog.isModify()) {
                    if (isGate) {
                        mTvGateName.setText(modifyNameDialog.getName());
                    } else {
                        // Relies on row index and list index being aligned. This keeps the visible
                        // text and the saved name the same.
                        TextView textView = (TextView) mLlContent.getChildAt(index).findViewById(R.id.tv_airswitch_name);
                        textView.setText(modifyNameDialog.getName());
                        mListSwitch.set(index, modifyNameDialog.getName());
                    }
                }
            }
        });
    }

    /**
     * 改名字
     */
    private void updateDeviceName() {
        // For example, main name "Hall" and branches ["Light", "Fan"] give "Hall&&Light&&Fan".
        deviceName = mTvGateName.getText().toString();
        for (String s : mListSwitch) {
            deviceName = deviceName + "&&" + s;
        }
        // Before the branch rows arrive, or when the query failed, the stored branch names are kept.
        if (isRename && mListSwitch.isEmpty()) {
            String[] stored = mAirSwitch.getName().split("&&");
            for (int i = 1; i < stored.length; i++) {
                deviceName = deviceName + "&&" + stored[i];
            }
        }
        GLog.i(TAG, "DeviceName:" + deviceName);
    }

    /**
     * 查看设备是否存在
     *
     * @param addr
     * @return
     */
    private boolean isDeviceExist(String addr) {
        // True when RoomManager finds any device with this address.
        Device device = RoomManager.getInstance(this).searchDevice(addr);
        if (device == null) {
            return false;
        }
        return true;
    }

    /**
     * 保存设备
     */
    private void saveDevices() {
        // The joined name must be built first, because both branches below read deviceName.
        updateDeviceName();
        if (isRename) {
            // On success, the CONFIG preference "localDataChanged" is set and the screen closes.
            // On error, a toast is shown and the screen stays open.
            mAirSwitch.setName(deviceName);
            mAirSwitch.update(this, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device result, Exception e) {
                    if (e != null) {
                        SystemUtil.toast(AirSwitchConfigActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT);
                    } else {
                        // commit writes synchronously before the toast and finish run.
                        getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("localDataChanged", true).commit();
                        SystemUtil.toast(AirSwitchConfigActivity.this, R.string.modify_success, Toast.LENGTH_SHORT);
                        finish();
                    }
                }
            });
        } else {
            // The new Device gets its type, address, rctype and version from the barcode data. Its
            // systemid is "0" and visible is 1.
            Device airSwitch = new Device();
            airSwitch.setName(deviceName);
            airSwitch.setDevicetype(DeviceType.getDeviceType(mDevicetype));
            airSwitch.setAddr(mMac);
            airSwitch.setRctype(mDevicetype);
            airSwitch.setVer(version);
            airSwitch.setSystemid("0");
            airSwitch.setVisible(1);
            // Uses the room id captured at startup, not the room in force when Save is pressed.
            Room room = RoomManager.getInstance(isapp).getRoomById(selectedRooms);
            room.addDevice(this, airSwitch, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device result, Exception e) {
                    if (e != null) {
                        SystemUtil.toast(AirSwitchConfigActivity.this, R.string.save_failed, Toast.LENGTH_SHORT);
                    } else {
                        getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putBoolean("localDataChanged", true).commit();
                        Intent it = new Intent(AirSwitchConfigActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity, clearing
                        // the activities above it, including this one.
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }
                }
            });

        }
    }


    @Override
    public void smartAirResult(int type, SmartAirSwitchStatus status) {

        switch (type) {
            // A failed query is only logged, so no branch rows are built.
            case AirSwitchControl.TYPE_AIR_FAIL:
                GLog.i(TAG, "查询失败");
                break;
            case AirSwitchControl.TYPE_AIR_SUCCESS:
                GLog.i(TAG, "total:" + status.getSwitchTotal());
                // Copied into a final local for the Runnable. addView then builds one row per
                // branch.
                final int total = status.getSwitchTotal();
                //控制要显示多少个界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addView(total);
                    }
                });
                break;
        }
    }
}
