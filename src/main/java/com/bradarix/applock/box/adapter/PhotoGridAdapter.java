/*
 * Binds ThumbItem entries to single-image grid cells with a selection mark. The mode given at
 * construction picks the source. Mode 1 loads the item's thumbnail path through Glide. Any other
 * mode loads the full path through BitmapCache, with a callback matched to the cell by tag.
 * Holders are kept in view tags, and measuring passes return the cell unbound.
 */
package com.bradarix.applock.box.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradarix.applock.R;
import com.bradarix.applock.box.loader.BitmapCache;
import com.bradarix.applock.box.model.ThumbItem;
import com.bradarix.applock.view.TGridView;

import java.util.List;

public class PhotoGridAdapter extends BaseFileAdapter {

    public static class GridCellHolder {
        public ImageView image;
        public View selectMark;
    }

    protected LayoutInflater inflater;
    private Context context;
    private TGridView gridView;
    private int mode;

    /**
     * mode is private and never reassigned after this, so the image source is fixed for the
     * adapter's lifetime.
     */
    public PhotoGridAdapter(Context context, List<Object> items, TGridView gridView, boolean selectMode, int mode) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from(context);
        this.selectMode = selectMode;
        this.mode = mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridCellHolder holder;
        ThumbItem item = (ThumbItem) items.get(position);
        final String fileName = item.getPath();
        final String thumbFilePath = item.getThumbPath();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_gridview_item, null);
            holder = new GridCellHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.photo_iv);
            holder.selectMark = convertView.findViewById(R.id.photo_select);
            // New cells start with the mark hidden until binding decides.
            holder.selectMark.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (GridCellHolder) convertView.getTag();
        }

        if (gridView.measuring) {
            return convertView;
        }

        // The tag is always the full path, even in mode 1 where Glide loads thumbPath; the
        // BitmapCache callback matches on it.
        holder.image.setTag(fileName);

        // The placeholder goes in before either load so a recycled cell never shows the previous
        // item's image.
        holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_default_img));
        if (mode == 1 ) {
            com.bumptech.glide.Glide.with(context).load("file://" + thumbFilePath).into(holder.image);
        } else {
            Bitmap bitmap = BitmapCache.getInstance().loadBitmap(fileName, new BitmapCache.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String path) {
                    // Looking up by tag skips cells that were recycled for a different path before
                    // the bitmap arrived.
                    ImageView image = (ImageView) gridView.findViewWithTag(path);
                    if (bitmap != null && image != null) {
                        image.setImageBitmap(bitmap);
                    }
                }
            }, 0);
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            } else {
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_default_img));
            }
        }

        // Nested ternary: the mark is visible only if selectMode is true and the item is selected;
        // with selectMode false it is hidden whatever the item's state.
        int markVisibility = this.selectMode ? item.isSelected() ? View.VISIBLE : View.GONE : View.GONE;
        holder.selectMark.setVisibility(markVisibility);

        return convertView;
    }

}
