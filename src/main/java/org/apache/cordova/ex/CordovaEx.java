/*
 * Eagerly created singleton that gives the query parameter name under which page links carry app
 * arguments.
 */
package org.apache.cordova.ex;

/**
 * 页面链接中 App 参数的约定
 */
public class CordovaEx {
    private static final CordovaEx INSTANCE = new CordovaEx();

    public static CordovaEx getInstance() {
        return INSTANCE;
    }

    /**
     * 链接中携带 App 参数的 query 名, 例如 ?ERCAppArg=topBar_Remove,nogobackbtn
     */
    public String getZZCAppArg() {
        return "ERCAppArg";
    }
}
