/*
 * Builds the whole bottom sheet in show(): an optional title row, an optional title item, one row
 * per MenuItem, and a cancel row. Each MenuItem creates its view once and keeps it, so every show,
 * and the click handler, reuses the same views; they are detached from any old parent before being
 * added. A click either moves the selection, in select mode, or calls the listener and then
 * dismisses. The listener, selectedIndex and menuItems are shared between show and the click
 * lambdas.
 */
package com.draravan.m.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.common.util.DensityUtils;
import com.draravan.m.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的菜单: 标题栏、标题项、菜单项, 以及底部的取消项
 */
public class ActionDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(ActionDialog dialog, int position);
    }

    /**
     * 菜单项: 文字项或自定义 View. 颜色为 0 或字号为 0 时使用默认值
     */
    public static class MenuItem {
        public String text;
        /**
         * 0 means use the selector color, which follows the selected state.
         */
        public int color;
        /**
         * A value of 0 or below gives 16sp.
         */
        public float size;
        /**
         * A row that is not clickable gets no click listener at all.
         */
        public boolean clickable;
        /**
         * 调用方附带的数据
         */
        public Object extra;
        /**
         * Text items close the menu when clicked unless this is changed.
         */
        private boolean dismissOnClick = true;
        /**
         * Cached after the first createView, so changes to text, color or size made after that are
         * not shown.
         */
        private View view;
        private boolean custom;

        public MenuItem(String text, int color, float size, boolean clickable) {
            this.text = text;
            this.color = color;
            this.size = size;
            this.clickable = clickable;
        }

        public MenuItem(String text) {
            this(text, 0, 0, true);
        }

        /**
         * 自定义 View 的项点击后默认不关闭菜单
         */
        public MenuItem(View view) {
            this.view = view;
            this.custom = true;
            this.clickable = true;
            this.dismissOnClick = false;
        }

        /**
         * 点击后是否关闭菜单, 默认关闭
         */
        public void setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
        }

        public void setClosable(boolean closable) {
            setDismissOnClick(closable);
        }

        /**
         * 创建(只创建一次)菜单项的 View, 文字项为 TextView
         */
        public View createView(Context context) {
            if (view == null) {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setText(text);
                // For example, size 0 gives 16sp and size 14 gives 14sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size > 0 ? size : 16);
                if (color != 0) {
                    textView.setTextColor(color);
                } else {
                    // 默认颜色随选中状态变化
                    textView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_color_menu_dialog));
                }
                // The white row on the bg_page root, with addRow's 1px bottom margin, leaves a 1px
                // line of the root color between rows.
                textView.setBackgroundColor(Color.WHITE);
                // addRow reads this 50dp height back from the layout params.
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50)));
                view = textView;
            }
            return view;
        }

        public View getView(Context context) {
            return createView(context);
        }

        /**
         * 选择模式下点击后成为选中项: 自定义 View 或点击后关闭的文字项; 不关闭的文字项(如"确定")是操作按钮
         */
        boolean isSelectable() {
            // For example, a custom view is selectable, and so is a default text item; a text item
            // with dismissOnClick set to false is not.
            return custom || dismissOnClick;
        }
    }

    private final boolean showCancel;
    private boolean showTitleBar = true;
    private CharSequence title;
    private MenuItem titleItem;
    private MenuItem cancelItem;
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * -1 means no row starts selected; any other index that is out of range also selects none.
     */
    private int selectedIndex = -1;
    /**
     * 调用过 setSelectedIndex 后为选择模式: 点击可选项只改变选中项, 不关闭菜单
     */
    private boolean selectMode;
    private OnItemClickListener listener;

    public ActionDialog(Activity activity) {
        this(activity, true);
    }

    /**
     * @param showCancel 是否显示底部取消项
     */
    public ActionDialog(Activity activity, boolean showCancel) {
        super(activity);
        this.showCancel = showCancel;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setTitleItem(MenuItem item) {
        this.titleItem = item;
    }

    public void setHeaderItem(MenuItem item) {
        setTitleItem(item);
    }

    public void setCancelItem(boolean show, MenuItem item) {
        // show=false clears only the custom item; when the dialog was built with showCancel true,
        // show() still adds the default cancel row.
        this.cancelItem = show ? item : null;
    }

    public void setMenuItems(List<MenuItem> items) {
        // The list is kept by reference, not copied; getMenuItems returns that same list, so
        // changes made before show() are shown.
        this.menuItems = items != null ? items : new ArrayList<>();
    }

    public void setItems(List<String> texts) {
        List<MenuItem> items = new ArrayList<>();
        // texts must not be null, or the for-each throws NullPointerException.
        for (String text : texts) {
            items.add(new MenuItem(text));
        }
        setMenuItems(items);
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * 选中项显示为选中状态, -1 为无
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Any call, even with -1, turns on select mode, and nothing turns it off.
        this.selectMode = true;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnMenuItemClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    @Override
    public void show() {
        Context context = getContext();
        // A new root is built on every show, so settings changed between shows take effect.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_page));

        if (showTitleBar && !TextUtils.isEmpty(title)) {
            // The title row is always grey 14sp text and not clickable.
            addRow(root, new MenuItem(title.toString(), ContextCompat.getColor(context, R.color.textColor_84), 14, false).createView(context));
        }
        if (titleItem != null) {
            addRow(root, titleItem.createView(context));
        }
        for (int i = 0; i < menuItems.size(); i++) {
            final MenuItem item = menuItems.get(i);
            final int position = i;
            View view = item.createView(context);
            // Gives the initial selected state, which the default text color reflects.
            view.setSelected(i == selectedIndex);
            if (item.clickable) {
                view.setOnClickListener(v -> {
                    boolean select = selectMode && item.isSelectable();
                    if (select) {
                        selectedIndex = position;
                        for (int j = 0; j < menuItems.size(); j++) {
                            // createView returns the cached views, so this updates the rows on
                            // screen.
                            menuItems.get(j).createView(getContext()).setSelected(j == position);
                        }
                    }
                    if (listener != null) {
                        // The selection is updated before the listener runs, so getSelectedIndex
                        // inside the callback already returns position.
                        listener.onItemClick(this, position);
                    }
                    // In select mode no click dismisses: selectable items set select, and the rest
                    // have dismissOnClick false. The listener must then close the dialog itself.
                    if (item.dismissOnClick && !select) {
                        dismiss();
                    }
                });
            }
            addRow(root, view);
        }
        MenuItem cancel = cancelItem;
        if (cancel == null && showCancel) {
            // The default cancel row is a plain text item built from the common cancel string.
            cancel = new MenuItem(context.getString(R.string.common_cancel));
        }
        if (cancel != null) {
            View cancelView = cancel.createView(context);
            // cancel(), rather than dismiss(), also fires any OnCancelListener.
            cancelView.setOnClickListener(v -> cancel());
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50));
            params.topMargin = DensityUtils.dp2px(8);
            // The cancel view may still sit in the root from an earlier show, and a view can have
            // only one parent.
            detach(cancelView);
            root.addView(cancelView, params);
        }
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the rows visible, full width at the
            // bottom of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    private static void addRow(LinearLayout root, View view) {
        // addView throws IllegalStateException if the view already has a parent, which a cached
        // view does after an earlier show.
        detach(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                view.getLayoutParams() != null ? view.getLayoutParams().height : DensityUtils.dp2px(50));
        // This margin is 1 pixel, not 1dp, and it draws the divider line.
        params.bottomMargin = 1;
        root.addView(view, params);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
