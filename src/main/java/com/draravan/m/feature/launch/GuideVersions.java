/*
 * Decides whether the launch guide is due by comparing a stored guide version with the built-in
 * one, and can record the built-in version.
 */
package com.draravan.m.feature.launch;

import com.app.common.util.PrefsUtils;

/**
 * Up-version for guide
 */
public class GuideVersions {
    /**
     * Up-version for guide
     */
    private static final int CURRENT_GUIDE_VERSION = 5;
    public static final String GUIDE_VERSION_NAME_KEY = "guide_version_name";

    /**
     * A missing key reads as 0, so the guide is due; a stored 4 gives true, while 5 or more gives
     * false.
     */
    public static boolean needsGuide() {
        return PrefsUtils.getInt(GUIDE_VERSION_NAME_KEY, 0) < CURRENT_GUIDE_VERSION;
    }

    public static boolean markCurrentGuideShown() {
        return PrefsUtils.putInt(GUIDE_VERSION_NAME_KEY, CURRENT_GUIDE_VERSION);
    }
}
