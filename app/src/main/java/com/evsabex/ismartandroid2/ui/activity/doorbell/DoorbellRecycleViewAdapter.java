/*
 * Binds a list of DoorBell messages to rows of a RecyclerView, each row holding content as wide as
 * the screen inside a horizontal scroll view with a delete button. Tapping the content opens
 * DoorBellMiniDetailInfoActivity with that DoorBell in the intent extras, and tapping delete
 * reports the row position to the OnDeleteListener. Positions reach both click handlers through
 * view tags set on each bind. onShowMenu remembers the row whose menu is open and hides the
 * previous one, so at most one menu stays open. setData must be called before the list is shown,
 * because getItemCount reads doorBellList directly.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DoorbellRecycleViewAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements MenuHorizontalScrollView.MenuHorizontalScrollViewListener, View.OnClickListener {

    /**
     * The display pattern: hours, minutes and seconds, then year, month and day.
     */
    public static final String DATE_FORMAT = "HH:mm:ss yyyy/MM/dd";
    /** the stored time: Date.toString() in the phone's zone */
    private static final String TIME_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
    private static final int TYPE_FOOTER = 0;  //带Footer的条目
    private static final int TYPE_ITEM = 1;

    /**
     * One listener is shared by every row; it finds its DoorBell through the position stored in
     * the tag by onBindViewHolder.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            Intent intent = new Intent(context, DoorBellMiniDetailInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("doorbell", doorBellList.get(position));
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    };
    private List<DoorBell> doorBellList;
    private Context context;
    private MenuHorizontalScrollView mScrollView;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private OnDeleteListener onDeleteListener;
    /**
     * Starts at 1 and is not changed anywhere in this adapter.
     */
    private int totalCount = 1;
    private int mScreenWidth;

    public DoorbellRecycleViewAdapter(Context context) {
        this.context = context;
        mImageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getImageOption(R.drawable.doorbell_deault);

        //获得屏幕宽度
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
    }

    public void setData(List<DoorBell> doorBellList) {
        // The adapter keeps the caller's list object rather than a copy, so later remove and
        // clearAll calls change the caller's list too.
        this.doorBellList = doorBellList;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        doorBellList.remove(position);
        // Rows after the removed one are rebound so their tags match their new positions; removing
        // position 2 from 5 items leaves 4 and rebinds positions 2 and 3, and without this a tap
        // could open or delete the wrong message.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, doorBellList.size() - position);
    }

    public void clearAll() {
        doorBellList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the server id of the message at the given position.
     */
    public String getItemDateID(int positon) {
        // Looks up the server id of the message at that position, for example when a caller
        // deletes it.
        return doorBellList.get(positon).getServerId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent drops the layout attributes of the layout's root, so
        // full-size layout parameters are set right after.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_doorbell_item_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The viewType is not consulted; every row uses ItemHolder.
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof ItemHolder){
            // With an empty list nothing is bound.
            if(doorBellList.size() == 0){
                return;
            }
            //保证每个 item 均是全屏
            ViewGroup.LayoutParams lp = ((ItemHolder) viewHolder).linearLayout.getLayoutParams();
            // The width is changed on the existing params object, so it takes effect at the next
            // layout pass; on a 1080-pixel-wide display the content becomes 1080 pixels wide
            // whatever the RecyclerView's own width.
            lp.width = mScreenWidth;

            ((ItemHolder) viewHolder).mScrollView.setMenuId(R.id.ll_action);
            ((ItemHolder) viewHolder).mScrollView.setListener(this);
            ((ItemHolder) viewHolder).deleteBt.setOnClickListener(this);
            ((ItemHolder) viewHolder).deleteBt.setTag(position);
            ((ItemHolder) viewHolder).linearLayout.setTag(position);
            DoorBell doorBell = doorBellList.get(position);
            mImageLoader.displayImage(doorBell.getPath(), ((ItemHolder) viewHolder).doorbellSrcIv, options);
            // A fun value of 2 shows the warning icon and texts; any other value shows the visitor
            // icon and texts.
            if (doorBell.getFun() == 2) {
                ((ItemHolder) viewHolder).doorbellMsgIv.setImageResource(R.drawable.ic_doorbell_warning);
                ((ItemHolder) viewHolder).doorbellMsgTv.setText(context.getString(R.string.doorbell_tip_2));
                ((ItemHolder) viewHolder).doorbellMsgDesTv.setText(context.getString(R.string.doorbell_time_tip_3));
            } else {
                ((ItemHolder) viewHolder).doorbellMsgIv.setImageResource(R.drawable.ic_doorbell_come);
                ((ItemHolder) viewHolder).doorbellMsgTv.setText(context.getString(R.string.doorbell_time_tip_1));
                ((ItemHolder) viewHolder).doorbellMsgDesTv.setText(context.getString(R.string.doorbell_time_tip_2));
            }
            ((ItemHolder) viewHolder).doorbellMsgTimeTv.setText(TimeUtils.getTime(new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(doorBell.getTime(), new ParsePosition(0)), DATE_FORMAT));
        }
    }

    @Override
    public int getItemCount() {
        return doorBellList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onShowMenu(MenuHorizontalScrollView view) {
        // Hides the menu of the row that was open before, if there was one and it is a different
        // row.
        if (mScrollView != null && mScrollView != view) {
            mScrollView.hideMenu();
        }
        mScrollView = view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_btn:
                // The tag holds an Integer set in onBindViewHolder; setOnDeleteListener must have
                // been called first.
                int position = Integer.parseInt(v.getTag().toString());
                onDeleteListener.onDelete(v, position);
                break;
        }
    }

    public void hideMenu() {
        // mScrollView is set only by onShowMenu, so a menu must have been opened before this is
        // called.
        mScrollView.hideMenu();
    }

    /**
     * Holds the views of one row; its mScrollView field is separate from the adapter's field of
     * the same name.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView doorbellSrcIv;
        private ImageView doorbellMsgIv;
        private TextView doorbellMsgTv;
        private TextView doorbellMsgDesTv;
        private TextView doorbellMsgTimeTv;
        private LinearLayout linearLayout;
        private MenuHorizontalScrollView mScrollView;
        private Button deleteBt;

        public ItemHolder(View view) {
            super(view);
            this.view = view;
            doorbellSrcIv = (ImageView) view.findViewById(R.id.doorlbell_people_img);
            doorbellMsgIv = (ImageView) view.findViewById(R.id.doorlbell_img);
            doorbellMsgTv = (TextView) view.findViewById(R.id.doorbell_msg);
            doorbellMsgDesTv = (TextView) view.findViewById(R.id.doorbell_msg_time_des);
            doorbellMsgTimeTv = (TextView) view.findViewById(R.id.doorbell_msg_time);
            linearLayout = (LinearLayout) view.findViewById(R.id.linear_content);
            mScrollView = (MenuHorizontalScrollView) view.findViewById(R.id.menu_scroll_view);
            deleteBt = (Button) view.findViewById(R.id.del_btn);
            // The click listener is attached once per holder, and reused holders still open the
            // right message because the tag is renewed on every bind.
            linearLayout.setOnClickListener(onClickListener);
        }

    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    public interface OnDeleteListener {
        void onDelete(View v, int position);
    }

}
