/*
 * Binds PhotoFolder entries to grid cells, loading each folder's first image through the
 * BitmapCache singleton instead of Glide. If the cache returns a bitmap it is shown at once;
 * otherwise the placeholder stays and the callback later finds the cell by the path stored as the
 * image view's tag. As a result a late bitmap only lands in a view still showing that path.
 * Holders live in view tags, and measuring passes return cells unbound.
 */
package com.bradarix.applock.box.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarix.applock.R;
import com.bradarix.applock.box.loader.BitmapCache;
import com.bradarix.applock.box.model.PhotoFolder;
import com.bradarix.applock.view.TGridView;

import java.util.List;

public class PhotoBitmapAdapter extends SelectableListAdapter {

    public static class FolderViewHolder {
        public ImageView image;
        public View selectMark;
        public TextView nameText;
    }

    protected LayoutInflater inflater;

    private TGridView gridView;

    /**
     * The context is used only to build the inflater and is not stored.
     */
    public PhotoBitmapAdapter(Context context, List<Object> items, TGridView gridView, boolean selectable) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        PhotoFolder folder = (PhotoFolder) items.get(position);
        String fileName = folder.getFirstPath();
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.box_photo_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.photo_iv);
            holder.selectMark = convertView.findViewById(R.id.photo_select);
            holder.nameText = (TextView) convertView.findViewById(R.id.photo_folder_name);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
            // Resetting to the placeholder keeps a recycled cell from showing the previous
            // folder's image.
            holder.image.setImageResource(R.drawable.photo_default_img);
        }

        if (gridView.measuring) {
            return convertView;
        }

        holder.nameText.setText(folder.getFolderName() + "(" + folder.getCount() + ")");
        // The tag must be set before loadBitmap, because the callback finds the view by this path.
        holder.image.setTag(fileName);

        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(fileName, new BitmapCache.BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, String path) {
                // Looking up by tag instead of holding holder.image means a cell recycled for
                // another folder no longer matches, so the view is null and the result is dropped.
                ImageView view = (ImageView) gridView.findViewWithTag(path);
				if (bitmap != null && view != null) {
                    view.setImageBitmap(bitmap);
				}
			}
		}, 0);

		// A non-null return is shown at once; null leaves the placeholder, and only the callback
		// above sets the bitmap later.
		if (bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		} else {
			holder.image.setImageResource(R.drawable.photo_default_img);
		}

        // Visible only with select mode on and the folder selected; GONE otherwise.
        if (selectMode && folder.isSelected()) {
            holder.selectMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectMark.setVisibility(View.GONE);
        }

        return convertView;
    }

}
