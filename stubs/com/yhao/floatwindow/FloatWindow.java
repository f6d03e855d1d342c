// Stand-in for FloatWindow (com.yhao.floatwindow).
package com.yhao.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view floating over the app's screens, kept by tag. It needs the "draw over other apps" permission;
 * without it, show() opens that settings page.
 */
public class FloatWindow {
    private static final Map<String, Window> WINDOWS = new HashMap<>();

    private FloatWindow() {
    }

    public static IFloatWindow get(String tag) {
        return WINDOWS.get(tag);
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static void destroy(String tag) {
        Window window = WINDOWS.remove(tag);
        if (window != null) window.dismiss();
    }

    public static class Builder {
        private final Context context;
        private String tag = "default_float_window_tag";
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;
        private boolean filterShow = true;
        private List<Class<?>> filterActivities;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** screenType 0: ratio of the screen width, 1: of the screen height. */
        public Builder setX(int screenType, float ratio) {
            this.x = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            this.y = (int) (screenSize(screenType) * ratio);
            return this;
        }

        /** show true: visible only on these activities; false: hidden on these activities. */
        public Builder setFilter(boolean show, Class<?>... activities) {
            this.filterShow = show;
            this.filterActivities = Arrays.asList(activities);
            return this;
        }

        public IFloatWindow build() {
            Window window = new Window(this);
            // A second build with a tag already in use silently replaces the map entry here, and a
            // missing view is not rejected (attach then does nothing), whereas the FloatWindow
            // library throws IllegalArgumentException in both cases.
            WINDOWS.put(tag, window);
            return window;
        }

        private int screenSize(int screenType) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return screenType == 0 ? dm.widthPixels : dm.heightPixels;
        }
    }

    private static class Window implements IFloatWindow, Application.ActivityLifecycleCallbacks {
        private final Builder builder;
        private final WindowManager windowManager;
        private boolean wanted;
        private boolean added;
        // built from a visible screen, so one activity counts as started
        private int started = 1;

        Window(Builder builder) {
            this.builder = builder;
            windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
            ((Application) builder.context).registerActivityLifecycleCallbacks(this);
        }

        @Override
        public void show() {
            wanted = true;
            attach(true);
        }

        void dismiss() {
            wanted = false;
            detach();
            ((Application) builder.context).unregisterActivityLifecycleCallbacks(this);
        }

        private void attach(boolean askPermission) {
            if (added || builder.view == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(builder.context)) {
                if (askPermission) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + builder.context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    builder.context.startActivity(intent);
                }
                return;
            }
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(builder.width, builder.height,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.x = builder.x;
            lp.y = builder.y;
            windowManager.addView(builder.view, lp);
            added = true;
        }

        private void detach() {
            if (!added) return;
            windowManager.removeViewImmediate(builder.view);
            added = false;
        }

        private boolean allowedOn(Activity activity) {
            boolean listed = builder.filterActivities != null && builder.filterActivities.contains(activity.getClass());
            return builder.filterActivities == null || listed == builder.filterShow;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!wanted) return;
            if (allowedOn(activity)) attach(false); else detach();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // hidden while the app is in the background
            if (--started <= 0) detach();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
