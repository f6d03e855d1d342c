/*
 * Gathers string keys shared by native screens: route and page keys, the main tab and launch
 * target names, a webview id key, the popup page URLs for two hosts, and a temp directory name.
 */
package com.draravan.m.common;

import java.io.File;

import routes.RouteKeys;

public class NativeConstants implements RouteKeys {

    public static final String NATIVE_TO = "native.to";
    public static final String PAGE_ID = "page_id";
    public static final String PAGE_TITLE = "page_title";

    public static final String HOME = "home";
    public static final String SEARCH = "search";
    public static final String ACCOUNT = "account";
    public static final String STORE = "store";
    public static final String HELP = "help";
    public static final String DEALS = "deals";
    public static final String LAUNCH_PAGE = "launch_page";
    public static final String LAUNCH_LOGIN = "launch_login";

    public static final String PARAM_LOAD_IMMEDIATELY = "param_load_immediately_after_inited";
    public static final String WEBVIEW_ID = "webview_id";

    public static final String POPUP_PAGE_URL = "https://m.travel.example/popup-page";
    public static final String POPUP_PAGE_URL_CN = "https://m.travel-cn.example/popup-page";

    /**
     * Starts with the platform file separator, so appending it to a base path gives base/tantu on
     * Android.
     */
    public static final String TEMP_DIR = File.separator + "tantu";
}
