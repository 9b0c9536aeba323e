/*
 * Binds ImageItem entries to grid cells. In mode 0 Glide loads the item's own path. In any other
 * mode Glide loads the item's file path when that file exists. Otherwise the item goes to
 * CacheLoader, whose callback loads the reported file path into whichever cell still carries the
 * item's path as its tag. Holders live in view tags, and measuring passes return cells unbound.
 */
package com.bradarix.applock.box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradarix.applock.R;
import com.bradarix.applock.box.loader.CacheLoader;
import com.bradarix.applock.box.model.ImageItem;
import com.bradarix.applock.view.TGridView;

import java.io.File;
import java.util.List;

public class ThumbnailAdapter extends BaseFileAdapter {

    public static class GridItemHolder {
        public ImageView image;
        public View selectMark;
    }

    protected LayoutInflater inflater;
    private Context context;
    private TGridView gridView;
    private int mode;

    public ThumbnailAdapter(Context context, List<Object> items, TGridView gridView, boolean selectible, int mode) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from(context);
        this.selectMode = selectible;
        this.mode = mode;
    }

    /**
     * The view is looked up at delivery time, so a cell recycled for another item is skipped. The
     * load also needs a non-null file path.
     */
    private void loadThumbnail(ImageItem item) {
        CacheLoader.getInstance().loadImage(item, new CacheLoader.LoadCallback() {

            @Override
            public void onImageLoaded(ImageItem item) {
                ImageView view = (ImageView) gridView.findViewWithTag(item.getPath());
                if (view != null && item.getFilePath() != null) {
                    com.bumptech.glide.Glide.with(context).load("file://" + item.getFilePath()).into(view);
                }
            }

        }, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_gridview_item, null);
            holder = new GridItemHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.photo_iv);
            holder.selectMark = convertView.findViewById(R.id.photo_select);
            holder.selectMark.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        // The item is read only after this check, so measuring passes never touch the list.
        if (gridView.measuring) {
            return convertView;
        }

        ImageItem item = (ImageItem) items.get(position);
        String fileName = item.getPath();
        // The path tag lets the CacheLoader callback find this cell later.
        holder.image.setTag(fileName);

        // The placeholder first, so a recycled cell does not keep the last item's image during the
        // load.
        holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.photo_default_img));
        if (mode == 0) {
            com.bumptech.glide.Glide.with(context).load("file://" + fileName).into(holder.image);
        } else {
            // Checking that the file exists means a file path whose file is gone falls back to
            // loadThumbnail.
            if (item.getFilePath() != null && new File(item.getFilePath()).exists()) {
                com.bumptech.glide.Glide.with(context).load("file://" + item.getFilePath()).into(holder.image);
            } else {
                loadThumbnail(item);
            }
        }

        // Visible only when select mode is on and the item is selected.
        int markVisibility = this.selectMode ? item.isSelected() ? View.VISIBLE : View.GONE : View.GONE;
        holder.selectMark.setVisibility(markVisibility);

        return convertView;
    }

}
