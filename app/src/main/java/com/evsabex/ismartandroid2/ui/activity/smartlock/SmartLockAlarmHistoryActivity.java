/*
 * Shows the smart-lock history as one text row per event. onCreate sets up the shared
 * title-over-list page and then asks DeviceManager for the history. The handler turns each record
 * into a line made of its time, two spaces, and the message PushHandlerService builds from its
 * device name, user name and type. It then sets the list's adapter on the UI thread.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart-lock events, newest first, in the words of their push.
 */
public class SmartLockAlarmHistoryActivity extends BaseActivity {
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab);
        ((TextView) findViewById(R.id.title)).setText(R.string.lock_alarm_history);
        mList = (ListView) findViewById(R.id.list);
        // Until an adapter with rows is set, the list shows the empty view instead.
        mList.setEmptyView(findViewById(R.id.empty));
        DeviceManager.getInstance().getSmartLockHistory(new DataModifyHandler<List<SmartLockHistory>>() {
            @Override
            public void onResult(List<SmartLockHistory> list, Exception e) {
                final List<String> rows = new ArrayList<String>();
                // Rows keep the order in which the manager delivers the records.
                for (SmartLockHistory h : list) {
                    rows.add(h.getTime() + "  " + PushHandlerService.buildLockMsg(SmartLockAlarmHistoryActivity.this,
                            h.getDevName(), h.getUserName(), h.getType()));
                }
                // The handler is not assumed to run on the main thread, so the ListView is only
                // touched through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.setAdapter(new ArrayAdapter<String>(SmartLockAlarmHistoryActivity.this,
                                android.R.layout.simple_list_item_1, rows));
                    }
                });
            }
        });
    }
}
