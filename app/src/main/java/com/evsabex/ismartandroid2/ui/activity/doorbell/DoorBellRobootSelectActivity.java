/*
 * Searches for robots on the local network and binds the one the user picks to a doorbell. Every
 * resume first sends a register request for the doorbell, then starts a timer task that calls
 * protocal.searchRoboot at once and every five seconds after that. Each reply delivered to the
 * protocol's result listener carries an "sn" value; new values are added to mList on the UI thread
 * and shown in the list. Tapping a serial number opens a confirm dialog that sends a config
 * request for it. onStop cancels the search task, and onDestroy releases the protocol object and
 * the timer.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.doorbell.RobotFactory;
import com.evsabex.ismartandroid2.robot.doorbell.RobotlanguangProtocal;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DoorBellRobootSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = DoorBellRobootSelectActivity.class.getSimpleName();
    private ImageButton mImageBtBack;
    private ListView mListView;
    private List<String> mList;
    private ArrayAdapter<String> mAdapter;
    private String mMac;
    private String mKey;
    private String mSecert;
    private int mFactory;
    /**
     * The screen width in pixels, passed to ConfirmWaitDialog when it is built.
     */
    private int mScreenWidth;
    /**
     * A single timer is created in initDate and lives until onDestroy; each startSearch schedules
     * a new task on it.
     */
    private Timer timer;
    /**
     * Holds the task currently scheduled so that startSearch and stopSearch can cancel it.
     */
    private TimerTask task;
    private RobotlanguangProtocal protocal;

    {
        // Runs when the instance is constructed, before onCreate, so the protocol object exists
        // for every later search and for onDestroy.
        protocal = RobotFactory.createRobootProtocal(RobotlanguangProtocal.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_find_layout);
        initView();
        initDate();
        initListener();

    }

    public static void actionStart(Context context, String mac, int flag) {
        Intent intent = new Intent(context, DoorBellRobootSelectActivity.class);
        intent.putExtra("MAC", mac);
        intent.putExtra("FLAG_FACTORY", flag);
        context.startActivity(intent);
    }


    private void initListener() {
        mImageBtBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void initDate() {
        Intent intent = getIntent();
        // actionStart always puts both extras; a launch without any extras would fail because
        // getExtras() would return null.
        mMac = intent.getExtras().getString("MAC");
        mFactory = intent.getIntExtra("FLAG_FACTORY", 0);
        initFactory(mFactory);

        // The adapter shows this same list object, so adding to mList and calling
        // notifyDataSetChanged is enough to show a new row.
        mList = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mList);
        mListView.setAdapter(mAdapter);

        //获得屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;

        timer = new Timer();
    }

    /**
     * Only factory 1000 is recognized; for any other flag mKey and mSecert stay null. The resource
     * array needs at least two entries.
     */
    private void initFactory(int factroy) {
        Resources res = getResources();
        switch (factroy) {
            case 1000:
                // key and secret of the robot service are stored in the resource array
                String[] roboot = res.getStringArray(R.array.languang);
                mKey = roboot[0];
                mSecert = roboot[1];
                break;
        }
    }

    private void initView() {
        mImageBtBack = (ImageButton) findViewById(R.id.backBtn);
        mListView = (ListView) findViewById(R.id.robotList);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    private void registerRoboot() {
        // Sent on every resume; a success is not shown to the user, while a failed request or a
        // false result each produce a toast.
        RemoteDeviceControlService.getinstance().registerDoorBellRebootID(mKey, mSecert, mMac, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                SystemUtil.toast(DoorBellRobootSelectActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject object = JSONObject.parseObject(content);
                boolean result = object.getBoolean("result");
                if (!result) {
                    SystemUtil.toast(DoorBellRobootSelectActivity.this, R.string.register_fail, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void configRoboot(String cid) {
        // The cid passed in is the serial number text of the tapped row.
        RemoteDeviceControlService.getinstance().configDoorBellRebotID(mKey, mSecert, mMac, cid, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                SystemUtil.toast(DoorBellRobootSelectActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject object = JSONObject.parseObject(content);
                boolean result = object.getBoolean("result");
                if (result) {
                    SystemUtil.toast(DoorBellRobootSelectActivity.this, R.string.wifi_config_success, Toast.LENGTH_SHORT);
                } else {
                    // A false result shows the server's "err" text when there is one and shows
                    // nothing when it is absent.
                    String err = object.getString("err");
                    if (err != null) {
                        SystemUtil.toast(DoorBellRobootSelectActivity.this, err, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The register request and the search both start again each time the screen comes back to
        // the front.
        registerRoboot();
        startSearch();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        ConfirmWaitDialog dialog = new ConfirmWaitDialog(this, getString(R.string.add_roboot_ID), getString(R.string.deleting), new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
            @Override
            public void confirm(ConfirmWaitDialog dialog) {
                // The list holds the serial numbers collected by startSearch, so the value sent as
                // cid is the tapped robot's "sn".
                String cid = mAdapter.getItem(position);
                configRoboot(cid);
                // The dialog closes as soon as the request is sent; its outcome arrives later as a
                // toast from configRoboot.
                dialog.dismiss();
            }

            @Override
            public void cancel(ConfirmWaitDialog dialog) {
                dialog.dismiss();
            }
        }, R.style.dialog, mScreenWidth);
        dialog.show();
    }

    private void startSearch() {
        long delay = 0;
        long intevalPeriod = 5 * 1000;
        // A resume without a stop in between still has its task scheduled; it is replaced.
        if (task != null) {
            task.cancel();
        }
        // A TimerTask cannot be scheduled again once it has been cancelled, so every start builds
        // a new one.
        task = new TimerTask() {

            @Override
            public void run() {
                protocal.searchRoboot();
            }
        };
        // With a zero delay the first search runs immediately, and fixed-rate scheduling repeats
        // it every 5000 ms on the timer's thread.
        timer.scheduleAtFixedRate(task, delay, intevalPeriod);
        // The listener is set again on every start and replaces the one set before.
        protocal.setRobotUdpResultListener(new RobotlanguangProtocal.RobotUdpResultListener() {
            @Override
            public void robotUdpResult(String data) {
                GLog.i(TAG, data);
                if (data != null) {
                    JSONObject object = JSONObject.parseObject(data);
                    final String robootSN = object.getString("sn");
                    if (robootSN != null) {
                        // The list is changed and refreshed on the UI thread, where the ListView
                        // reads it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The duplicate check ignores case, so "AB12" and "ab12" appear as
                                // a single row.
                                if (!judgeSnExist(robootSN)) {
                                    mList.add(robootSN);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    public void stopSearch() {
        // Only the task is cancelled; the timer stays alive so the next resume can schedule a new
        // task on it.
        task.cancel();
    }

    private boolean judgeSnExist(String sn) {
        // A linear scan over the rows collected so far.
        for (String robootSn : mList) {
            if (robootSn.equalsIgnoreCase(sn)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        protocal.destory();
        // Cancelling the timer ends its thread, so no search can run after the activity is gone.
        timer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Searching happens only while the screen is visible; onResume starts it again.
        stopSearch();
    }
}
