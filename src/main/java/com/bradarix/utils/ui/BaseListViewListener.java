package com.bradarix.utils.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

/**
 * Supplies the rows of a BaseListView and receives its item clicks and long clicks.
 */
public interface BaseListViewListener {

	void onItemClick(AdapterView<?> parent, View view, int position, long id);

	boolean onItemLongClick(List<Object> items, int position);

	/**
	 * Returns the row for items.get(position). convertView is never null: without a view to
	 * recycle, the list inflates its layoutResId and passes that.
	 */
	View getView(List<Object> items, int position, View convertView, ViewGroup parent);
}
