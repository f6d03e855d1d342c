/*
 * Builds and runs JavaScript that pushes native events and state into a WebView page. trigger and
 * dispatchEvent run their script at once through evaluateJavascript. The get...Js methods only
 * return javascript: URLs for the caller to load. Several methods are plain aliases of others.
 */
package com.draravan.mobile.util;

import android.webkit.WebView;

import com.app.common.util.NetworkUtil;
import com.google.gson.Gson;

import org.apache.cordova.model.IPInfo;

/**
 * Scripts the app sends into its web pages. The data arguments are JavaScript expressions
 * (e.g. "'{}'" or a JSON object); null sends the event without data.
 */
public class JsBridgeUtil {
    public static final String NETWORK_EVENT = "app:networkChange";

    /** Calls window.zzc.trigger(name[, data]) in the page. */
    public static void trigger(WebView webView, String name, String data) {
        if (webView == null) {
            return;
        }
        // name goes between single quotes as it stands, and data goes in as raw script. For
        // example, name "x" with data "{a:1}" gives 'x', {a:1}.
        String args = "'" + name + "'" + (data == null ? "" : ", " + data);
        // The window.zzc && guard makes the call do nothing on pages without that object. The
        // result callback is null, so nothing is read back.
        webView.evaluateJavascript("window.zzc && window.zzc.trigger(" + args + ");", null);
    }

    /** Dispatches a DOM CustomEvent named name on document, data as its detail. */
    public static void dispatchEvent(WebView webView, String name, String data) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("document.dispatchEvent(new CustomEvent('" + name + "', {detail: "
                + (data == null ? "null" : data) + "}));", null);
    }

    public static void sendEvent(WebView webView, String name, String data) {
        dispatchEvent(webView, name, data);
    }

    public static void fireEvent(WebView webView, String name, String data) {
        dispatchEvent(webView, name, data);
    }

    /** A javascript: URL that stores the current network state in window.zzc.network. */
    public static String getNetworkJs() {
        return "javascript:window.zzc && (window.zzc.network = {available: " + NetworkUtil.isNetworkAvailable()
                + ", type: " + NetworkUtil.getNetworkType().getValue() + "});";
    }

    public static String getNetworkStateJs() {
        return getNetworkJs();
    }

    public static String getNetworkEventName() {
        return NETWORK_EVENT;
    }

    /** A javascript: URL that stores the location in window.zzc.userLocation; "" for none. */
    public static String getUserLocationJs(IPInfo ipInfo) {
        if (ipInfo == null) {
            // With an IPInfo, its Gson JSON serves as an object literal in the script.
            return "";
        }
        return "javascript:window.zzc && (window.zzc.userLocation = " + new Gson().toJson(ipInfo) + ");";
    }
}
