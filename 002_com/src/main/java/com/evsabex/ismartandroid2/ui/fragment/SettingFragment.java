package com.evsabex.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.R;

/**
 * The settings tab: the list of setting screens.
 */
public class SettingFragment extends TabFragment {

    public static Fragment instantiation(int index) {
        return new SettingFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitle.setText(R.string.tab_setting);
        mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.setting_items)));
    }
}
