/*
 * Shows chat bubbles from two layouts: the left one for items whose isLeft is true, the right one
 * otherwise. Each layout's root must be a TextView, because getView casts it.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The voice chat: each bubble in the left (app) or right (user) item layout, a TextView.
 */
public class VoiceArrayAdapter extends ArrayAdapter<VoiceItemAdapter> {
    private final int mLeft;
    private final int mRight;

    public VoiceArrayAdapter(Context context, int leftLayout, int rightLayout, List<VoiceItemAdapter> items) {
        super(context, leftLayout, items);
        mLeft = leftLayout;
        mRight = rightLayout;
    }

    /**
     * Two view types make the list recycle a row only for an item of the same side, so a left
     * layout is never handed to a right bubble.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isLeft() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoiceItemAdapter item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(item.isLeft() ? mLeft : mRight, parent, false);
        }
        ((TextView) convertView).setText(item.getText());
        return convertView;
    }
}
