/*
 * The void result means an implementation fills the views of the given convertView in place rather
 * than returning a new view.
 */
package com.evsabex.ismartandroid2.service;

import android.view.View;
import android.view.ViewGroup;

import com.evsabex.ismartandroid2.adapter.ItemAdapter;

import java.util.List;

/**
 * Fills a tile's view for MyArrayAdapter.
 */
public interface ArrayAdapterService {
    void getView(List<ItemAdapter> objects, int position, View convertView, ViewGroup parent);
}
