/*
 * Builds the top bar overflow menu as a popup under an anchor view. Items are parsed from a JSON
 * string with RightButtonsBuilder on every show, so the latest items apply, and each row gets an
 * optional icon and a text. A tap dismisses the popup, then opens the item's link or posts
 * TopbarRightMenuEvent with the action and the row index. The setters return this for chaining,
 * and the set and showAt forms just forward.
 */
package com.draravan.m.feature.topbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.common.util.DensityUtils;
import com.draravan.mobile.util.AppLinkRouter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 导航栏右侧 "..." 菜单. 菜单项有链接时打开链接, 否则发送 TopbarRightMenuEvent
 */
public class RightBarPopover {
    private final Activity activity;
    private String action;
    private String pageUrl;
    private String itemsJson;
    private PopupWindow popupWindow;

    public RightBarPopover(Activity activity) {
        this.activity = activity;
    }

    /**
     * 打开菜单的插件 action, 随点击事件返回
     */
    public RightBarPopover withAction(String action) {
        this.action = action;
        return this;
    }

    public RightBarPopover withUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public RightBarPopover withItems(String itemsJson) {
        this.itemsJson = itemsJson;
        return this;
    }

    public RightBarPopover setPageUrl(String pageUrl) {
        return withUrl(pageUrl);
    }

    public RightBarPopover setItems(String itemsJson) {
        return withItems(itemsJson);
    }

    public void showAt(View anchor) {
        show(anchor);
    }

    public void show(View anchor) {
        if (activity.isFinishing()) {
            return;
        }
        // Only one popup at a time: a popup that is showing is closed before a new one is built.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        List<TopBarItem> items = RightButtonsBuilder.parseItems(itemsJson);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // 12 dp of padding, with twice that, 24 dp, at the row end.
        int padding = DensityUtils.dp2px(12);
        for (int i = 0; i < items.size(); i++) {
            final TopBarItem item = items.get(i);
            // The index is the row's place in the parsed list; for example, the second row sends
            // 1.
            final int index = i;
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding * 2, padding);
            // Rows without an image URL get no icon view, so their text starts at the padding.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                ImageView icon = new ImageView(activity);
                RightButtonsBuilder.setIcon(icon, item.imageUrl, false);
                // Icons are 20 dp square, with a 12 dp gap before the text.
                int size = DensityUtils.dp2px(20);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMarginEnd(padding);
                row.addView(icon, params);
            }
            TextView text = new TextView(activity);
            text.setText(item.text);
            // Dark gray is set first, then RightButtonsBuilder.setTextColor is given the item's
            // color.
            text.setTextColor(Color.DKGRAY);
            RightButtonsBuilder.setTextColor(text, item.textColor);
            row.addView(text);
            row.setOnClickListener(v -> onItemClick(item, index));
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Focusable, with outside touches enabled, so back or a tap outside closes it. A
        // background drawable is set because older platform versions need one for that.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private void onItemClick(TopBarItem item, int index) {
        // Closed first, whichever way the item is handled.
        popupWindow.dismiss();
        // 当前页面的链接不再打开
        if (!TextUtils.isEmpty(item.url) && !TextUtils.equals(item.url, pageUrl)) {
            AppLinkRouter.openLink(activity, item.url);
        } else {
            EventBus.getDefault().post(new TopbarRightMenuEvent(action, index));
        }
    }
}
