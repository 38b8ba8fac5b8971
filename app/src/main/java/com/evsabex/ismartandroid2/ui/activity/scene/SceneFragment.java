/*
 * Lists the stored scenes by name on the scene tab and opens PerformSceneActivity with the tapped
 * scene as the scene extra.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.TabFragment;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene tab: the home's scenes.
 */
public class SceneFragment extends TabFragment implements AdapterView.OnItemClickListener {
    protected List<Scene> mScenes;

    /**
     * The index is not used; each call gives a new fragment.
     */
    public static Fragment instantiation(int index) {
        return new SceneFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitle.setText(R.string.tab_scene);
        // The scenes are read again on every resume, so scenes added or renamed elsewhere show on
        // return; mScenes and the rows share one order, so a row position indexes mScenes.
        mScenes = SceneManager.getInstance(getActivity()).getScenes();
        List<String> names = new ArrayList<String>();
        for (Scene s : mScenes) {
            names.add(SystemUtil.getStringByName(getActivity(), s.getName()));
        }
        // A fresh adapter replaces the old one on each resume.
        mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(getActivity(), PerformSceneActivity.class).putExtra("scene", mScenes.get(position)));
    }
}
