/*
 * Base okhttputils callback that turns a response body into a Response envelope.
 * parseNetworkResponse reads the body, finds T through typeArgument by walking the subclass's
 * generic superclasses, and parses with Gson. The default onError and onResponse only log, so
 * subclasses override them to act on results.
 */
package com.draravan.m.network.xapi.response;

import com.draravan.mobile.util.AppEnvUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * An okhttputils callback that parses the body into Response&lt;T&gt;, T taken from the subclass's
 * type argument. A String T also accepts a body that is not an envelope: it becomes the data.
 */
public abstract class EnvelopeCallback<T> extends Callback<Response<T>> {

    @Override
    public Response<T> parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
        // A missing body becomes an empty string.
        String body = response.body() == null ? "" : response.body().string();
        Type type = typeArgument(getClass());
        // Example: with T = String, the body "OK" becomes a Response whose data is "OK" and whose
        // status stays 0, so isSuccess is true.
        if (type == String.class && !body.trim().startsWith("{")) {
            //noinspection unchecked
            return new Response<>((T) body);
        }
        // Builds Response<T> at runtime, which also works when T is itself parameterised, such as
        // a List of some model; an empty body makes Gson return null.
        return new Gson().fromJson(body, TypeToken.getParameterized(Response.class, type).getType());
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        AppEnvUtils.logError(e);
    }

    @Override
    public void onResponse(Response<T> response, int id) {
        AppEnvUtils.logDebug(String.valueOf(response));
    }

    /** The first concrete type argument found walking up from cls; Object when there is none. */
    static Type typeArgument(Class<?> cls) {
        // Walking up lets an indirect subclass, one that extends a class which in turn extends
        // EnvelopeCallback with a concrete type, still find that type.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // Type variables and wildcards are skipped, so a generic intermediate class passes
                // the search up to a level that names a real type.
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        // Falling back to Object makes Gson parse data into maps and lists.
        return Object.class;
    }
}
