/*
 * Base adapter that holds the public item list and select-mode flag that subclasses set in their
 * constructors. Its own methods report no items and return null until overridden.
 */
package com.bradarix.applock.box.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SelectableListAdapter extends BaseAdapter {
    public List<Object> items;
    public boolean selectMode;
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
