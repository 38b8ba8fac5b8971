/*
 * Shows the lights of one light type as a multiple-choice list and keeps each
 * LightDeviceStatus.isChecked in step with its tick. The host calls setArgs before the view is
 * made, because onCreateView builds the rows from mList. It calls registerInterface before any tap
 * while the list is not clickable. While clickable, a tap copies the list's new tick into the
 * status. Otherwise refresh undoes the tick, and a dialog reports the user's answer together with
 * this fragment's type through the DialogInterface.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity.LightDeviceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of light of a light group: its lights, ticked when in the group. While locked (another
 * kind is picked) a tap asks first whether to switch the group to this kind.
 */
public class LightGroupFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * These are the callbacks for the change-type question; both receive the fragment's type, so
     * one host can serve several fragments.
     */
    public interface DialogInterface {
        void onSure(int type);

        void onCancled(int type);
    }

    /**
     * setArgs stores the caller's list itself, so ticks made here are visible through that list
     * and through getDeviceModelList.
     */
    private List<LightDeviceStatus> mList = new ArrayList<LightDeviceStatus>();
    private int mType;
    private DialogInterface mInterface;
    /**
     * True by default; when false, taps leave ticks alone and ask the question instead.
     */
    private boolean mClickable = true;
    private ListView mListView;

    public void setArgs(List<LightDeviceStatus> list, int type) {
        mList = list;
        mType = type;
    }

    public void registerInterface(DialogInterface i) {
        mInterface = i;
    }

    public List<LightDeviceStatus> getDeviceModelList() {
        return mList;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void clearAllChoosedDevice() {
        for (LightDeviceStatus s : mList) {
            s.isChecked = false;
        }
        // Pushes the cleared state to the rows, if the view exists yet.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<String>();
        for (LightDeviceStatus s : mList) {
            names.add(s.deviceModel.getName());
        }
        // Row i shows item i of mList, so list positions index mList directly in refresh and
        // onItemClick.
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        mListView.setOnItemClickListener(this);
        // Applies the stored ticks to the new rows, for example after the view is recreated.
        refresh();
        return mListView;
    }

    private void refresh() {
        // mListView is null before onCreateView; the statuses alone change then, and onCreateView
        // applies them later.
        if (mListView != null) {
            for (int i = 0; i < mList.size(); i++) {
                mListView.setItemChecked(i, mList.get(i).isChecked);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mClickable) {
            // In CHOICE_MODE_MULTIPLE the ListView has already flipped the tapped row's tick when
            // this runs, so reading it back gives the new state.
            mList.get(position).isChecked = mListView.isItemChecked(position);
            return;
        }
        // Restores the tick the ListView just toggled, so a locked list looks unchanged whatever
        // the user answers.
        refresh();
        new AlertDialog.Builder(getActivity()).setMessage(R.string.light_group_change_type)
                .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        mInterface.onSure(mType);
                    }
                })
                .setNegativeButton(R.string.cancle, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        mInterface.onCancled(mType);
                    }
                }).show();
    }
}
