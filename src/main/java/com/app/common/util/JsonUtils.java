/*
 * Flattens the top level of an org.json JSONObject into a map of strings.
 */
package com.app.common.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * org.json 工具
 */
public class JsonUtils {

    private JsonUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 第一层键值转为字符串 Map */
    public static Map<String, String> toMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into text. Unlike JsonUtil.toMap, no key is skipped.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
