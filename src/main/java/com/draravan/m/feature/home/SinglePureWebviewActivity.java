/*
 * Browser screen that shows a single page, with top-bar arguments appended to its URL, and adds
 * pull-to-refresh that reloads it.
 */
package com.draravan.m.feature.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draravan.m.feature.browser.BrowserActivity;

public class SinglePureWebviewActivity extends BrowserActivity {


    public static Intent getArSingleSiteIntent(Context context, String targetUrl) {
        Intent intent = new Intent(context, SinglePureWebviewActivity.class);
        intent.putExtra("param_url", BrowserActivity.appendTopbarArgs(targetUrl));
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees it during its own setup.
        isMirrored = true;
        super.onCreate(savedInstanceState);
        // Refresh is enabled only when the base class created both views; the spinner is stopped
        // 20 ms after the reload call, not when the page finishes loading.
        if(swipeRefreshLayout!=null&&webViewHelper!=null){
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(() -> {

                // 下拉刷新：重新加载当前页面，随后结束刷新动画
                super.onReload(webViewHelper.getWebView());
                swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 20);

            });
        }
    }

}
