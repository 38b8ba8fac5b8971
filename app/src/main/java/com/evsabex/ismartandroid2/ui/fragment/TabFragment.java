package com.evsabex.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * A tab of the main screen: a title over a list. The main screen adds every tab into one
 * container, so a tab shows its view only while it is the selected one.
 */
public abstract class TabFragment extends Fragment {
    protected TextView mTitle;
    protected ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab, container, false);
        mTitle = (TextView) v.findViewById(R.id.title);
        mList = (ListView) v.findViewById(R.id.list);
        v.setVisibility(getUserVisibleHint() ? View.VISIBLE : View.GONE);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
        }
    }
}
