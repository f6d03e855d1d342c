/*
 * Builds the right-hand top bar buttons from a JSON array of TopBarItem. with, items, onItemClick
 * and transparentContainer set up the builder, and then attachTo fills the given container, plus
 * the transparent bar's container when one is set, from the same item list. Each item becomes an
 * ImageView when it has an icon and a TextView otherwise. Every click reports the item, its index
 * and which bar it came from. with must be called before attachTo, because fill reads resources
 * and creates views through the activity.
 */
package com.draravan.m.feature.topbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.util.DensityUtils;
import com.bumptech.glide.Glide;
import com.draravan.m.lib.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 按页面传入的 JSON 生成导航栏右侧按钮, 同时生成透明导航栏上的按钮
 */
public class RightButtonsBuilder {

    public interface OnItemClickListener {
        void onItemClick(View view, TopBarItem item, int index, boolean isTransparent);
    }

    private Activity activity;
    /**
     * Starts empty, so calling attachTo without items only clears the containers.
     */
    private List<TopBarItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    private LinearLayout transparentContainer;

    public RightButtonsBuilder with(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * @param itemsJson TopBarItem 数组的 JSON
     */
    public RightButtonsBuilder items(String itemsJson) {
        // Null or malformed JSON gives an empty list instead of an exception, so the bar simply
        // shows no buttons.
        this.items = parseItems(itemsJson);
        return this;
    }

    public RightButtonsBuilder onItemClick(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public RightButtonsBuilder transparentContainer(LinearLayout container) {
        this.transparentContainer = container;
        return this;
    }

    /**
     * 清空 container 后加入按钮
     */
    public void attachTo(LinearLayout container) {
        fill(container, false);
        if (transparentContainer != null) {
            fill(transparentContainer, true);
        }
    }

    private void fill(LinearLayout container, boolean isTransparent) {
        // Clearing first means a repeated attachTo replaces the buttons instead of adding a second
        // set.
        container.removeAllViews();
        // One top bar height is used as both the square width of icon buttons and the minimum
        // width of text buttons.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
        for (int i = 0; i < items.size(); i++) {
            final TopBarItem item = items.get(i);
            // Copied into a final local so that each click lambda keeps its own position.
            final int index = i;
            // On the transparent bar a non-empty topImageUrl wins. For example, imageUrl "share"
            // with an empty topImageUrl shows "share" on both bars, and setIcon draws it with the
            // white variant on the transparent one.
            String icon = isTransparent && !TextUtils.isEmpty(item.topImageUrl) ? item.topImageUrl : item.imageUrl;
            View view;
            LinearLayout.LayoutParams params;
            if (!TextUtils.isEmpty(icon)) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                setIcon(imageView, icon, isTransparent);
                params = new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
                view = imageView;
            } else {
                TextView textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(size);
                textView.setText(item.text);
                setTextColor(textView, item.textColor);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view = textView;
            }
            params.setMarginEnd(DensityUtils.dp2px(3));
            view.setLayoutParams(params);
            // The listener field is read at click time, so a listener set after attachTo still
            // receives the clicks.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, item, index, isTransparent);
                }
            });
            container.addView(view);
        }
    }

    /**
     * Catching every exception covers both malformed JSON and a wrong shape. A JSON null literal
     * makes Gson return a null list, which is turned into an empty one.
     */
    static List<TopBarItem> parseItems(String itemsJson) {
        try {
            List<TopBarItem> list = new Gson().fromJson(itemsJson, new TypeToken<List<TopBarItem>>() {
            }.getType());
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A colour that Color.parseColor rejects is ignored, and the TextView keeps its default
     * colour.
     */
    static void setTextColor(TextView textView, String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                textView.setTextColor(Color.parseColor(color));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 网络图片或内置图标(more、share、home、back)
     */
    static void setIcon(ImageView imageView, String icon, boolean isTransparent) {
        // Only network URLs go through Glide. Anything else is matched case-insensitively against
        // the four built-in names, and an unknown name leaves the view without an image.
        if (URLUtil.isNetworkUrl(icon)) {
            Glide.with(imageView).load(icon).into(imageView);
            return;
        }
        int res = 0;
        if ("more".equalsIgnoreCase(icon)) {
            res = isTransparent ? R.drawable.selector_icon_more_white_t : R.drawable.selector_icon_more;
        } else if ("share".equalsIgnoreCase(icon)) {
            res = isTransparent ? R.drawable.selector_icon_share_white_2 : R.drawable.selector_icon_share_black;
        } else if ("home".equalsIgnoreCase(icon)) {
            res = isTransparent ? R.drawable.selector_icon_gohome_white_with_bg : R.drawable.selector_icon_gohome;
        } else if ("back".equalsIgnoreCase(icon)) {
            res = isTransparent ? R.drawable.selector_icon_back_white_with_bg : R.drawable.selector_icon_back;
        }
        if (res != 0) {
            imageView.setImageResource(res);
        }
    }
}
