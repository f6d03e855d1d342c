/*
 * Performs HTTP requests for the caller with OkHttpUtils and reports the parsed JSON back through
 * callbackContext. sendRequest resolves relative URLs against the environment base URL, merges the
 * common API params with the caller's parameters, adds headers and sets a cache policy before
 * executing. request and readHttpCache share this path and differ only in that policy and in how
 * the response is unwrapped. RequestCallback then handles the response: parseNetworkResponse first
 * syncs the login state when the token header changes, then passes the body to logResponse and
 * cacheResponse. After that, onResponse or onError sends the result.
 */
package io.flutter.plugins

import android.text.TextUtils
import android.webkit.URLUtil
import com.draravan.m.common.App
import com.draravan.m.model.Account
import com.draravan.m.network.ApiParams
import com.draravan.m.network.NetworkEnvironment
import com.draravan.m.network.xapi.response.ResponseCallback
import com.draravan.mobile.util.CookieStore
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.builder.HasParamsable
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder
import com.zhy.http.okhttp.request.RequestCall
import com.app.common.util.JsonUtils
import com.app.common.util.NetworkUtil
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.Response
import org.apache.cordova.util.CookieUtils
import org.json.JSONObject
import java.io.IOException
import java.util.Locale

class RequestPlugin : HostedPlugin() {
    override fun handleMethod(
        method: String,
        obj: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        if (obj == null) {
            callbackContext.sendJsonResult(buildError())
            return true
        }

        if ("request" == method) {
            return sendRequest(method, obj, callbackContext)
        }

        if ("readHttpCache" == method) {
            return sendRequest(method, obj, callbackContext)
        }

        return super.handleMethod(method, obj, callbackContext)
    }

    private fun sendRequest(
        method: String,
        obj: JSONObject,
        callbackContext: CallbackContext
    ): Boolean {
        var url = obj.optString("url")
        val httpMethod = obj.optString("method", "GET")
        val cache = obj.optString("cache")
        val params = obj.optJSONObject("parameters")
        val heads = obj.optJSONObject("head_parameters")
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(httpMethod)) {
            callbackContext.sendJsonResult(buildError(message = "url or method is empty"))
            return true
        }

        var taskRequest: OkHttpRequestBuilder<*>? = null
        var paramsable: HasParamsable? = null

        // Method names match case-insensitively, so "post" becomes "POST"; Locale.ENGLISH keeps
        // the uppercase mapping independent of the device locale.
        val upperMethod = httpMethod.uppercase(Locale.ENGLISH)
        // A leading slash marks a path on the current environment, so "/v1/items" becomes the base
        // URL followed by that path. Any other value must be an http or https URL.
        if (url.startsWith("/")) {
            url = NetworkEnvironment.getBaseUrl() + url
        } else if (!URLUtil.isNetworkUrl(url)) {
            callbackContext.sendJsonResult(buildError(message = "error url"))
            return true
        }
        // requestUrl is what gets fetched, while url stays free of query parameters and is what
        // RequestCallback reports from getUrl.
        var requestUrl: String? = url
        val paramsMap = ApiParams.getCommonParams()
        when (upperMethod) {
            "GET" -> {
                val getBuilder = OkHttpUtils.get()
                taskRequest = getBuilder
                paramsable = getBuilder
            }

            "POST" -> {
                // common params go into the query string, request params into the form body
                requestUrl = OkHttpUtils.get().appendParams(url, paramsMap)
                val postBuilder = OkHttpUtils.post()!!
                taskRequest = postBuilder
                paramsable = postBuilder
            }

            else -> {
                callbackContext.sendJsonResult(buildError(message = "error method"))
                return true
            }
        }

        // The caller's values overwrite common params that have the same key. For POST this merge
        // happens after the query string was built, so the query holds only the common params
        // while the form body gets the merged map.
        if (params != null && params.length() > 0) {
            val tmpParamMap = JsonUtils.toMap(params) as HashMap<String, String>
            paramsMap.putAll(tmpParamMap)
        }
        if (taskRequest != null) {
            paramsable?.params(paramsMap)
        }

        if (heads != null && heads.length() > 0) {
            val headParamMap = JsonUtils.toMap(heads) as HashMap<String, String>
            taskRequest?.headers(headParamMap)
        }

        val callback = RequestCallback(method, callbackContext, this, url)
        // readHttpCache always uses the cache policy. For request, a cache value of "1" selects
        // network with cache fallback, and any other value leaves the policy unset here.
        if ("readHttpCache" == method) {
            callback.cachePolicy = "cache"
        } else if ("1" == cache) {
            callback.cachePolicy = "network_else_cache"
        }
        taskRequest?.url(requestUrl)?.build()?.execute(callback)

        return true
    }

    /**
     * Per-request callback that keeps the calling method name so it can unwrap readHttpCache
     * responses; it reaches back to the plugin to build results and to get the host activity.
     */
    class RequestCallback(
        private val method: String,
        private val callbackContext: CallbackContext,
        private val plugin: RequestPlugin,
        private val url: String
    ) : ResponseCallback<String?>() {
        override fun getUrl(call: RequestCall): String {
            return url
        }

        /**
         * The body must be a JSON object, and a null or non-JSON body throws and is reported
         * through onError. For readHttpCache only the data field is returned, so {"data":[1,2]}
         * yields [1,2]; if data is absent, the whole object is sent as it is for request.
         */
        override fun onResponse(response: String?, id: Int) {
            try {
                val json = JSONObject(response!!)
                if ("readHttpCache" == method) {
                    val data = json.opt("data")
                    if (data != null) {
                        callbackContext.sendJsonResult(
                            plugin.buildResult(
                                "0",
                                "",
                                data
                            )
                        )
                        return
                    }
                }

                callbackContext.sendJsonResult(plugin.buildResult("0", "", json))
            } catch (e: Exception) {
                onError(null, e,id)
            }
        }

        /**
         * Reached from parseNetworkResponse, so the body is logged and cached before onResponse
         * parses it.
         */
        override fun processResponseBody(s: String?, id: Int): String? {
            logResponse(s)
            cacheResponse(s)
            return s
        }

        /**
         * Picks the code from connectivity at the moment of the error: 601 when no network is
         * connected, otherwise 602. Parse failures from onResponse also arrive here, with a null
         * call.
         */
        override fun onError(call: Call?, e: Exception, id: Int) {
            callbackContext.sendJsonResult(if (NetworkUtil.isNetworkConnected())
                    plugin.buildResult(
                        "602",
                        "请求出错",
                    )
            else
                    plugin.buildResult(
                        "601",
                        "网络未连接",
                    )
            )
        }

        /**
         * Runs on the raw OkHttp response before onResponse receives the returned string.
         */
        @Throws(IOException::class)
        override fun parseNetworkResponse(response: Response, id: Int): String? {
            // a changed token header means the login state may have changed; sync it from the cookies
            val authorization = response.header("token")
            if (authorization != null) {
                val account = App.getInstance().account
                // Only a token that differs from the stored one triggers the sync, so later
                // responses with the same token skip it.
                if (account.token != authorization) {
                    account.token = authorization
                    // The Set-Cookie values of this response are saved through CookieStore before
                    // the cookie map is read below.
                    val list: List<Cookie> = Cookie.parseAll(response.request().url(), response.headers())
                    CookieStore.saveCookies(list)
                    val cookies = CookieUtils.getCookies()
                    if (cookies != null) {
                        val userId = cookies["userid"] as String?
                        val login = (cookies["erc_login"] as String?).equals("1")
                        if (login) {
                            account.setLogined(true)
                            account.setUserId(userId)
                        } else {
                            account.setLogined(false)
                        }
                    }

                    // Runs the app-wide login or logout with the host activity, according to the
                    // flag just set.
                    if (account.isLogined()) {
                        Account.login(plugin.host.getActivityProvider().getActivity(), account,null)
                    } else {
                        Account.logout(plugin.host.getActivityProvider().getActivity())
                    }
                }
            }
            // The body can be read only once, and this is the single read; a null body passes null
            // on, which onResponse then reports as an error.
            return processResponseBody(response.body()?.string(), id)
        }
    }
}
