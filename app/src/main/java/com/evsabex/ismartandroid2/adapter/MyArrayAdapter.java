/*
 * An ArrayAdapter whose rows are inflated from one layout and whose contents are set by an
 * ArrayAdapterService, which gets the item list, the position and the row view.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.service.ArrayAdapterService;

import java.util.List;

/**
 * Tiles from a row layout, filled in by the service.
 */
public class MyArrayAdapter extends ArrayAdapter<ItemAdapter> {
    private final int resource;
    private final List<ItemAdapter> objects;
    private final ArrayAdapterService service;

    public MyArrayAdapter(Context context, int resource, List<ItemAdapter> objects, ArrayAdapterService service) {
        super(context, resource, objects);
        this.resource = resource;
        this.objects = objects;
        this.service = service;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only when none is offered is a new one inflated, not
        // attached, since the list view adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        service.getView(objects, position, convertView, parent);
        return convertView;
    }
}
