/*
 * A plain settings holder: each value goes in through its setter and comes out through its getter,
 * with no checks, copies or locking, so values must be written before other code reads them. Unset
 * fields keep Java defaults: null for the classes, delegate, flavor and selector, 0 for the
 * launcher icon, and false for the release and blue bar flags.
 */
package com.draravan.m.common;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import com.draravan.m.feature.locale.LanguageSelector;

/**
 * App-module settings that the shared code reads through App.appConfig. MainApplication fills it
 * in before any service starts.
 */
public class AppConfig {
    private Class<? extends Activity> mainActivityClass;
    private Class<? extends Activity> launcherActivityClass;
    /**
     * Drawable resource id, 0 until setLauncherIcon is called.
     */
    private int launcherIcon;
    /**
     * Read back through getAdjustDelegate.
     */
    private AppConfigDelegate delegate;
    private String buildFlavor;
    /**
     * False until setRelease is called, so a config that was never filled reads as a non-release
     * build.
     */
    private boolean release;
    private boolean blueTopBarForced;
    private LanguageSelector languageSelector;

    public Class<? extends Activity> getMainActivityClass() {
        return mainActivityClass;
    }

    public void setMainActivityClass(Class<? extends Activity> mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }

    public Class<? extends Activity> getLauncherActivityClass() {
        return launcherActivityClass;
    }

    public void setLauncherActivityClass(Class<? extends Activity> launcherActivityClass) {
        this.launcherActivityClass = launcherActivityClass;
    }

    @DrawableRes
    public int getLauncherIcon() {
        return launcherIcon;
    }

    public void setLauncherIcon(@DrawableRes int launcherIcon) {
        this.launcherIcon = launcherIcon;
    }

    public void setDelegate(AppConfigDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The delegate carries the Adjust tokens and config hook; null when none was set.
     */
    public AppConfigDelegate getAdjustDelegate() {
        return delegate;
    }

    public String getBuildFlavor() {
        return buildFlavor;
    }

    public void setBuildFlavor(String buildFlavor) {
        this.buildFlavor = buildFlavor;
    }

    public boolean isRelease() {
        return release;
    }

    public void setRelease(boolean release) {
        this.release = release;
    }

    /**
     * When true every page gets the blue top bar, whatever its zzcApp argument says.
     */
    public boolean isBlueTopBarForced() {
        return blueTopBarForced;
    }

    public LanguageSelector getLanguageSelector() {
        return languageSelector;
    }

    public void setLanguageSelector(LanguageSelector languageSelector) {
        this.languageSelector = languageSelector;
    }
}
