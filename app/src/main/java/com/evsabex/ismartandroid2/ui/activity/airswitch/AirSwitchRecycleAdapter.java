/*
 * Shows a list of Device rows, each with the device's name and an icon that ImageUtil picks from
 * its type, version, switchNum and open state. setCurrentRoomDevices replaces the list. Tap and
 * long-press listeners are attached during binding, and only when a listener was set before that
 * row was bound. A tap reports the Device, and a long press reports the row position.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class AirSwitchRecycleAdapter extends RecyclerView.Adapter<AirSwitchRecycleAdapter.MyHolder> {

    private Context mContext;
    private LayoutInflater inf;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    /**
     * Starts as an empty list, so getItemCount returns 0 until a list is set.
     */
    private List<Device> currentRoomDevices = new ArrayList<>();

    public AirSwitchRecycleAdapter(Context mContext) {
        this.mContext = mContext;
        inf = LayoutInflater.from(mContext);
    }

    /**
     * Stores the given list as is and does not refresh the view, so the caller must notify the
     * adapter.
     */
    public void setCurrentRoomDevices(List<Device> currentRoomDevices) {
        this.currentRoomDevices = currentRoomDevices;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inf.inflate(R.layout.item_airswitch, viewGroup, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder viewHolder, int position) {
        if (viewHolder != null) {

            //给View设置监听
            if (mOnRecyclerViewItemListener != null) {
                itemOnClick(viewHolder);
                itemOnLongClick(viewHolder);
            }
            Device device = currentRoomDevices.get(position);

            viewHolder.tv_road_name.setText(device.getName());
            boolean isOpen = device.isOpen;
            int switchNum = device.switchNum;
            // pic is 0 for closed and 1 for open, passed as the last argument. Both branches make
            // the same call and differ only in pic.
            int pic = 0;
            if (isOpen) {
                pic = 1;
                viewHolder.image_switch.setImageResource(ImageUtil.getDeviceIcon(device.getDevicetype(), device.getVer(), switchNum, pic));
            } else {
                viewHolder.image_switch.setImageResource(ImageUtil.getDeviceIcon(device.getDevicetype(), device.getVer(), switchNum, pic));
            }
        }
    }

    @Override
    public int getItemCount() {
        return currentRoomDevices.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView image_switch;
        private TextView tv_road_name;
        private RelativeLayout rl_item;

        public MyHolder(View view) {
            super(view);
            image_switch = (ImageView) view.findViewById(R.id.image_switch);
            tv_road_name = (TextView) view.findViewById(R.id.tv_road_switch_name);
            rl_item = (RelativeLayout) view.findViewById(R.id.rl_airswitch_item);
        }
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener mOnRecyclerViewItemListener) {
        this.mOnRecyclerViewItemListener = mOnRecyclerViewItemListener;
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when the click happens rather than using the bound position,
                // so it stays correct after rows move.
                int position = holder.getLayoutPosition();
                Device selectDevice= currentRoomDevices.get(position);
                mOnRecyclerViewItemListener.onItemClickListener(holder.itemView,selectDevice);
            }
        });
    }

    private void itemOnLongClick(final RecyclerView.ViewHolder holder) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnRecyclerViewItemListener.onItemLongClickListener(holder.itemView,position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
    }

    public interface OnRecyclerViewItemListener {
        void onItemClickListener(View view, Device device);

        void onItemLongClickListener(View view, int position);
    }
}
