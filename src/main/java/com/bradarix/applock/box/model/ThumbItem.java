/*
 * Media item that adds a separate thumbnail path, which PhotoGridAdapter loads in mode 1.
 */
package com.bradarix.applock.box.model;

/**
 * For showing thumbs
 */
public class ThumbItem extends MediaItem {
    private String thumbPath;
    public String getThumbPath() {
        return thumbPath;
    }
    public void setTitle(String label) {
    }
    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

}
