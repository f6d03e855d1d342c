// Stand-in for okhttputils (com.zhy.http.okhttp): POST form request builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key or value are dropped here; okhttputils passes every
                // entry to FormBody.Builder.add, which rejects null.
                if (e.getKey() != null && e.getValue() != null) body.add(e.getKey(), e.getValue());
            }
        }
        return new RequestCall(newRequestBuilder(url).post(body.build()).build());
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        if (params == null) params = new LinkedHashMap<>();
        params.put(key, val);
        return this;
    }
}
