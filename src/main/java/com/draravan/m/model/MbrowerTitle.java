/*
 * Immutable pair of a page key and its title, both fixed in the constructor; neither is checked,
 * so either may be null.
 */
package com.draravan.m.model;

/**
 * A page title remembered by App.putTitle, keyed by the page URL.
 */
public class MbrowerTitle {
    private final String titleKey;
    private final String titleValue;

    public MbrowerTitle(String titleKey, String titleValue) {
        this.titleKey = titleKey;
        this.titleValue = titleValue;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getTitleValue() {
        return titleValue;
    }
}
