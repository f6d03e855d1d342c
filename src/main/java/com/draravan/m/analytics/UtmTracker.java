/*
 * Carries UTM query parameters from an incoming link to code that can act on them. trackUtmParams
 * collects the parameters whose names start with utm on a background thread. It then posts a
 * sticky EventBus event holding the link and those parameters. openWithUtm, called on that posted
 * object, may open a tracking page, removes the sticky event and reports a request event.
 */
package com.draravan.m.analytics;

import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.draravan.m.feature.browser.resident.ResidentBrowserLauncher;
import com.draravan.m.feature.browser.resident.ResidentBrowserRequest;
import com.draravan.m.network.NetworkEnvironment;
import com.sensorsdata.analytics.android.sdk.SALog;
import com.calneno.common.tool.ThreadUtils;

import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UtmTracker {

    private final String url;
    private final JSONObject params;

    public UtmTracker(String url, JSONObject params) {
        this.url = url;
        this.params = params;
    }

    /**
     * Nothing is posted when the link has no query or no key starting with utm; e.g.
     * ?utm_source=a&id=1 posts {utm_source: "a"}.
     */
    public static void trackUtmParams(@NonNull Uri uri) {
        ThreadUtils.execute(() -> {
            try {
                final Set<String> paramNames = uri.getQueryParameterNames();
                if (paramNames != null && paramNames.size() > 0) {
                    JSONObject params = new JSONObject();
                    for (String k : paramNames) {
                        if (k.startsWith("utm")) {
                            params.put(k, uri.getQueryParameter(k));
                        }
                    }
                    if (params.length() > 0) {
                        EventBus.getDefault().postSticky(new UtmTracker(uri.toString(), params));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void openWithUtm(FragmentActivity activity) {
        // For links that are not http or https, builds baseUrl/utm-track with every stored
        // parameter plus link=url and opens it in the resident browser.
        if (!URLUtil.isNetworkUrl(url)) {
            final Uri.Builder uriBuilder = Uri.parse(NetworkEnvironment.getBaseUrl(false)
                + "/utm-track").buildUpon();
            final Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                uriBuilder.appendQueryParameter(key, params.optString(key));
            }
            uriBuilder.appendQueryParameter("link", url);
            final ResidentBrowserRequest request = new ResidentBrowserRequest();
            request.url = uriBuilder.build().toString();
            new ResidentBrowserLauncher().open(activity, request);
        }
        try {
            // Removing the sticky event keeps later subscribers from handling the same link.
            // obj_id and obj_type are added to the stored params object itself before it is
            // reported.
            EventBus.getDefault().removeStickyEvent(UtmTracker.class);
            params.put("obj_id", url);
            params.put("obj_type", "app_open");
            SensorsTracker.getInstance().track(AnalyticsEvents.REQUEST, params);
        } catch (Exception e) {
            SALog.i("SA.SensorsDataAPI", "trackUTM:" + e);
        }
    }
}
