/*
 * Holds fields copied from a message's data map. The SerializedName annotations map two fields to
 * snake_case keys when Gson reads JSON.
 */
package com.draravan.app.feature.messaging;

import com.google.gson.annotations.SerializedName;

public class NotificationPayload {

    public String msgType;
    public String title;
    public String text;

    public String url;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("nopush_time")
    public String noPushTime;

}
