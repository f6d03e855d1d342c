/*
 * Describes the colors of a browser top bar; only backgroundColor is computed here, from
 * styleValue, and the other colors and the tint are left for callers to fill. The default style
 * value is the accent color written as a decimal string.
 */
package com.draravan.m.feature.browser;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.app.common.util.AppContextHolder;
import com.draravan.m.lib.R;

/**
 * 导航栏样式. styleValue 为背景色 ARGB 的十进制字符串, 例如 "-65536" 为红色
 */
public class TopbarStyle {
    public String styleValue;
    @ColorInt
    public int backgroundColor = Color.WHITE;
    @ColorInt
    public int titleColor;
    @ColorInt
    public int subtitleColor;
    public ColorStateList iconTint;

    public static String defaultStyleValue() {
        return String.valueOf(accentColor());
    }

    @ColorInt
    public static int accentColor() {
        return ContextCompat.getColor(AppContextHolder.getContext(), R.color.colorAccent);
    }

    /**
     * 深色背景(配白色文字和图标), 同时解析 styleValue 得到 backgroundColor
     */
    public boolean isDark() {
        try {
            // The text is parsed as a long and then narrowed, so an unsigned ARGB string such as
            // "4294901760" also gives -65536. Null or non-numeric text falls back to white, which
            // has luminance 1 and so is not dark.
            backgroundColor = (int) Long.parseLong(styleValue);
        } catch (Exception e) {
            backgroundColor = Color.WHITE;
        }
        return ColorUtils.calculateLuminance(backgroundColor) < 0.5;
    }

    /**
     * 浅色(白色)的文字和图标, 即深色背景
     */
    public boolean isLight() {
        return isDark();
    }
}
