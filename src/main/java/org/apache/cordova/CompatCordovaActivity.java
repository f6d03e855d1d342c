/*
 * Exposes the inherited cordovaInterface field so objects outside the activity can reach it.
 */
package org.apache.cordova;

/**
 * AppCompat 版本的 CordovaActivity: onCreate 读取 res/xml/config.xml 得到 preferences 和
 * pluginEntries, 并创建 cordovaInterface; 生命周期、onActivityResult 和权限结果转交给 appView
 * 和 cordovaInterface. 子类自行创建 appView.
 */
public class CompatCordovaActivity extends CordovaActivity {

    public CordovaInterface getCordovaInterface() {
        return cordovaInterface;
    }
}
