/*
 * Holder that ties a plugin and the action it listens on to a url. The plugin and action are fixed
 * at construction, and the url stays null until setUrl is called.
 */
package org.apache.cordova.model;

import org.apache.cordova.plugin.base.BasePlugin;

/**
 * 插件对页面跳转(如返回键)的监听
 */
public class GoPageEvent {
    private final BasePlugin plugin;
    private final String action;
    private String url;

    public GoPageEvent(BasePlugin plugin, String action) {
        this.plugin = plugin;
        this.action = action;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public BasePlugin getPlugin() {
        return plugin;
    }
}
