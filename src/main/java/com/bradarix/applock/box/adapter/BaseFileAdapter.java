package com.bradarix.applock.box.adapter;

import java.util.List;

/**
 * Base of the grid adapters in the folder and vault screens: SelectableListAdapter's items and
 * selectMode, backed by a real count and item lookup. Subclasses supply getView.
 */
public abstract class BaseFileAdapter extends SelectableListAdapter {

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
