/*
 * Builds the parameters shared by API requests: fixed source and platform values plus the version,
 * channel, language and muid, all read from the helper utilities on every call.
 */
package com.draravan.m.network;

import androidx.collection.ArrayMap;

import com.app.common.util.AppUtils;
import com.app.common.util.MuidUtils;
import com.draravan.mobile.util.ChannelUtils;
import com.draravan.mobile.util.LocaleUtils;

/**
 * Parameters sent with every API request.
 */
public class ApiParams {

    /** A new map on each call, so callers may add their own keys. */
    public static ArrayMap<String, String> getCommonParams() {
        // The values are read fresh each time, so a language change appears on the next request.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("_source", "1");
        params.put("_platform", "android");
        params.put("_version", AppUtils.getVersionName());
        params.put("_channel", ChannelUtils.getChannel());
        params.put("_language", LocaleUtils.getLanguage());
        params.put("_muid", MuidUtils.getMuid());
        return params;
    }
}
