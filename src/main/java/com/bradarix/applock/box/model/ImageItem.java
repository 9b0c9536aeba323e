package com.bradarix.applock.box.model;

/**
 * Media item with an optional thumbnail file path.
 */
public class ImageItem extends MediaItem {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
