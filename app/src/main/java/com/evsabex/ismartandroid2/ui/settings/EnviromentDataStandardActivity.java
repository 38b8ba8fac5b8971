/*
 * Shows the standards of R.array.enviroment_standard_array as a single-choice list, with the saved
 * one ticked. A tap saves the row's index and closes the screen. The index is written both to
 * prefs and to iSmartApplication.enviromentStandard, so the in-memory value matches without
 * rereading prefs.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

/**
 * Chooses the standard that environment data (PM2.5...) is judged by; kept as
 * EnviromentDataStandard in prefs CONFIG.
 */
public class EnviromentDataStandardActivity extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab);
        ((TextView) findViewById(R.id.title)).setText(R.string.enviroment_standard);
        ListView list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.enviroment_standard_array)));
        // Uses the stored index, or 0 (the first row) when nothing has been saved.
        list.setItemChecked(getSharedPreferences("CONFIG", MODE_PRIVATE).getInt("EnviromentDataStandard", 0), true);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position itself is the stored value, so reordering the array changes what saved
        // values mean.
        getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putInt("EnviromentDataStandard", position).commit();
        iSmartApplication.enviromentStandard = position;
        // The screen closes right after one tap.
        finish();
    }
}
