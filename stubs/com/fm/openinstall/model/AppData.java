// Stand-in for the OpenInstall SDK (com.fm.openinstall): channel code and custom data of an install or wake-up.
package com.fm.openinstall.model;

public class AppData {
    private String channel;
    private String data;

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
