/*
 * Builds OkHttp requests for the app's API endpoints and runs them asynchronously. Each endpoint
 * method calls get or post. Both put the common parameters from ApiParams into the URL query; get
 * adds the endpoint's own key/value pairs to the query, while post puts them in a form body. The
 * result is an ApiCall that holds the request and the type of the data field. ApiCall.enqueue
 * sends it on App's shared client, parses the body on OkHttp's thread and closes the response. It
 * then posts to the main thread either onResponse or onError, always followed by onFinish.
 */
package com.draravan.m.network.zapi;

import android.os.Handler;
import android.os.Looper;

import com.app.common.util.AppContextHolder;
import com.draravan.app.feature.home.tab.TabConfig;
import com.draravan.m.common.App;
import com.draravan.m.feature.locale.LanguageSelector;
import com.draravan.m.lib.R;
import com.draravan.m.network.ApiParams;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.network.xapi.response.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import app.order.OrderListResponse;
import app.order.RebookOrderInfo;
import callback.ApiCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The app's API: each method builds a request to NetworkEnvironment's API host with the common
 * parameters; enqueue runs it on the app's OkHttp client and hands the data of the
 * {"status","msg","data"} answer to the callback.
 */
public class ZApiClient {
    /**
     * Created eagerly when the class loads; getInstance and getService both return this same
     * object.
     */
    private static final ZApiClient INSTANCE = new ZApiClient();

    public static ZApiClient getInstance() {
        return INSTANCE;
    }

    public static ZApiClient getService() {
        return INSTANCE;
    }

    /** The home bottom-tab config newer than version, if any. */
    public ApiCall<TabConfig> loadHomeBottomTabsConfig(String version) {
        // A null version is sent as an empty "version=" parameter.
        return get("/v2/config/home_bottom_tabs", TabConfig.class, "version", version);
    }

    /** Reports where the install came from. */
    public ApiCall<JsonElement> storeInstallChannel(String type, String channel, String data, String source) {
        return post("/v2/app/install_channel", JsonElement.class,
                "type", type, "channel", channel, "data", data, "source", source);
    }

    public ApiCall<LanguageSelector> getLanguageList(String lang) {
        return get(LanguageSelector.LANGUAGE_LIST_URL, LanguageSelector.class, LanguageSelector.LANGUAGE_KEY, lang);
    }

    /** A share link of url for one platform. */
    public ApiCall<String> genShareLink(String url, String platform) {
        return post("/v2/share/link", String.class, "url", url, "platform", platform);
    }

    public ApiCall<RebookOrderInfo> getOrderInfo(String orderId) {
        return get("/v2/order/info", RebookOrderInfo.class, "order_id", orderId);
    }

    /** Orders by comma-separated ids. */
    public ApiCall<OrderListResponse> getOrderInfos(String orderIds) {
        return get("/v2/order/infos", OrderListResponse.class, "order_ids", orderIds);
    }

    private static <T> ApiCall<T> get(String path, Type type, String... keyValues) {
        // HttpUrl.get throws IllegalArgumentException if host plus path is not a valid http or
        // https URL, so a bad host fails here, before any ApiCall exists.
        HttpUrl.Builder url = HttpUrl.get(NetworkEnvironment.getApiHost() + path).newBuilder();
        for (Map.Entry<String, String> entry : ApiParams.getCommonParams().entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        // keyValues must alternate key and value; an odd count throws
        // ArrayIndexOutOfBoundsException when the last key is read.
        for (int i = 0; i < keyValues.length; i += 2) {
            url.addQueryParameter(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return new ApiCall<>(new Request.Builder().url(url.build()).build(), type);
    }

    private static <T> ApiCall<T> post(String path, Type type, String... keyValues) {
        // For a POST the common parameters still go in the URL query; only the endpoint's own
        // pairs go into the form body.
        HttpUrl.Builder url = HttpUrl.get(NetworkEnvironment.getApiHost() + path).newBuilder();
        for (Map.Entry<String, String> entry : ApiParams.getCommonParams().entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            // A null value is sent as an empty field, just as in get.
            body.add(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return new ApiCall<>(new Request.Builder().url(url.build()).post(body.build()).build(), type);
    }

    public static class ApiCall<T> {
        /**
         * Static, so all calls share one handler on the main looper; OkHttp runs its callbacks on
         * its own threads, and this handler moves them to the UI thread.
         */
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final Request request;
        private final Type type;

        ApiCall(Request request, Type type) {
            this.request = request;
            this.type = type;
        }

        public void enqueue(ApiCallback<? super T> callback) {
            App.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MAIN.post(() -> {
                        // A transport failure, with no HTTP answer, is reported with code -1 and a
                        // fixed string resource.
                        callback.onError(-1, AppContextHolder.getContext().getString(R.string.net_error_request));
                        callback.onFinish();
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    Response<T> answer = null;
                    try {
                        // The body is read here, off the main thread, because string() blocks
                        // until the whole body has arrived.
                        String body = response.body() == null ? "" : response.body().string();
                        // A non-2xx status leaves answer null, so onError gets the HTTP code; for
                        // example, a 500 gives onError(500, …).
                        if (response.isSuccessful()) {
                            answer = new Gson().fromJson(body, TypeToken.getParameterized(Response.class, type).getType());
                        }
                    } catch (Exception e) {
                        answer = null;
                    } finally {
                        // Closing in finally releases the connection whether the status was good,
                        // bad or the parsing threw.
                        response.close();
                    }
                    // The lambda below needs an effectively final copy of answer.
                    final Response<T> result = answer;
                    MAIN.post(() -> {
                        // Data reaches onResponse only when the parsed answer's isSuccess holds;
                        // otherwise its status and msg go to onError.
                        if (result != null && result.isSuccess()) {
                            callback.onResponse(result.getData());
                        } else {
                            callback.onError(result == null ? response.code() : result.getStatus(),
                                    result == null ? AppContextHolder.getContext().getString(R.string.net_error_request) : result.getMsg());
                        }
                        // onFinish runs after either branch, so a caller can put its cleanup
                        // there.
                        callback.onFinish();
                    });
                }
            });
        }
    }
}
