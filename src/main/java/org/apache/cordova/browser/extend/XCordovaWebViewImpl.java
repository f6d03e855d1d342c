/*
 * A CordovaWebViewImpl that also carries the object it was created for, the controller that built
 * it, and the CordovaInterface from init. Plugins that hold the web view can reach all three from
 * it.
 */
package org.apache.cordova.browser.extend;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.browser.controller.BaseWebViewController;

import java.util.List;

/**
 * 记录所属页面(host)和控制器的 CordovaWebViewImpl, 插件通过它找到所在页面
 */
public class XCordovaWebViewImpl extends CordovaWebViewImpl {
    private final Object host;
    private final BaseWebViewController controller;
    private CordovaInterface cordovaInterface;

    /**
     * The controller passes its IControllerView callback as host, which can be null.
     */
    public XCordovaWebViewImpl(CordovaWebViewEngine engine, Object host, BaseWebViewController controller) {
        super(engine);
        this.host = host;
        this.controller = controller;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        // Stored before super.init, so anything super.init starts can already read it through
        // getCordovaInterface.
        this.cordovaInterface = cordova;
        super.init(cordova, pluginEntries, preferences);
    }

    public Object getHost() {
        return host;
    }

    public BaseWebViewController getController() {
        return controller;
    }

    public CordovaInterface getCordovaInterface() {
        return cordovaInterface;
    }
}
