package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.service.ArrayAdapterService;

import java.util.List;

/**
 * Tiles in the item layout, each filled by the service.
 */
public class MyArrayAdapter extends ArrayAdapter<ItemAdapter> {
    private final int mResource;
    private final List<ItemAdapter> mObjects;
    private final ArrayAdapterService mService;

    public MyArrayAdapter(Context context, int resource, List<ItemAdapter> objects, ArrayAdapterService service) {
        super(context, resource, objects);
        mResource = resource;
        mObjects = objects;
        mService = service;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        mService.getView(mObjects, position, convertView, parent);
        return convertView;
    }
}
