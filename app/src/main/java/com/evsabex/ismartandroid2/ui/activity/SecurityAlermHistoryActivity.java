/*
 * Shows stored security alarms as text rows. load rebuilds the whole adapter from
 * SecurityAlermHistoryManager each time it runs: once at creation and again on every
 * NEED_REFRESH_DATA broadcast while the activity lives. The receiver is registered in onCreate and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The security alarms, newest first; reloads when a new alarm is stored (NEED_REFRESH_DATA).
 */
public class SecurityAlermHistoryActivity extends BaseActivity {
    private ListView mList;
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab);
        ((TextView) findViewById(R.id.title)).setText(R.string.security_alarm_history);
        mList = (ListView) findViewById(R.id.list);
        // An empty history shows the empty view instead of a blank list.
        mList.setEmptyView(findViewById(R.id.empty));
        load();
        // Registration comes after the first load, so a broadcast only ever replaces a list that
        // is already filled.
        registerReceiver(mRefreshReceiver, new IntentFilter("NEED_REFRESH_DATA"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
    }

    private void load() {
        List<String> rows = new ArrayList<String>();
        for (SafetyDeviceAlarmHistoryModel m : SecurityAlermHistoryManager.getInstance().getAlermHistory()) {
            // Each row is time, two spaces, device name, then the room's display name in brackets,
            // for example "<time>  Door sensor(Kitchen)".
            rows.add(m.getTime() + "  " + m.getDevName() + "(" + SystemUtil.getStringByName(this, m.getRoom()) + ")");
        }
        // A new adapter is set each time, which also resets the scroll position.
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
