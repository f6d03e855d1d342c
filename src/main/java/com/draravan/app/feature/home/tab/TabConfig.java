/*
 * Holds a tab bar configuration that Gson fills from JSON, plus one TabItem per tab with its URLs,
 * icons, colours and badge settings. isValid() accepts a config only when it has a version and at
 * least one tab. getLocalizedTitle() turns localizedTitles into a JSON tree and looks up the
 * current language tag, then the bare language code, and otherwise falls back to the plain title.
 */
package com.draravan.app.feature.home.tab;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.draravan.m.feature.locale.LocaleStrings;
import com.draravan.mobile.util.LocaleUtils;
import com.app.common.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Tab 配置
 */
public class TabConfig implements Serializable {

    public String version;

    @SerializedName(value = "cache_hit")
    public boolean cacheHit;

    @SerializedName(value = "config_mame")
    public String configName;

    @SerializedName(value = "client_version")
    public String clientVersion;

    public List<TabItem> tabs;

    @SerializedName(value = "bar_background_color")
    public String barBackgroundColor;

    public boolean isValid() {
        // A null or empty version, or a null or empty tab list, makes the config invalid.
        return !TextUtils.isEmpty(version) && tabs != null && tabs.size() > 0;
    }

    /**
     * Tab 属性
     */
    public static class TabItem implements Serializable {

        public String url;

        public String icon;

        public String title;

        public String version;

        @SerializedName(value = "icon_selected")
        public String selectedIcon;

        @SerializedName(value = "tab_id")
        public String tabId;

        @SerializedName(value = "title_color")
        public String titleColor;

        @SerializedName(value = "title_color_selected")
        public String titleSelectedColor;

        @SerializedName(value = "url_open")
        public String urlOpen;

        /**
         * @see #isBadgeHidden()
         */
        @SerializedName(value = "badge_clicked")
        public String badgeClicked;

        @SerializedName(value = "badge_icon")
        public String badgeIcon;

        @SerializedName(value = "localized_titles")
        public LocaleStrings localizedTitles;

        /**
         * Marked transient, so Java serialization of the item leaves it out.
         */
        public transient String cachedTitle;

        public String getLocalizedTitle() {
            if (localizedTitles != null) {
                // Converting to a JSON tree means keys are matched by LocaleStrings' serialized
                // field names, not by getters.
                JsonObject json = JsonUtil.toJsonTree(localizedTitles).getAsJsonObject();
                JsonElement je = json.get(LocaleUtils.getLanguageTag());
                if (je != null) {
                    String localized = je.getAsString();
                    if (!TextUtils.isEmpty(localized)) {
                        return localized;
                    }
                } else {
                    // Reached only when the full tag key is absent; if the tag key is present but
                    // its value is empty, this lookup is skipped and the plain title is returned.
                    je = json.get(LocaleUtils.getLocale().getLanguage());
                    if (je != null) {
                        String defaultName = je.getAsString();
                        if (!TextUtils.isEmpty(defaultName)) {
                            return defaultName;
                        }
                    }
                }
            }
            return title;
        }

        public String getUrl() {
            return url;
        }

        /**
         * 是否隐藏新标签
         */
        public boolean isBadgeHidden() {
            // Null-safe: a null badgeClicked gives false, so the badge stays visible; "HIDE"
            // matches as well.
            return "hide".equalsIgnoreCase(badgeClicked);
        }
    }
}
