/*
 * Shows one multi-way air switch and lets the user switch each way on or off. The device name is
 * split on "&&": the first part labels the gateway and each later part becomes its own Device copy
 * in mDeviceList, shown in a three-column grid. AirSwitchControl polls the switch, and each reply
 * reaches smartAirResult, which updates the matching copies on a new thread and posts a message to
 * mHandler, which redraws the signal icon and grid on the UI thread. initView, initData and
 * initListener must run in that order, because each uses views or the adapter that the one before
 * created.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirSwitchActivity extends Activity implements View.OnClickListener, AirSwitchControl.SmartAirSwitchListener {
    private ImageButton mBackBtn;
    private Button timingBtn;
    private TextView mTvTitle;
    private RecyclerView mRvContent;
    private TextView mTvGateName;
    private Button mBtTurnOn;
    private Button mBtTurnOff;

    /**
     * Static, so every instance of this screen shares it, and each initData replaces it with a
     * fresh list of way names.
     */
    private static List<String> mListSwitchName;

    private AirSwitchRecycleAdapter mAirSwitchAdapter;
    private static final int REFRESH_STATUS = 0;
    private static final int REFRESH_OPEN = 1;
    private iSmartApplication isapp;
    public ImageView imgSignal;
    boolean isOn = false;


    private String gatewayMac;

    private Device deviceModel;

    /**
     * These two fields and MIN_CLICK_INTERVAL let deviceOnClick drop repeat taps on the same view.
     */
    private long mLastClickTime;
    private int mLastClickView;
    private static final long MIN_CLICK_INTERVAL = 200;

    private SmartDevice mDevice;

    /**
     * Copy-on-write, because callbackSet iterates it on a worker thread while the adapter reads it
     * on the UI thread; each iteration sees a snapshot, so neither side gets a
     * ConcurrentModificationException.
     */
    private List<Device> mDeviceList = new CopyOnWriteArrayList<Device>();
    private AirSwitchControl mAirSwitchContrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_switch);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.backBtn);
        timingBtn = (Button) findViewById(R.id.timingBtn);
        timingBtn.setText(R.string.alarm_history);
        mBtTurnOn = (Button) findViewById(R.id.bt_air_turn_on);
        mBtTurnOff = (Button) findViewById(R.id.bt_air_turn_off);

        imgSignal = (ImageView) this.findViewById(R.id.img_signal);

        mTvTitle = (TextView) findViewById(R.id.mainTitle);
        mTvTitle.setText(R.string.device_air_switch);
        mTvGateName = (TextView) findViewById(R.id.tv_gate_name);
        isapp = (iSmartApplication) getApplication();
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        mRvContent.setLayoutManager(mgr);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The Intent must carry extras holding a Device under "deviceinfo"; otherwise bundle or
        // deviceModel is null and this line throws.
        deviceModel = (Device) bundle.getSerializable("deviceinfo");
        GLog.i("devlog:", deviceModel.getName());
        gatewayMac = bundle.getString("gateway");

        mListSwitchName = new ArrayList<String>();

        // name format: "<gateway name>&&<switch 1>&&<switch 2>..."
        String[] roadName = deviceModel.getName().split("&&");

        // Index 0 is the gateway label, so only the later parts are way names; "Hall&&Light&&Fan"
        // gives the label "Hall" and the names ["Light", "Fan"].
        for (int i = 0; i < roadName.length; i++) {
            if (i != 0) {
                mListSwitchName.add(roadName[i]);
            }
        }
        // split always returns at least one element, so index 0 exists even when the name has no
        // "&&".
        mTvGateName.setText(roadName[0]);

        // The way copies must be in mDeviceList before the adapter is given that list.
        addSwitch(deviceModel);
        mAirSwitchAdapter = new AirSwitchRecycleAdapter(this);
        mAirSwitchAdapter.setCurrentRoomDevices(mDeviceList);

        mRvContent.setAdapter(mAirSwitchAdapter);


        mDevice = (SmartDevice) DeviceFactory.buildDevice(deviceModel, gatewayMac);
        mAirSwitchContrl = new AirSwitchControl(this, mDevice);
        mAirSwitchContrl.setSmartAirSwitchListener(this);
        // Starts polling; each reply arrives in smartAirResult and polling ends in onDestroy.
        mAirSwitchContrl.startQuery();
    }

    /**
     * Builds one Device per way, copying the parent's fields and setting switchNum to the way's
     * zero-based index: for "Hall&&Light&&Fan", Light gets 0 and Fan gets 1. All copies share the
     * parent's addr, so callbackSet matches every way to one reply.
     */
    private void addSwitch(Device swth) {

        String[] names = swth.getName().split("&&");
        for (int i = 0; i < names.length; i++) {
            if (i != 0) {
                Device model = new Device();
                model.setName(names[i]);
                model.setId(swth.getId());
                model.setSystemid(swth.getSystemid());
                model.setVisible(swth.getVisible());
                model.setAddr(swth.getAddr());
                model.setVer(swth.getVer());
                model.setOrders(swth.getOrders());
                model.setDevicetype(swth.getDevicetype());
                model.setRctype(swth.getRctype());
                model.setRoomId(swth.getRoomId());
                model.switchNum = i - 1;
                model.isOpen = false;
                model.deviceStatus = 0;
                addDevice(model);
            }
        }
    }

    // inserts the device keeping the list sorted by orders
    private void addDevice(Device device) {
        // Scans from the end and inserts after the last entry whose orders is not greater, so
        // equal orders keep their arrival order. Example: orders [1, 3] plus 2 fails at index 1 (2
        // < 3), matches at index 0 (2 >= 1), and gives [1, 2, 3].
        if (mDeviceList.size() != 0) {
            for (int i = mDeviceList.size() - 1; i >= 0; i--) {
                Device dev = mDeviceList.get(i);
                if (device.getOrders() >= dev.getOrders()) {
                    mDeviceList.add(i + 1, device);
                    return;
                }
                // Reached only when no entry had orders at or below the new one, so the new entry
                // goes first.
                if (i == 0) {
                    mDeviceList.add(0, device);
                }
            }
        } else {
            mDeviceList.add(device);
        }
    }

    private void initListener() {
        timingBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mBtTurnOn.setOnClickListener(this);
        mBtTurnOff.setOnClickListener(this);

        mAirSwitchAdapter.setOnRecyclerViewItemListener(new AirSwitchRecycleAdapter.OnRecyclerViewItemListener() {
            @Override
            public void onItemClickListener(View view, Device device) {
                GLog.i("devlog:" + device.switchNum);
                deviceOnClick(view, device);
            }

            @Override
            public void onItemLongClickListener(View view, int position) {
                // A long press on any way opens the configuration screen with the whole parent
                // device, not the single way.
                startActivity(new Intent(AirSwitchActivity.this, AirSwitchConfigActivity.class).putExtra("DeviceData", deviceModel));
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                //返回
                finish();
                break;
            case R.id.timingBtn:
                // 跳转到报警历史页面
                AirSwitchAlarmHistoryActivity.actionStart(this, deviceModel.getAddr());
                break;
            case R.id.bt_air_turn_on:
                // The on and off buttons pass way 0 and the flag true, while tapping a way passes
                // its own switchNum and false; AirSwitchControl decides what the flag means.
                mAirSwitchContrl.turnOn(0,true);
                break;
            case R.id.bt_air_turn_off:
                mAirSwitchContrl.turnOff(0,true);
                break;
            default:
                break;
        }
    }

    @Override
    public void smartAirResult(final int type, final SmartAirSwitchStatus status) {
        // status is used here, on the caller's thread, before the worker thread starts.
        GLog.i("devlog:",status.getSignal()+"");
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case AirSwitchControl.TYPE_AIR_FAIL:
                        callbackSet(false, status);
                        break;
                    case AirSwitchControl.TYPE_AIR_SUCCESS:
                        callbackSet(true, status);
                        break;
                    default:
                        break;
                }
            }
        }).start();
    }


    /**
     * Returns early, with no redraw, when the reply has no mac. Every copy whose addr matches
     * ignoring case first gets deviceStatus 0. On success its on state is read from the reply bit
     * for its switchNum. On failure it is marked with deviceStatus 2 and shown closed.
     */
    private void callbackSet(boolean isOk, SmartAirSwitchStatus status) {
        GLog.i("devlog:status" + status + "--json--" + status.getModelJSONObj() + "--data--" + status.getData());
        String mac = status.getMac();
        if (mac == null) {
            return;
        }
        for (Device device : mDeviceList) {
            String addr = device.getAddr();
            if (addr != null && mac.equalsIgnoreCase(addr)) {
                device.deviceStatus = 0;
                GLog.i("devlog","device status:" + status.isOn(device.switchNum)+"device.switchNum"+device.switchNum);
                if (isOk) {
                    device.isOpen = status.isOn(device.switchNum);
                } else {
                    device.deviceStatus = 2;
                    device.isOpen = false;
                }

            }
        }
        // Runs even when no copy matched, so the signal icon still follows the reply.
        refreshDeviceStatus(isOk, status);
    }

    /**
     * msg.obj carries isOk, so a failed reply shows no signal.
     */
    private void refreshDeviceStatus(boolean isOk, SmartAirSwitchStatus status) {
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_STATUS;
        msg.obj = isOk;
        msg.arg1 = status.getSignal();
        mHandler.sendMessage(msg);
    }

    /**
     * Created during field setup with no Looper argument, so it binds to the thread that builds
     * the activity; view changes therefore run on the UI thread here even when the message is sent
     * from a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_STATUS:
                    Boolean isOk = (Boolean) msg.obj;
                    int signal = msg.arg1;
                    if (isOk) {
                        imgSignal.setImageResource(ImageUtil.signalDrawble(signal));
                    } else {
                        // A failed reply shows the signal picture for strength 0, whatever signal
                        // the reply carried.
                        imgSignal.setImageResource(ImageUtil.signalDrawble(0));
                    }
                    mAirSwitchAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_OPEN:
                    mAirSwitchAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the way's state right away, before any reply, and the next status reply overwrites it.
     * mLastClickTime is updated even on dropped taps, so taps on one view at 0, 150 and 300 ms
     * drop both later taps, because each comes within 150 ms of the one before.
     */
    private void deviceOnClick(View v, Device device) {
        // 点击控制
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        mLastClickTime = currentClickTime;
        if (mLastClickView == v.getId() && elapsedTime <= MIN_CLICK_INTERVAL) {
            return;
        } else {
            mLastClickView = v.getId();
            if (device.isOpen) {
                mAirSwitchContrl.turnOff(device.switchNum,false);
                device.isOpen = false;
            } else {
                mAirSwitchContrl.turnOn(device.switchNum,false);
                device.isOpen = true;
            }
            refreshDeviceOpen();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling started in initData so that replies stop after the screen is gone.
        mAirSwitchContrl.stopQuery();
    }

    private void refreshDeviceOpen() {
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_OPEN;
        mHandler.sendMessage(msg);
    }
}
