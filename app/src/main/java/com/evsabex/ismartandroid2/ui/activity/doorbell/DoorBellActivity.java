/*
 * Runs a P2P session with the doorbell through the shared PPCSDevManager. Blocking device calls go
 * through a single-thread executor so they run off the UI thread and in order: connect and login
 * at creation, video and audio once login succeeds, talk toggles, then disconnect and teardown at
 * destroy. Replies come back through the PPCSCmdListener callbacks. All status text goes through
 * showStatus, which posts to the UI thread, so both the executor and the callbacks can update it.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;
import com.yuv.display.GLFrameSurface;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The doorbell page: connects the doorbell of the "deviceinfo" extra (UID in addr, password in
 * systemid) over P2P, logs in, plays its live video and audio, talks back while the talk button is
 * on and saves snapshots. From here its robots are bound and its messages listed.
 */
public class DoorBellActivity extends Activity implements View.OnClickListener, PPCSCmdListener {
    private static final String TAG = "DoorBellActivity";
    private static final String USER = "admin";
    /** the robot maker whose robots DoorBellRobootSelectActivity searches */
    private static final int ROBOT_FACTORY = 1000;
    /**
     * This is one shared instance. This activity initializes it on create and deinitializes it on
     * destroy.
     */
    private final PPCSDevManager ppcs = PPCSDevManager.getInstance();
    /**
     * One thread keeps calls in the order they were queued; for example, a talk start queued
     * before a stop always runs first.
     */
    private final ExecutorService mService = Executors.newSingleThreadExecutor();
    private Device mDevice;
    /**
     * Returned by regPPCSCmdListener and passed to the login, media, talk and disconnect calls.
     */
    private int mSeq;
    private TextView mStatus;
    private Button mTalkBt;
    /**
     * Changed only on the UI thread; each click copies it for the task it queues.
     */
    private boolean isTalking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell);
        mDevice = (Device) getIntent().getSerializableExtra("deviceinfo");
        ((TextView) findViewById(R.id.title)).setText(mDevice.getName());
        mStatus = (TextView) findViewById(R.id.tv_doorbell_status);
        mTalkBt = (Button) findViewById(R.id.bt_doorbell_talk);
        for (int id : new int[]{R.id.backBtn, R.id.bt_doorbell_talk, R.id.bt_doorbell_snapshot,
                R.id.bt_doorbell_robot, R.id.bt_doorbell_message}) {
            findViewById(id).setOnClickListener(this);
        }
        // Initialization and listener registration come before connecting, so a listener is in
        // place when the reply to the login arrives.
        ppcs.initPPCS();
        mSeq = ppcs.regPPCSCmdListener(this);
        // The video surface is bound before any stream is started.
        ppcs.setXmMovieViewController(this, (GLFrameSurface) findViewById(R.id.doorbell_surface));
        mStatus.setText(R.string.doorbell_connecting);
        mService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = ppcs.connectDev(mDevice.getAddr());
                GLog.i(TAG, "connect " + mDevice.getAddr() + ": " + ret);
                // A negative return shows the connect failure with its code. Otherwise login is
                // sent, and its answer comes to ppcsCmdCallBcakSuccess.
                if (ret < 0) {
                    showStatus(getString(R.string.doorbell_connect_fail, ret));
                } else {
                    ppcs.loginDevice(mSeq, USER, mDevice.getSystemid());
                }
            }
        });
    }

    private void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus.setText(text);
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet) {
        // Packets with any command code other than 1 are ignored.
        if (packet.getCmdCode() != 1) {
            return;
        }
        // The packet data is read as JSON. Any result other than 0 shows the login failure, and 0
        // queues the start of video and audio.
        if (JSON.parseObject(new String(packet.getCmdData())).getIntValue("result") != 0) {
            showStatus(getString(R.string.doorbell_login_fail));
            return;
        }
        mService.execute(new Runnable() {
            @Override
            public void run() {
                ppcs.startVideo(mSeq);
                ppcs.startAudio(mSeq);
                showStatus(getString(R.string.doorbell_online));
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakFail(int cmdCode, int errorRet) {
        // Any failed command shows the connect-failure text with its error code.
        showStatus(getString(R.string.doorbell_connect_fail, errorRet));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.bt_doorbell_talk:
                isTalking = !isTalking;
                mTalkBt.setText(isTalking ? R.string.doorbell_talk_stop : R.string.doorbell_talk);
                // Copied into a final local so the task acts on the state at this click, not on a
                // later toggle.
                final boolean talk = isTalking;
                mService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (talk) {
                            ppcs.startTalk(mSeq);
                        } else {
                            ppcs.closeTalk(mSeq);
                        }
                    }
                });
                break;
            case R.id.bt_doorbell_snapshot:
                // The file is named by the current milliseconds, so each snapshot is a new file in
                // the app's external snapshot directory.
                File file = new File(getExternalFilesDir("snapshot"), System.currentTimeMillis() + ".png");
                // Unlike the other device calls, screenShotImage runs on the UI thread.
                SystemUtil.toast(this, ppcs.screenShotImage(file.getPath()) ? R.string.doorbell_snapshot_saved
                        : R.string.doorbell_snapshot_fail, Toast.LENGTH_SHORT);
                break;
            case R.id.bt_doorbell_robot:
                // Hands the doorbell's address and ROBOT_FACTORY to the robot ID screen.
                DoorBellRobootIDActivity.actionStart(this, mDevice.getAddr(), ROBOT_FACTORY);
                break;
            case R.id.bt_doorbell_message:
                // The address is passed as MAC, the key DoorBellMessageActivity uses to read
                // messages.
                startActivity(new Intent(this, DoorBellMessageActivity.class)
                        .putExtra("MAC", mDevice.getAddr()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown is queued behind any pending work. shutdown still lets queued tasks run, so
        // disconnect comes after earlier calls.
        mService.execute(new Runnable() {
            @Override
            public void run() {
                ppcs.disConnectDev(mSeq);
                ppcs.unregPPCSCmdListener(DoorBellActivity.this);
                ppcs.deInitPPCS();
            }
        });
        mService.shutdown();
    }
}
