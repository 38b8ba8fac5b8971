/*
 * Sets the magic tab's title and gives its inherited list the layout's empty view, shown while the
 * list has no rows.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.os.Bundle;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.TabFragment;

/**
 * The magic (automation) tab.
 */
public class MagicListFragment extends TabFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitle.setText(R.string.tab_magic);
        mList.setEmptyView(getView().findViewById(R.id.empty));
    }
}
