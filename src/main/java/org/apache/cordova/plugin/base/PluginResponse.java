/*
 * Common reply body for plugins. The factories set status 0 with message "success", or status 1
 * with message "error", unless a message is given, plus optional data. toString serializes the
 * whole object with Gson.
 */
package org.apache.cordova.plugin.base;

import com.google.gson.Gson;

/**
 * 插件统一返回格式, toString() 为 JSON, status 为 0 表示成功
 * 例如 {"status":0,"message":"success","data":...}
 */
public class PluginResponse<T> {
    private int status;
    private String message;
    private T data;

    public static PluginResponse<Object> success() {
        // Gson leaves null fields out by default, so this gives {"status":0,"message":"success"}
        // with no data key.
        return success("success", null);
    }

    public static <T> PluginResponse<T> success(T data) {
        return success("success", data);
    }

    public static <T> PluginResponse<T> success(String msg, T data) {
        PluginResponse<T> response = new PluginResponse<>();
        response.status = 0;
        response.message = msg;
        response.data = data;
        return response;
    }

    public static PluginResponse<Object> error() {
        return error("error", null);
    }

    public static <T> PluginResponse<T> error(T data) {
        return error("error", data);
    }

    public static <T> PluginResponse<T> error(String msg, T data) {
        PluginResponse<T> response = new PluginResponse<>();
        response.status = 1;
        response.message = msg;
        response.data = data;
        return response;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
