/*
 * Plain holder for one photo folder: name, image count, first and cover paths, a path list and a
 * selection flag. Adapters show the name and count as a caption. They use firstPath as the image
 * to load and as the tag that load callbacks match.
 */
package com.bradarix.applock.box.model;

import java.util.List;

public class PhotoFolder {

    private String folderName;
    private String firstPath;
    private boolean selected = false;
    private int count;
    private String coverPath;
    /**
     * getPaths returns this list itself, so callers share it and can change it.
     */
    private List<String> paths;

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
