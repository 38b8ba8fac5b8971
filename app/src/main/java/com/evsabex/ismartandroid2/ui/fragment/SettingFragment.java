/*
 * Fills the settings tab's list with the names in R.array.setting_items and opens the activity at
 * the same index of SCREENS when a row is tapped. The title and list views are created in
 * TabFragment's onCreateView, so they are filled in onActivityCreated, which runs after it.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.finger.AppLockActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingItemActivity;
import com.evsabex.ismartandroid2.ui.settings.UserQRActivity;
import com.evsabex.ismartandroid2.ui.settings.UserSettingActivity;

/**
 * The settings tab: the list of setting screens.
 */
public class SettingFragment extends TabFragment implements AdapterView.OnItemClickListener {
    /**
     * The screen of each row of R.array.setting_items.
     */
    private static final Class<?>[] SCREENS = {UserSettingActivity.class, AddDeviceActivity.class,
            SettingItemActivity.class, UserQRActivity.class, AppLockActivity.class};

    /**
     * The index is not used; each call returns a new fragment.
     */
    public static Fragment instantiation(int index) {
        return new SettingFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitle.setText(R.string.tab_setting);
        mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.setting_items)));
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position picks the class: position 0 opens UserSettingActivity and position 4
        // opens AppLockActivity. The string array and SCREENS must keep the same order and length.
        startActivity(new Intent(getActivity(), SCREENS[position]));
    }
}
