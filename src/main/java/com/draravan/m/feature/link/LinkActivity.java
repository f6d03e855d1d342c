/*
 * Receives link intents and takes the link from a saved preference or from the intent data. It
 * then either opens the link in a custom tab or routes it through AppLinkRouter and finishes.
 * createIntent and openLink build the intent that marks the CustomTabs source. Each intent, first
 * or new, also goes to OpenInstall's wake-up check with LinkHandler's shared listener before it is
 * handled. The activity finishes on any resume after the first.
 */
package com.draravan.m.feature.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.mobile.util.AppLinkRouter;
import com.app.common.util.ActivityUtil;
import com.app.common.util.PrefsUtils;

/**
 * Resolves incoming links.
 */
public class LinkActivity extends AppCompatActivity {

    public static final String KEY_URL = "link_url";
    public static final String KEY_FROM = "link_from";
    public static final String VALUE_DEFAULT = "default";
    public static final String VALUE_CUSTOM_TABS = "CustomTabs";

    /**
     * -1 before any resume, 1 during the first resume, 0 on every later one.
     */
    private int resumeState = -1;

    /**
     * 创建打开链接的Intent
     *
     * @param link    链接
     */
    public static Intent createIntent(Context context, String link, String from) {
        // If Uri.parse throws, the intent is returned without data, and extractLink then yields
        // null for it.
        Intent intent = new Intent(context, LinkActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra(KEY_FROM, from);
        }
        try {
            intent.setData(Uri.parse(link));
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * 打开链接
     *
     * @param link    链接
     */
    public static boolean openLink(@NonNull Context context, @NonNull String link) {
        // Always returns true and always marks the source as CustomTabs, so handleIntent opens the
        // link in a custom tab.
        context.startActivity(LinkActivity.createIntent(context, link, VALUE_CUSTOM_TABS));
        return true;
    }

    /**
     * A link saved under KEY_URL in preferences wins and is removed once read. Otherwise the
     * intent's data URI is used, preferring its link query parameter and falling back to the whole
     * URI, e.g. ?link=abc yields abc. The data is then cleared so a later call on the same intent
     * finds nothing. Any exception leaves link null or as set so far.
     */
    public static String extractLink(Activity activity) {
        String link = null;
        try {
            Intent intent = activity.getIntent();
            if (PrefsUtils.contains(KEY_URL)) {
                link = PrefsUtils.getString(KEY_URL, null);
                PrefsUtils.remove(KEY_URL);
            } else {
                Uri uri = intent.getData();
                if (uri != null) {
                    link = uri.getQueryParameter("link");
                    if (TextUtils.isEmpty(link)) {
                        link = uri.toString();
                    }
                    intent.setData(null);
                }
            }
        } catch (Exception e) {
        }
        return link;
    }

    private void handleIntent() {
        String link = extractLink(this);
        // Only the CustomTabs source keeps the activity open; other links are routed, and the
        // activity finishes if it is still alive.
        if (getIntent() != null && VALUE_CUSTOM_TABS.equals(getIntent().getStringExtra(KEY_FROM))) {
            AppLinkRouter.openInCustomTab(this, link);
        } else {
            AppLinkRouter.handleUri(this, link);
            if (ActivityUtil.isAlive(this)) {
                finish();
            }
        }
    }

    /**
     * True if page is first resumed
     */
    public boolean isFirstResumed() {
        return resumeState == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeNavigator.initOpenInstall();
        com.fm.openinstall.OpenInstall.getWakeUp(getIntent(), LinkHandler.getInstance().getListener());
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs before handleIntent because extractLink reads the link from getIntent().
        super.onNewIntent(intent);
        com.fm.openinstall.OpenInstall.getWakeUp(intent, LinkHandler.getInstance().getListener());
        setIntent(intent);
        handleIntent();
    }

    /**
     * Called after every resume.
     *
     * @param firstResumed true on the first resume
     */
    protected void onPageResume(boolean firstResumed) {
        if (!firstResumed && ActivityUtil.isAlive(this)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Any resume after the first makes onPageResume finish the activity, for example when the
        // custom tab opened over it is closed.
        resumeState = resumeState == -1 ? 1 : 0;
        super.onResume();
        onPageResume(isFirstResumed());
    }
}
