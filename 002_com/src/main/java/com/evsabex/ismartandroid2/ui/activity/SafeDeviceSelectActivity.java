package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

/**
 * Chooses the kind of security sensor to add, then scans it.
 */
public class SafeDeviceSelectActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String[] TYPES = {"MAGNET", "PIR_SENSOR", "SOS_BUTTON", "WATER_SENSOR", "CO_SENSOR", "GAS_SENSOR", "SMOKE_SENSOR"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab);
        ((TextView) findViewById(R.id.title)).setText(R.string.smart_security);
        String[] names = new String[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            names[i] = SystemUtil.getStringByName(this, TYPES[i]);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, AddSafeDeviceActivity.class).putExtra("deviceType", TYPES[position]));
        finish();
    }
}
