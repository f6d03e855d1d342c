/*
 * Mutable model for the photo browser: a title, the list of PhotosEntity entries, and showIndex,
 * which picks the entry that opens first.
 */
package com.draravan.m.model;

import java.util.List;

/**
 * What the photo browser shows: a title, the photos and the one to open first.
 */
public class PhotosPluginInfo {
    private String title;
    /**
     * Not checked against photos; for example, 2 only points at a photo when the list has at least
     * three entries.
     */
    private int showIndex;
    private List<PhotosEntity> photos;

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public List<PhotosEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotosEntity> photos) {
        this.photos = photos;
    }

    /**
     * One photo: its image url and an optional description, both plain strings with no checks.
     */
    public static class PhotosEntity {
        private String url;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
