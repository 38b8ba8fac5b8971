/*
 * Searches the LAN for robots each time the screen resumes and lists every serial number once. A
 * tap sends the saved login name and password to that robot's IP over TCP. Both callbacks post
 * their work with runOnUiThread, so the list, the adapter and the toasts are touched only there.
 * mList gives the row order and mIps, keyed by the same serial, gives the IP. onDestroy releases
 * both clients.
 */
package com.evsabex.ismartandroid2.robot;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.RobotTCPClientServer;
import com.evsabex.ismartandroid2.robot.server.RobotUDPClientServer;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the robots that answer the LAN search by serial number; a tap binds the chosen robot to
 * the logged-in account over TCP.
 */
public class RobotSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The adapter shows this list directly, so it may change only on the UI thread, followed by
     * notifyDataSetChanged.
     */
    private final List<String> mList = new ArrayList<String>();
    private final Map<String, String> mIps = new HashMap<String, String>();
    private ArrayAdapter<String> mAdapter;
    private RobotUDPClientServer mUdp;
    private RobotTCPClientServer mTcp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_find_layout);
        findViewById(R.id.backBtn).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.robotList);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        mUdp = new RobotUDPClientServer();
        mUdp.setRobotUdpResultListener(new RobotUDPClientServer.RobotUdpResultListener() {
            @Override
            public void robotUdpResult(final Packet packet) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // trim also drops NUL padding, since those bytes are below the space
                        // character.
                        String sn = new String(packet.getData()).trim();
                        // A robot that answers twice adds only one row. The put below still runs,
                        // so a changed IP replaces the old one.
                        if (!mIps.containsKey(sn)) {
                            mList.add(sn);
                            mAdapter.notifyDataSetChanged();
                        }
                        mIps.put(sn, packet.getSrcIPString());
                    }
                });
            }
        });
        mTcp = new RobotTCPClientServer();
        mTcp.setRobotTcpListener(new RobotTCPClientServer.RobotTcpListener() {
            @Override
            public void robotTcpResult(final int state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only SYS_SUCCESS counts as bound. Any other state shows the failure
                        // toast and leaves the screen open for another try.
                        boolean ok = state == RobotTCPClientServer.SYS_SUCCESS;
                        SystemUtil.toast(RobotSelectActivity.this, ok ? R.string.robot_bind_success
                                : R.string.robot_bind_fail, Toast.LENGTH_SHORT);
                        if (ok) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs again on every return to the screen. Earlier rows stay, so only serial numbers
        // not yet seen add rows.
        mUdp.findRobot("");
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Missing preference keys send empty strings rather than null.
        SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
        // position indexes mList, whose serial then keys mIps, so the frame goes to the IP last
        // heard for that row.
        mTcp.sendData(mIps.get(mList.get(position)), sp.getString("login_name", ""), sp.getString("login_password", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUdp.destory();
        mTcp.destory();
    }
}
