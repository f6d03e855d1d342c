package org.apache.cordova.plugin.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PluginResponseTest {
    @Test
    public void statusZeroIsSuccessAndOneIsError() {
        assertEquals("{\"status\":0,\"message\":\"success\"}", PluginResponse.success().toString());
        assertEquals("{\"status\":0,\"message\":\"ok\",\"data\":[1]}", PluginResponse.success("ok", new int[] {1}).toString());
        assertEquals("{\"status\":1,\"message\":\"error\",\"data\":false}", PluginResponse.error(false).toString());
        assertEquals("{\"status\":1,\"message\":\"url不能为空\"}", PluginResponse.error("url不能为空", null).toString());
    }
}
