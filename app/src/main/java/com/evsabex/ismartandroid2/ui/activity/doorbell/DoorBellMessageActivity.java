/*
 * Shows the messages of the doorbell given by the MAC extra, read once from DoorBellManager and
 * handed to the adapter. Deletion comes through the adapter's OnDeleteListener callback. onDelete
 * uses the adapter's position to find the message in mList, so both must keep the same order.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.model.DoorBell;

import java.util.List;

/**
 * The messages (rings and alarms) of the doorbell whose address is the "MAC" extra, newest last;
 * a row's delete removes the message.
 */
public class DoorBellMessageActivity extends Activity implements DoorbellRecycleViewAdapter.OnDeleteListener {
    private DoorbellRecycleViewAdapter mAdapter;
    private List<DoorBell> mList;
    private String mMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell_message);
        mMac = getIntent().getStringExtra("MAC");
        ((TextView) findViewById(R.id.title)).setText(R.string.doorbell_messages);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new DoorbellRecycleViewAdapter(this);
        mAdapter.setOnDeleteListener(this);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_content);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The list is read only once; messages that arrive later show up only when the screen is
        // reopened.
        mList = DoorBellManager.getInstance().getDoorBell(mMac);
        mAdapter.setData(mList);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onDelete(View v, int position) {
        // The message is deleted from storage by MAC and picture path first, then its row is
        // removed.
        DoorBellManager.getInstance().deleteDoorBellMsg(mMac, mList.get(position).getPath());
        mAdapter.remove(position);
    }
}
