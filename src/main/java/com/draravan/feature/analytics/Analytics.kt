/*
 * Keeps one process-wide flag in the companion object, so init logs the package name once and
 * trackEvent logs events only after that first init. Nothing else is done with the data.
 */
package com.draravan.feature.analytics

import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * TikTok event reporter. The TikTok SDK is not in this build and nothing is sent over the
 * network: init and each tracked event are only written to the log.
 */
class Analytics {

    companion object {

        private const val TAG = "Analytics"

        /**
         * Flips to true on the first init and is never reset, so it gates trackEvent for the rest
         * of the process.
         */
        private var inited = false

        /**
         * Called from every splash start; only the first call of the process counts.
         */
        @JvmStatic
        fun init(context: Context) {
            if (inited) {
                return
            }
            inited = true
            Log.i(TAG, "init: " + context.packageName)
        }

        /**
         * Events tracked before init are dropped.
         */
        @JvmStatic
        fun trackEvent(eventName: String, params: JSONObject) {
            if (!inited) {
                return
            }
            Log.i(TAG, "trackEvent: $eventName $params")
        }
    }
}
