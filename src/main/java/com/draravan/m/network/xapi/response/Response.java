/*
 * Gson target for API envelopes. The alternate names let "code" or "state" fill status and
 * "message" fill msg, and the data constructor lets EnvelopeCallback wrap a body that is not an
 * envelope.
 */
package com.draravan.m.network.xapi.response;

import com.google.gson.annotations.SerializedName;

/**
 * The API answer envelope: {"status":0,"msg":"","data":...}. Status 0 means success.
 */
public class Response<T> {
    @SerializedName(value = "status", alternate = {"code", "state"})
    private int status;
    @SerializedName(value = "msg", alternate = {"message"})
    private String msg;
    /**
     * Typed by the caller's T; null when the JSON has no data field.
     */
    private T data;

    public Response() {
    }

    public Response(T data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // A missing status field leaves the int at 0, so an envelope without any status counts as
        // success.
        return status == 0;
    }

    @Override
    public String toString() {
        return "Response{status=" + status + ", msg=" + msg + ", data=" + data + "}";
    }
}
