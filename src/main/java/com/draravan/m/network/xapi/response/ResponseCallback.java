/*
 * Turns an okhttputils response into T, logs it and, unless the policy is "network", writes it to
 * a file named from the cache key. onBefore sets the cache key to the request URL without its
 * query, unless setCacheKey already gave one. parseNetworkResponse then runs logResponse,
 * cacheResponse and parse on the body, in that order, and readCache reads the same file back.
 * setCacheKey and setCachePolicy must therefore be called before the request runs.
 */
package com.draravan.m.network.xapi.response;

import android.text.TextUtils;

import com.app.common.util.AppContextHolder;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.FileUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Request;

/**
 * An okhttputils callback that parses the body into T (a String T gets the body itself) and can
 * keep the body in a file cache. The cache policy says how the cache is used: "network" (default,
 * no cache), "network_else_cache" (bodies are cached) or "cache" (a cached body answers without
 * the network when the call goes through HttpExecutor).
 */
public abstract class ResponseCallback<T> extends Callback<T> {
    public static final String POLICY_NETWORK = "network";
    public static final String POLICY_NETWORK_ELSE_CACHE = "network_else_cache";
    public static final String POLICY_CACHE = "cache";

    private String cachePolicy = POLICY_NETWORK;
    /**
     * Stays null until setCacheKey or onBefore sets it; while it is null, cacheResponse writes
     * nothing and readCache returns null.
     */
    private String cacheKey;

    public String getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(String cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /** The URL the cache is keyed by: the request URL without its query. */
    public String getUrl(RequestCall call) {
        return withoutQuery(call.getRequest());
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public void onBefore(Request request, int id) {
        if (cacheKey == null) {
            // Requests that differ only in their query share one key: URLs ending in /a?x=1 and
            // /a?x=2 both key to the same string ending in /a.
            cacheKey = withoutQuery(request);
        }
    }

    @Override
    public T parseNetworkResponse(okhttp3.Response response, int id) throws IOException {
        // string() reads the whole body into memory; with no body, null goes on to
        // processResponseBody, and parse then returns null.
        return processResponseBody(response.body() == null ? null : response.body().string(), id);
    }

    /** Logs and caches the body, then turns it into T. */
    public T processResponseBody(String body, int id) {
        logResponse(body);
        cacheResponse(body);
        return parse(body);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        AppEnvUtils.logError(e);
    }

    public void logResponse(String body) {
        AppEnvUtils.logDebug(cacheKey + " -> " + body);
    }

    /** Writes the body to the cache file, unless the policy is "network" or the body is empty. */
    public void cacheResponse(String body) {
        // An empty body is not written, so a body cached earlier is kept.
        if (POLICY_NETWORK.equals(cachePolicy) || TextUtils.isEmpty(body) || cacheKey == null) {
            return;
        }
        File file = cacheFile(cacheKey);
        // The http_cache directory is created on the first write.
        file.getParentFile().mkdirs();
        // The file is overwritten each time; an IOException is only logged, so the caller still
        // gets the parsed result.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppEnvUtils.logError(e);
        }
    }

    /** The cached body for this callback's URL, or null. */
    public String readCache() {
        File file = cacheKey == null ? null : cacheFile(cacheKey);
        return file == null || !file.exists() ? null : FileUtils.readText(file, "UTF-8");
    }

    private T parse(String body) {
        java.lang.reflect.Type type = EnvelopeCallback.typeArgument(getClass());
        // A null body gives null for every T, without going through Gson.
        if (type == String.class || body == null) {
            //noinspection unchecked
            return (T) body;
        }
        return new Gson().fromJson(body, type);
    }

    private static File cacheFile(String key) {
        File dir = new File(AppContextHolder.getContext().getCacheDir(), "http_cache");
        // The file name is the hex of String.hashCode(); for example, the key "a" has hash 97, so
        // its file is named "61".
        return new File(dir, Integer.toHexString(key.hashCode()));
    }

    private static String withoutQuery(Request request) {
        return request.url().newBuilder().query(null).build().toString();
    }
}
