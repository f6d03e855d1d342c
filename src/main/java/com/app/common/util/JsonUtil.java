/*
 * Thin wrapper over one shared Gson instance for parsing, serialising, and flattening a JsonObject
 * into string pairs.
 */
package com.app.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson 序列化
 */
public class JsonUtil {

    /**
     * Gson instances are thread-safe, so one instance with default settings serves all callers.
     */
    private static final Gson GSON = new Gson();

    private JsonUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 解析失败或 json 为空时返回 null */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson returns null for null or empty input. Malformed json or a type mismatch throws,
            // and that is caught here as null.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static JsonElement toJsonTree(Object obj) {
        return GSON.toJsonTree(obj);
    }

    /** 第一层键值转为字符串 Map; 基本类型取字符串值, null 跳过, 对象和数组取其 json 文本 */
    public static Map<String, String> toMap(JsonObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            // Primitives keep their raw text, so the string "a" becomes a and the number 5 becomes
            // "5". A nested object such as {"x":1} stays as its json text.
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
