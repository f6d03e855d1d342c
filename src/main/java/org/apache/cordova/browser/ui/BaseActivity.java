/*
 * Activity base that records whether it is in the foreground: onTop is true after resume and false
 * after pause.
 */
package org.apache.cordova.browser.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 记录页面是否在前台
 */
public class BaseActivity extends AppCompatActivity {
    protected boolean onTop;

    public boolean isOnTop() {
        return onTop;
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so a subclass that calls super first already sees onTop as
        // true.
        onTop = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        onTop = false;
        super.onPause();
    }
}
