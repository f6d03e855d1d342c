/*
 * Tab callbacks, where only onTabClick must be implemented.
 */
package com.draravan.app.feature.home.tab;

public interface TabListener {

    default void onTabChanged(String tag) {}

    void onTabClick(TabConfig.TabItem tab);

    default String getTag() {
        return null;
    }
}
