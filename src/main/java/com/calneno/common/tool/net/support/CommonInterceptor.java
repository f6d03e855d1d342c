/*
 * An OkHttp interceptor shared as one instance that adds an Accept-Language header with the
 * default locale's language tag when the request has none.
 */
package com.calneno.common.tool.net.support;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通用请求头：请求未带 Accept-Language 时补上当前语言
 */
public final class CommonInterceptor implements Interceptor {
    public static final CommonInterceptor INSTANCE = new CommonInterceptor();

    private CommonInterceptor() {
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // A header set by the caller wins; with default locale zh_CN the added value is zh-CN.
        if (request.header("Accept-Language") == null) {
            // Requests are immutable, so a rebuilt copy is sent down the chain.
            request = request.newBuilder()
                    .header("Accept-Language", Locale.getDefault().toLanguageTag())
                    .build();
        }
        return chain.proceed(request);
    }
}
