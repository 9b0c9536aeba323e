package com.bradarix.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView over a list of entries (setItems) whose rows come from a
 * BaseListViewListener. When there is no view to recycle, the list inflates
 * setLayoutResId's layout and hands it to the listener. refresh() redraws after the list changed;
 * setItems redraws as well, so the list never holds a count the ListView was not told of.
 */
public class BaseListView extends ListView {

	private List<Object> items = new ArrayList<Object>();
	private int layoutResId;
	private BaseListViewListener listener;
	private final BaseAdapter adapter = new BaseAdapter() {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			}
			return listener.getView(items, position, convertView, parent);
		}
	};

	public BaseListView(Context context) {
		super(context);
		init();
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position, id);
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return listener.onItemLongClick(items, position);
			}
		});
	}

	public void setItems(List<Object> items) {
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public void setBaseListViewListener(BaseListViewListener listener) {
		this.listener = listener;
	}

	/** Redraws the rows from the current list. */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}
}
