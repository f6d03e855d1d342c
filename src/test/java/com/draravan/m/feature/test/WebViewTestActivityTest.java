/*
 * Checks that WebViewTestActivity loads the URL passed through createIntent, by searching the
 * window's view tree for its WebView and reading its current URL.
 */
package com.draravan.m.feature.test;

import static org.junit.Assert.assertEquals;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewTestActivityTest {
    /**
     * Depth-first search. The loop condition stops at views that are not groups, and null means no
     * WebView was found.
     */
    private static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = web(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void loadsTheGivenUrl() {
        String url = "https://m.travelhub.example/_ljx/plugintest.html";
        WebViewTestActivity screen = Robolectric.buildActivity(WebViewTestActivity.class,
                WebViewTestActivity.createIntent(RuntimeEnvironment.getApplication(), url)).setup().get();

        // The decor view is searched because the WebView's id is not used here.
        assertEquals(url, web(screen.getWindow().getDecorView()).getUrl());
    }
}
