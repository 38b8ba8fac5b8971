/*
 * Lists the security sensor types from SpinnerListData. Each type is a map whose name value is
 * shown in a row. Tapping a row opens AddSafeDeviceActivity with that entry's type value as
 * deviceType and closes this list.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;

import java.util.List;
import java.util.Map;

/**
 * Chooses the kind of security sensor to add, then scans it.
 */
public class SafeDeviceSelectActivity extends Activity implements AdapterView.OnItemClickListener {
    private List<Map<String, String>> mTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab);
        ((TextView) findViewById(R.id.title)).setText(R.string.smart_security);
        // mTypes is kept so a tapped position maps back to its type; this depends on the adapter
        // rows keeping the list's order.
        mTypes = SpinnerListData.getSafetyTypes(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new SimpleAdapter(this, mTypes, android.R.layout.simple_list_item_1, new String[]{"name"},
                new int[]{android.R.id.text1}));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, AddSafeDeviceActivity.class).putExtra("deviceType", mTypes.get(position).get("type")));
        // Because this list finishes, leaving the add screen skips past the chooser.
        finish();
    }
}
