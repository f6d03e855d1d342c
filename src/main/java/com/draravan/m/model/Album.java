/*
 * Mutable holder for one photo folder's id, display name and cover image path; nothing is
 * validated or defaulted, so any getter returns null until its setter runs.
 */
package com.draravan.m.model;

/**
 * A photo folder (media store bucket) and its cover image.
 */
public class Album {
    private String id;
    private String name;
    private String coverPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
