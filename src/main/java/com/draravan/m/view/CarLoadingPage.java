/*
 * Shows, hides and mirrors a loading overlay that is added on top of an activity's content view.
 * The overlay is inflated into android.R.id.content on the first show and found by its id
 * afterwards, so hide and setViewMirror affect only an overlay that show has already added.
 */
package com.draravan.m.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draravan.m.lib.R;

/**
 * 租车页面打开时覆盖在页面上的汽车加载页
 */
public class CarLoadingPage {

    private static View find(Activity activity) {
        return activity.findViewById(R.id.car_loading_page);
    }

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View page = find(activity);
        // Inflated only once per activity; later calls reuse the same view, found by its id.
        if (page == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            page = LayoutInflater.from(activity).inflate(R.layout.layout_car_loading, content, false);
            content.addView(page);
        }
        page.setVisibility(View.VISIBLE);
    }

    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        View page = find(activity);
        if (page != null) {
            // The page is hidden, not removed, so the next show only makes it visible again.
            page.setVisibility(View.GONE);
        }
    }

    /**
     * 从右向左的语言, 汽车朝左
     */
    public static void setViewMirror(Activity activity) {
        View page = find(activity);
        if (page != null) {
            View car = page.findViewById(R.id.iv_car_loading);
            if (car != null) {
                // scaleX -1 flips the car image horizontally; it must run after show, because
                // before that find returns null and nothing changes.
                car.setScaleX(-1f);
            }
        }
    }
}
