/*
 * A browser page that reuses BrowserActivity's intent with all its extras and only retargets it to
 * this class.
 */
package com.draravan.m.feature.browser;

import android.content.Context;
import android.content.Intent;

/**
 * 每次打开新实例的浏览器页面(链接带 multiplePage 参数)
 */
public class MultiBrowserActivity extends BrowserActivity {

    public static Intent getIntent(Context context, String url) {
        Intent intent = BrowserActivity.getIntent(context, url);
        intent.setClass(context, MultiBrowserActivity.class);
        return intent;
    }
}
