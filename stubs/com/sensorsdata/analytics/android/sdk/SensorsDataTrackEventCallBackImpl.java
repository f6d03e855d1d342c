// Stand-in: the base track-event callback that the served Sensors Analytics SDK 5.2.1 lacks; it keeps every event.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public class SensorsDataTrackEventCallBackImpl implements SensorsDataTrackEventCallBack {
    @Override
    public boolean onTrackEvent(String eventName, JSONObject eventProperties) {
        return true;
    }
}
