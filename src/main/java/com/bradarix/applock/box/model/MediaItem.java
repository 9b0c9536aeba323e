/*
 * Serializable media entry holding a file path and a selection flag that adapters read for their
 * select mark; new items start unselected.
 */
package com.bradarix.applock.box.model;

import java.io.Serializable;

public class MediaItem implements Serializable {

    private String path;
    private boolean selected = false;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDescription(String description) {
    }

}
