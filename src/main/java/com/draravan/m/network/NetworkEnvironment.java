/*
 * Derives every server address from two preferences. getCurrentHost normalises the stored choice,
 * and getMobileHost, getBaseUrl, getHomeUrl and getApiHost build on it on every call. Changing the
 * preferences therefore redirects later calls without any reset. Only the user agent is cached.
 */
package com.draravan.m.network;

import android.text.TextUtils;
import android.webkit.WebSettings;

import com.app.common.util.AppContextHolder;
import com.app.common.util.AppUtils;
import com.app.common.util.PrefsUtils;

/**
 * The server environment every request goes to: online, develop, or a custom host. The choice and
 * the custom host are preferences (FunTestActivity switches them), so pointing the whole app at
 * another server, e.g. a local backend, needs only the prefs
 * {@value #KEY_HOST} = "custom" and {@value #KEY_CUSTOM_HOST} = "host[:port]" or a full
 * "http://host:port" prefix.
 */
public class NetworkEnvironment {
    public static final String KEY_HOST = "net_env_host";
    public static final String KEY_CUSTOM_HOST = "net_env_custom_host";

    public static final String HOST_ONLINE = "online";
    public static final String HOST_DEVELOP = "develop";
    public static final String HOST_CUSTOM = "custom";

    /** Display names of the two preset hosts, in the order of HOST_ADDRESSES. */
    public static final String[] HOST_NAMES = {"线上环境", "测试环境"};
    /** Host keys: the two presets and the custom slot. */
    public static final String[] HOST_ADDRESSES = {HOST_ONLINE, HOST_DEVELOP, HOST_CUSTOM};

    /**
     * Domains placed after the "m." or "api." label for the two preset hosts.
     */
    private static final String RELEASE_DOMAIN = "travelhub.example";
    private static final String DEVELOP_DOMAIN = "test-host.example";

    /**
     * Built lazily and never reset; the check is unsynchronised, but any thread that builds it
     * produces the same text.
     */
    private static String userAgent;

    /** The host key in use: online, develop or custom. */
    public static String getCurrentHost() {
        // Unknown stored values fall back to online, and custom with an empty custom host does
        // too, so URLs are never built from an empty host.
        String host = PrefsUtils.getString(KEY_HOST, HOST_ONLINE);
        if (HOST_CUSTOM.equals(host) && TextUtils.isEmpty(getCustomHost())) {
            return HOST_ONLINE;
        }
        return HOST_DEVELOP.equals(host) || HOST_CUSTOM.equals(host) ? host : HOST_ONLINE;
    }

    public static void setHost(String host) {
        PrefsUtils.putString(KEY_HOST, host);
    }

    public static String getCustomHost() {
        return PrefsUtils.getString(KEY_CUSTOM_HOST, "");
    }

    public static void setCustomHost(String customHost) {
        PrefsUtils.putString(KEY_CUSTOM_HOST, customHost);
    }

    public static boolean isDevelopHost(String host) {
        return HOST_DEVELOP.equals(host);
    }

    public static boolean isCustomHost(String host) {
        return HOST_CUSTOM.equals(host);
    }

    /** The preset name, or the custom host itself. */
    public static String getHostLabel() {
        String host = getCurrentHost();
        if (isCustomHost(host)) {
            return getCustomHost();
        }
        // Index 1 is the develop name and index 0 the online name.
        return isDevelopHost(host) ? HOST_NAMES[1] : HOST_NAMES[0];
    }

    public static boolean isProduction() {
        return HOST_ONLINE.equals(getCurrentHost());
    }

    public static boolean isTestEnvironment() {
        return !isProduction();
    }

    public static boolean isDevelopBuild() {
        return isDevelopHost(getCurrentHost());
    }

    public static String getReleaseHost() {
        return RELEASE_DOMAIN;
    }

    /**
     * The domain under the first label: "m.test-host.example" gives "test-host.example". An
     * authority with a single label is returned as is.
     */
    public static String extractHost(String authority) {
        // Only the first label is dropped, so "a.b.c.d" gives "b.c.d".
        int dot = authority.indexOf('.');
        return dot < 0 ? authority : authority.substring(dot + 1);
    }

    /** Host (and port) of the mobile site, without scheme. */
    public static String getMobileHost() {
        String host = getCurrentHost();
        if (isCustomHost(host)) {
            String custom = getCustomHost();
            int scheme = custom.indexOf("://");
            return scheme < 0 ? custom : custom.substring(scheme + 3);
        }
        // Preset hosts are their domain with an "m." label in front.
        return "m." + (isDevelopHost(host) ? DEVELOP_DOMAIN : RELEASE_DOMAIN);
    }

    public static String getDefaultAuthority() {
        return getMobileHost();
    }

    /**
     * Scheme and host of the mobile site, no trailing slash. A custom host given with its scheme
     * keeps it; otherwise https, or http when insecure is true.
     */
    public static String getBaseUrl(boolean insecure) {
        String custom = isCustomHost(getCurrentHost()) ? getCustomHost() : "";
        // A custom value without a scheme falls through to the final line, which puts a scheme in
        // front of getMobileHost, that is, the custom value itself.
        if (custom.startsWith("http://") || custom.startsWith("https://")) {
            return custom.endsWith("/") ? custom.substring(0, custom.length() - 1) : custom;
        }
        return (insecure ? "http://" : "https://") + getMobileHost();
    }

    public static String getBaseUrl() {
        return getBaseUrl(false);
    }

    public static String getHomeUrl(boolean insecure) {
        return getBaseUrl(insecure) + "/";
    }

    /** Prefix of the API requests; the custom host serves them too. */
    public static String getApiHost() {
        String host = getCurrentHost();
        if (isCustomHost(host)) {
            // A custom setup serves the API from the site's base, over https unless the custom
            // value itself names http.
            return getBaseUrl(false);
        }
        // Presets put the API under an "api." label on the same domain as the mobile site.
        return "https://api." + (isDevelopHost(host) ? DEVELOP_DOMAIN : RELEASE_DOMAIN);
    }

    /**
     * The WebView's default agent plus the app version; App adds or drops PageMode/InApp by
     * language.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            // Computed once from the WebView default for the app context and then reused for the
            // rest of the process.
            userAgent = WebSettings.getDefaultUserAgent(AppContextHolder.getContext())
                    + " Draravan/" + AppUtils.getVersionName() + " PageMode/InApp";
        }
        return userAgent;
    }
}
