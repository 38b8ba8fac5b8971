/*
 * Shows a doorbell's robot config entries in a drag-sortable list, each row with the entry's cid
 * and a delete button. The delete button only reports the row position to the listener set through
 * setRobootListener; an entry leaves the list only when remove is called. Both remove and drop
 * change the list passed in by the caller in place, then redraw.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.RobootConfigModel;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;

import java.util.List;

/**
 * The robot IDs of a doorbell, one row each with a delete button; rows are reordered by dragging.
 */
public class DoorBellRobootAdapter extends BaseAdapter implements DragSortListView.DropListener {
    private final Context mContext;
    private List<RobootConfigModel> mList;
    private DoorBellRobootListener mListener;

    public DoorBellRobootAdapter(Context context, List<RobootConfigModel> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<RobootConfigModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    public void setRobootListener(DoorBellRobootListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow rows and change whenever rows are moved or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_door_bell_roboot, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_roboot_id)).setText(mList.get(position).getCid());
        // A fresh listener is set on each bind because a recycled row may still carry the listener
        // of the position it showed before.
        convertView.findViewById(R.id.del_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteRobootID(position);
                }
            }
        });
        return convertView;
    }

    @Override
    public void drop(int from, int to) {
        // Removing first shifts the later items, and to is then read against the shortened list:
        // for [A, B, C], drop(0, 2) removes A to give [B, C] and inserts it at 2 to give [B, C,
        // A].
        mList.add(to, mList.remove(from));
        notifyDataSetChanged();
    }

    public interface DoorBellRobootListener {
        void onDeleteRobootID(int position);
    }
}
