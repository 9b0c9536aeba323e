/*
 * Binds a list of PhotoFolder entries to grid cells, each showing the folder's first image loaded
 * through Glide, a "name(count)" caption and a selection mark. Cells are recycled through a view
 * holder kept in the view's tag. While the grid reports that it is measuring, binding is skipped
 * entirely.
 */
package com.bradarix.applock.box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarix.applock.R;
import com.bradarix.applock.box.model.PhotoFolder;
import com.bradarix.applock.view.TGridView;

import java.util.List;

public class PhotoAdapter extends SelectableListAdapter {

	public static class PhotoViewHolder {
		public ImageView image;
		public View selectMark;
		public TextView nameText;
	}

	protected LayoutInflater inflater; 

	private Context context;
	private TGridView gridView;

	/**
	 * items is kept by reference and not copied, so changes to that list show here once the
	 * adapter is told its data changed.
	 */
	public PhotoAdapter(Context context, List<Object> items, TGridView gridView, boolean selectable) {
		this.context = context;
		this.items = items;
		this.gridView = gridView;
		this.inflater = LayoutInflater.from(context);
		this.selectMode = selectable;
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
        // Ids are plain positions, so an id does not stay with a folder when entries are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

		PhotoViewHolder holder;
		// Every entry must be a PhotoFolder; any other type throws ClassCastException here.
		PhotoFolder folder = (PhotoFolder) items.get(position);

		String fileName = folder.getFirstPath();

		if (convertView == null) {
			holder = new PhotoViewHolder();
			convertView = inflater.inflate(R.layout.box_photo_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.photo_iv);
            holder.selectMark = convertView.findViewById(R.id.photo_select);
            holder.nameText = (TextView) convertView.findViewById(R.id.photo_folder_name);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
			// A recycled cell is reset to the placeholder so the previous folder's image does not
			// linger while the new one loads.
			holder.image.setImageResource(R.drawable.photo_default_img);
		}

		// During measuring the cell is returned with no caption, image or mark bound.
		if (gridView.measuring) {
			return convertView;
		}

		// For example, a folder named "Camera" with count 12 shows "Camera(12)".
		holder.nameText.setText(folder.getFolderName() + "(" + folder.getCount() + ")");
		holder.image.setTag(fileName);

        com.bumptech.glide.Glide.with(context).load("file://" + fileName).into(holder.image);

		// The mark shows only when select mode is on and this folder is selected; otherwise GONE
		// removes it from layout.
		if (selectMode && folder.isSelected()) {
			holder.selectMark.setVisibility(View.VISIBLE);
		} else {
			holder.selectMark.setVisibility(View.GONE);
		}

		return convertView;
	}

}
