/*
 * Handles the JavaScript bridge actions that drive the native top bar: title and subtitle, left
 * and right buttons, the "more" menu, bar colour and visibility, the search bar state, and a
 * read-back of bar visibility. execute switches on the action name. Most branches read their
 * arguments on the calling thread, post the view work to mActivity.runOnUiThread behind an
 * ActivityUtil.isAlive check, and often send the success response before that runnable has run.
 * initialize must run first, because it sets mActivity and isSupportBrowserModel, and those fields
 * decide whether BrowserModel, BrowserActivity or a host fragment receives a change. Clicks are
 * reported back either to a listener registered for the action or as an event dispatched into the
 * WebView. The intercept flag, set by base_customNavbarLeftButton, decides whether onBackPressed
 * consumes the back key, and EventBus is registered lazily by the menu actions and released in
 * onDestroy.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.UiThread;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.draravan.m.common.base.ZZCCordovaActivity;
import com.draravan.m.feature.browser.BrowserActivity;
import com.draravan.m.feature.browser.BrowserModel;
import com.draravan.m.feature.browser.TopbarStyle;
import com.draravan.m.feature.browser.resident.ResidentWebFragment;
import com.draravan.m.feature.home.HomeActivity;
import com.draravan.m.feature.home.SubHomeWebFragment;
import com.draravan.m.feature.topbar.PageScrollState;
import com.draravan.m.feature.topbar.RightBarPopoverEvent;
import com.draravan.m.feature.topbar.RightBarPopover;
import com.draravan.m.feature.topbar.RightButtonsBuilder;
import com.draravan.m.feature.topbar.TopbarRightMenuEvent;
import com.draravan.m.lib.R;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.AppUtils;
import com.draravan.mobile.util.JsBridgeUtil;
import com.calneno.common.tool.rx.RxActivityLifecycle;
import com.calneno.common.tool.rx.RxTaskRunner;
import com.calneno.common.ui.AppActivity;
import com.app.common.util.ActivityUtil;
import com.calneno.common.util.image.ImageLoader;
import com.app.common.util.DensityUtils;
import com.app.common.util.ViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.browser.ui.IControllerView;
import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.model.GoPageEvent;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * intercept 拦截导航栏左侧按钮默认返回动作
 */
public class TopbarPlugin extends BasePlugin {

    /**
     * Storage key for the latest right-menu item JSON. Both menu actions write to this one slot
     * through putObjectFromPlugin, and getItemsJsonStr reads it back, so the last call wins.
     */
    private static final String KEY_RIGHT_BAR = "RightBarList";
    /**
     * Starts as true, so onBackPressed consumes back presses and routes them to onLeftButtonClick
     * even if base_customNavbarLeftButton was never called. That action replaces the value with
     * its "intercept" option, which also defaults to true.
     */
    private boolean intercept = true;
    /**
     * Computed once in initialize. It gates every BrowserModel call, and when it is false
     * base_setTopBarStyle answers with an error instead of changing the colour.
     */
    private boolean isSupportBrowserModel;
    /**
     * Set in initialize from cordova.getActivity(). Every branch of execute dereferences it, so
     * execute depends on initialize having run.
     */
    private Activity mActivity;

    /**
     * Returns true for each action handled here; unknown actions are delegated to BasePlugin.
     * Several branches return before sending any callback response, notably the title, left-button
     * and right-button actions.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Prefix for event names dispatched into the WebView, giving for example
        // "app:clickNavBarTitle" and "app:navbarRightButtonsClick".
        final String responseFun = "app:";
        switch (action) {
            case "base_webviewTitle":
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtil.isAlive(mActivity)) {
                        return;
                    }
                    // Arguments by position: 0 is the title, 1 is whether the title is clickable,
                    // 2 is the title colour, and on non-home screens 3 and 4 are the subtitle and
                    // its colour.
                    final String title = args.optString(0);
                    final boolean canClick = args.optBoolean(1);
                    final String titleColor = args.optString(2);

                    // On HomeActivity only the title text is applied. Colour, subtitle, the click
                    // handler and the hiding of other views are skipped.
                    if (mActivity instanceof HomeActivity) {
                        TextView titleTv = findViewById(R.id.topbarTitleTv);
                        if (titleTv != null) {
                            if (title != null) {
                                titleTv.setText(title);
                            }
                        }
                    } else {
                        ViewGroup titleLayout = findViewById(R.id.titleLayout);
                        TextView titleTv = findViewById(R.id.topbarTitleTv);
                        if (titleLayout != null && titleTv != null) {

                            //如果有子标题
                            TextView subtitleTv = findViewById(R.id.tv_topbar_subtitle);
                            // The subtitle view is optional in the layout. An empty subtitle sets
                            // GONE, so a subtitle left by an earlier call disappears when the page
                            // sends none.
                            if (subtitleTv != null) {
                                String subtitle = args.optString(3);
                                String subtitleColor = args.optString(4);
                                subtitleTv.setText(subtitle);
                                subtitleTv.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
                                if (!TextUtils.isEmpty(subtitleColor)) {
                                    // Color.parseColor throws IllegalArgumentException on an
                                    // unrecognised string. It is caught and logged so the rest of
                                    // the title update still runs.
                                    try {
                                        subtitleTv.setTextColor(Color.parseColor(subtitleColor));
                                    } catch (Exception ex) {
                                        AppEnvUtils.logException(ex);
                                    }
                                }
                            }

                            // Stores TRUE as a keyed tag, using the view's own id as the key, so
                            // it does not overwrite the view's plain setTag value.
                            titleTv.setTag(titleTv.getId(), Boolean.TRUE);
                            titleLayout.setVisibility(View.VISIBLE);

                            // Showing the title layout hides the rent-car view and the tab layout
                            // that share the bar.
                            View rentCarView = findViewById(R.id.view_topabar_rent_car);
                            if (rentCarView != null) {
                                rentCarView.setVisibility(View.GONE);
                            }
                            View viewById = findViewById(R.id.tabLayout);
                            if (viewById != null) {
                                viewById.setVisibility(View.GONE);
                            }
                            if (AppUtils.getAppVersion() <= 0) {
                                findViewById(R.id.vg_topbar_progress).setVisibility(View.GONE);
                            }

                            titleTv.setText(title);
                            if (!TextUtils.isEmpty(titleColor)) {
                                try {
                                    titleTv.setTextColor(Color.parseColor(titleColor));
                                } catch (Exception ex) {
                                    AppEnvUtils.logException(ex);
                                }
                            }
                            // When canClick is false no listener is set, and a listener attached
                            // by an earlier call stays in place.
                            if (canClick) {
                                // A click goes to the native listener for this action with "{}"
                                // when one is registered. Otherwise the WebView receives
                                // "app:clickNavBarTitle" with no data.
                                titleTv.setOnClickListener(v -> {
                                    if (hasListener(action)) {
                                        listener(action, "{}");
                                    } else {
                                        JsBridgeUtil.dispatchEvent((WebView) webView.getView(), responseFun + "clickNavBarTitle", null);
                                    }
                                });
                            }
                        }
                    }
                });
                return true;
            case "toggleNavigation": // 展示/隐藏导航栏
                // Argument 0 is expected to look like {"flag": ...}. "1" hides the bar and any
                // other non-empty flag shows it, so {"flag":"0"} gives visibility 0 and
                // webViewStart 2. A missing or empty flag only replies success and changes
                // nothing.
                JSONObject toggle = args.optJSONObject(0);
                String flag = toggle != null ? toggle.optString("flag") : "";
                boolean isShow = !"1".equals(flag);
                if (!TextUtils.isEmpty(flag)) {
                    TopbarCombination topbarCombination = new TopbarCombination();
                    if (isShow) {
                        topbarCombination.visibility = 0;
                        topbarCombination.webViewStart = 2;
                    } else {
                        topbarCombination.visibility = 1;
                        topbarCombination.webViewStart = 1;
                    }
                    updateTopbarCombination(action, topbarCombination);
                } else {
                    success(action, PluginResponse.success().toString());
                }
                break;
            case "base_navbarRightButtons":
                // The raw button setting string is read here and handed to RightButtonsBuilder,
                // which parses it and builds the buttons.
                String setting = args.optString(0);
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtil.isAlive(mActivity)) {
                        return;
                    }
                    final LinearLayout rightMenu = findViewById(R.id.vg_topbar_right);
                    final LinearLayout rightTransparentMenu = findViewById(R.id.vg_topbar_right_transparent);
                    if (rightMenu != null) {
                        // The child count is taken before attaching, so title padding is
                        // recomputed only when the number of right-hand views changes.
                        int oldCount = rightMenu.getChildCount();
                        RightButtonsBuilder rightButtonsBuilder = new RightButtonsBuilder()
                                .with(mActivity)
                                .items(setting)
                                .onItemClick((view, item, index, isTransparent) -> {
                                    // The click reply is the success JSON plus "buttonIndex". It
                                    // goes to the registered listener, or else is dispatched as
                                    // "app:navbarRightButtonsClick".
                                    String buttonIndex = createResponseWithButtonIndex(index);
                                    if (hasListener(action)) {
                                        listener(action, buttonIndex);
                                    } else {
                                        JsBridgeUtil.dispatchEvent((WebView) webView.getView(), responseFun + "navbarRightButtonsClick", buttonIndex);
                                    }
                                });
                        // The builder fills both the normal container and the transparent-bar
                        // container in one pass.
                        rightButtonsBuilder.transparentContainer(rightTransparentMenu).attachTo(rightMenu);
                        //是否要重新设置下标题宽度
                        if(oldCount != rightMenu.getChildCount()){
                            // The callback returns true only after the menu has a non-zero width.
                            // At width 0 it returns false without touching padding.
                            ViewUtils.onLayout(rightMenu, new ViewUtils.OnLayoutCallback<LinearLayout>() {
                                @Override
                                public boolean onLayout(LinearLayout rightMenuView) {
                                    View parentView = (View) rightMenuView.getParent();
                                    int rightMenuViewWidth = rightMenuView.getWidth();
                                    if (rightMenuViewWidth > 0) {
                                        View titleLayout = parentView.findViewById(R.id.titleLayout);
                                        TextView titleTv = parentView.findViewById(R.id.topbarTitleTv);
                                        float originTitleW = titleTv.getPaint().measureText(titleTv.getText().toString());
                                        // Worked example with a 1080 px parent and a 200 px menu:
                                        // a 600 px title fits within 1080 - 400 = 680, so the left
                                        // padding becomes 200 and the padding is symmetric. A 700
                                        // px title exceeds 680, so the existing left padding is
                                        // kept and only the right padding becomes 200.
                                        boolean titleTooWide = originTitleW > parentView.getWidth() - rightMenuViewWidth * 2;
                                        int leftPadding = titleTooWide ? titleLayout.getPaddingLeft() : rightMenuViewWidth;
                                        titleLayout.setPadding(leftPadding, 0, rightMenuViewWidth, 0);
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            });
                        }

                        // Tells BrowserModel that the bar content changed, once the new buttons
                        // are in place.
                        if (isSupportBrowserModel) {
                            getBrowserModel().notifyTopbarChanged();
                        }
                    }
                });
                // Sent at once from the calling thread, before the posted runnable has built any
                // buttons.
                success(action, PluginResponse.success("设置数据成功", null).toString(), hasListener(action));
                break;
            case "base_customNavbarLeftButton":
                JSONObject options = args.optJSONObject(0);
                // Set on the calling thread rather than in the runnable, so onBackPressed sees the
                // new value immediately.
                intercept = options.optBoolean("intercept", true); //是否拦截返回按钮 默认拦截
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtil.isAlive(mActivity)) {
                        return;
                    }
                    // ResidentWebFragment hosts keep their left button as is, but back
                    // interception below is still requested.
                    if (!(getHost() instanceof ResidentWebFragment)) {
                        // The normal bar reads "imageUrl" and may fall back to text. The
                        // transparent bar reads "topImageUrl" and gets no text view, so it shows
                        // an image only.
                        customNavbarLeftButton(findViewById(R.id.iv_back), findViewById(R.id.tv_back), options, false);
                        customNavbarLeftButton(findViewById(R.id.iv_back_transparent), null, options, true);
                    }
                    // The "listen_backbutton" event carries the current URL. It goes to the
                    // WebViewController when there is one, otherwise to a BrowserActivity; any
                    // other activity receives nothing.
                    GoPageEvent goPageEvent = new GoPageEvent(this, "listen_backbutton");
                    goPageEvent.setUrl(webView.getUrl());
                    WebViewController webViewController = getWebViewController();
                    if (webViewController != null) {
                        webViewController.shouldInterceptBackButton(goPageEvent);
                    } else {
                        if (mActivity instanceof BrowserActivity) {
                            ((BrowserActivity) mActivity).shouldInterceptBackButton(goPageEvent);
                        }
                    }
                });
                return true;
            case "base_customNavbarRightButton":
                JSONObject rightButtonOptions = args.optJSONObject(0);
                mActivity.runOnUiThread(() -> {
                    // A missing or non-object argument 0 makes the runnable do nothing. No
                    // response is sent in either case.
                    if (ActivityUtil.isAlive(mActivity) && rightButtonOptions != null) {
                        // Both containers are cleared and rebuilt. The transparent one reads
                        // "topImageUrl" instead of "imageUrl".
                        customNavbarRightButton(findViewById(R.id.vg_topbar_right), rightButtonOptions, false);
                        customNavbarRightButton(findViewById(R.id.vg_topbar_right_transparent), rightButtonOptions, true);
                        if (isSupportBrowserModel) {
                            getBrowserModel().notifyTopbarChanged();
                        }
                    }
                });
                return true;
            case "base_setTopBarStyle":
                // Argument 0 is a colour type and argument 1 a colour string.
                String backgroundColorType = args.optString(0);
                String backgroundColorValue = args.optString(1);
                if (isSupportBrowserModel) {
                    mActivity.runOnUiThread(() -> {
                        if (!ActivityUtil.isAlive(mActivity)) {
                            return;
                        }
                        int color;
                        // An unparseable value falls back by type: "accent", in any case, uses
                        // TopbarStyle.accentColor(), and anything else uses white. The int is
                        // passed as a decimal string, so white (0xFFFFFFFF) becomes "-1".
                        try {
                            color = Color.parseColor(backgroundColorValue);
                        } catch (Exception ex) {
                            color = "accent".equalsIgnoreCase(backgroundColorType) ? TopbarStyle.accentColor() : Color.WHITE;
                        }
                        getBrowserModel().setTopbarColor(String.valueOf(color));
                    });
                    // The reply echoes the colour type and is sent before the colour is applied on
                    // the UI thread.
                    success(action, PluginResponse.success(backgroundColorType).toString());
                } else {
                    success(action, PluginResponse.error("该页面不支持这个插件", null).toString());
                }
                return true;
            case "base_showOrHideTopBar":
                // A missing or null argument 0 sends no response. Hiding here uses webViewStart 0,
                // whereas hiding through toggleNavigation uses webViewStart 1.
                if (!args.isNull(0)) {
                    boolean visible = args.optBoolean(0);
                    TopbarCombination topbarCombination = new TopbarCombination();
                    if (visible) {
                        topbarCombination.visibility = 0;
                        topbarCombination.webViewStart = 2;
                    } else {
                        topbarCombination.visibility = 1;
                        topbarCombination.webViewStart = 0;
                    }
                    updateTopbarCombination(action, topbarCombination);
                }
                return true;
            case "base_SetSearchBarState":
                if (!args.isNull(0)) {
                    // Arguments by position: 0 is left, 1 is top, 2 is the placeholder and 3 is
                    // the keyword. The state is keyed by the WebView view's id as a string and
                    // bound to this web view before it is posted.
                    double left = args.optDouble(0);
                    double top = args.optDouble(1);
                    String placeholder = args.optString(2);
                    String keyword = args.optString(3);

                    PageScrollState pageScrollState = new PageScrollState(String.valueOf(this.webView.getView().getId()));
                    pageScrollState.setPlaceholder(placeholder);
                    pageScrollState.setKeyword(keyword);
                    pageScrollState.setLeft(left);
                    pageScrollState.setTop(top);
                    pageScrollState.bindWebView(webView);

                    mActivity.runOnUiThread(() -> {
                        if (!ActivityUtil.isAlive(mActivity)) {
                            return;
                        }
                        // BrowserModel receives the state when it is supported. Otherwise only a
                        // SubHomeWebFragment host receives it, and any other host drops it.
                        if (isSupportBrowserModel) {
                            getBrowserModel().setSearchBarState(pageScrollState);
                        } else {
                            IControllerView host = getHost();
                            if (host instanceof SubHomeWebFragment) {
                                ((SubHomeWebFragment) host).setTopBarInfo(pageScrollState);
                            }
                        }
                    });

                }
                // Success is sent in every case, including when argument 0 is null and nothing was
                // built.
                success(action, PluginResponse.success().toString());
                return true;
            case "base_navbarRightPopover": // “...” 菜单，通过EventBus处理点击事件
                // EventBus rejects a second registration of the same subscriber, hence the check.
                // Registration is what lets onTopbarRightMenuClick receive TopbarRightMenuEvent.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                String navbarRightMenuItems = args.optString(0);
                putObjectFromPlugin(cordova, KEY_RIGHT_BAR, navbarRightMenuItems);

                RightBarPopoverEvent rightBarEvent = new RightBarPopoverEvent();
                rightBarEvent.setCordovaWebView(webView);
                rightBarEvent.setItems(navbarRightMenuItems);
                // Posts the items along with this web view so other EventBus subscribers learn the
                // new menu.
                EventBus.getDefault().post(rightBarEvent);

                success(action, PluginResponse.success(null).toString(), hasListener(action));
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtil.isAlive(mActivity)) {
                        return;
                    }
                    // The normal right container is the anchor unless it is missing or its parent
                    // is GONE; then the transparent container is used. If neither exists no
                    // popover is shown, although success was already sent.
                    View anchorView = findViewById(R.id.vg_topbar_right);
                    if (anchorView == null || ((ViewGroup) anchorView.getParent()).getVisibility() == View.GONE) {
                        anchorView = findViewById(R.id.vg_topbar_right_transparent);
                        if (anchorView == null) {
                            return;
                        }
                    }
                    // The popover carries the action name, the current URL and the raw item JSON.
                    RightBarPopover rightBarPopover = new RightBarPopover(cordova.getActivity()).withAction(action).withUrl(webView.getUrl()).withItems(navbarRightMenuItems);
                    rightBarPopover.show(anchorView);
                });
                return true;
            // Stores and posts the items exactly as base_navbarRightPopover does, but instead of
            // showing a popover it ensures "more" icons exist in the bar.
            case "appCustomRightBarList":   // 自定义“...” 菜单，通过EventBus处理点击事件
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                String customRightMenuItems = args.optString(0);
                putObjectFromPlugin(cordova, KEY_RIGHT_BAR, customRightMenuItems);

                RightBarPopoverEvent customRightBarEvent = new RightBarPopoverEvent();
                customRightBarEvent.setCordovaWebView(webView);
                customRightBarEvent.setItems(customRightMenuItems);
                EventBus.getDefault().post(customRightBarEvent);

                success(action, PluginResponse.success("设置数据成功", null).toString(), hasListener(action));
                mActivity.runOnUiThread(() -> {
                    if (!ActivityUtil.isAlive(mActivity)) {
                        return;
                    }
                    LinearLayout rightMenu = findViewById(R.id.vg_topbar_right);
                    if (rightMenu == null) {
                        return;
                    }
                    ImageView moreView = findViewById(R.id.iv_topbar_right);
                    if (moreView == null) {
                        // With no existing "more" view the container is emptied first, so buttons
                        // built by base_navbarRightButtons are removed. The new icon is as wide as
                        // the bar is high, with a 3 dp end margin.
                        rightMenu.removeAllViews();
                        ImageView newMoreView = new ImageView(mActivity);
                        newMoreView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ViewGroup.MarginLayoutParams moreParams = new LinearLayout.LayoutParams(mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height), ViewGroup.LayoutParams.MATCH_PARENT);
                        moreParams.setMarginEnd(DensityUtils.dp2px(3));
                        newMoreView.setLayoutParams(moreParams);
                        newMoreView.setId(R.id.iv_topbar_right);
                        newMoreView.setImageResource(R.drawable.level_icon_more);
                        rightMenu.addView(newMoreView);
                        // Clicks are wired only when the activity itself implements
                        // View.OnClickListener. Otherwise the icon shows but has no handler here.
                        if (mActivity instanceof View.OnClickListener) {
                            newMoreView.setOnClickListener((View.OnClickListener) mActivity);
                        }
                    } else {
                        moreView.setVisibility(View.VISIBLE);
                    }
                    ImageView transparentMoreView = findViewById(R.id.iv_topbar_right_transparent);
                    if (transparentMoreView == null) {
                        ImageView newTransparentMoreView = new ImageView(mActivity);
                        newTransparentMoreView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ViewGroup.MarginLayoutParams transparentParams = new LinearLayout.LayoutParams(mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height), ViewGroup.LayoutParams.MATCH_PARENT);
                        transparentParams.setMarginEnd(DensityUtils.dp2px(3));
                        newTransparentMoreView.setLayoutParams(transparentParams);
                        newTransparentMoreView.setId(R.id.iv_topbar_right_transparent);
                        newTransparentMoreView.setImageResource(R.drawable.level_icon_more_t);
                        rightMenu.addView(newTransparentMoreView);
                        if (mActivity instanceof View.OnClickListener) {
                            newTransparentMoreView.setOnClickListener((View.OnClickListener) mActivity);
                        }
                    } else {
                        transparentMoreView.setVisibility(View.VISIBLE);
                    }
                    if (isSupportBrowserModel) {
                        getBrowserModel().notifyTopbarChanged();
                    }
                });
                return true;
            case "base_getTopBarState":
                // Runs synchronously on the calling thread without runOnUiThread, and only reads
                // view state.
                JsonObject jsonState = new JsonObject();
                boolean isVisible = true;

                View topbarLayout = findViewById(R.id.topbarLayout);
                if (topbarLayout != null) {
                    // topBarVisibility is true unless topbarLayout exists and is not VISIBLE, so a
                    // missing layout reports true.
                    isVisible = topbarLayout.getVisibility() == View.VISIBLE;
                }
                jsonState.addProperty("topBarVisibility", isVisible);

                isVisible = true;
                View statusBarV = findViewById(R.id.statusBarV);
                if (statusBarV != null) {
                    // The status bar's real visibility is reported only when the view carries a
                    // TRUE tag under its own id. An untagged or missing view reports true.
                    if (statusBarV.getTag(R.id.statusBarV) != null && ((Boolean) statusBarV.getTag(R.id.statusBarV))) {
                        isVisible = statusBarV.getVisibility() == View.VISIBLE;
                    }
                }
                jsonState.addProperty("statusBarVisibility", isVisible);

                success(action, PluginResponse.success(jsonState).toString());
                break;
            default:
                return super.execute(action, args, callbackContext);
        }
        return true;
    }

    /**
     * 获取已保存的右侧菜单数据
     */
    public static String getItemsJsonStr(CordovaInterface cordovaInterface) {
        // Returns an empty string when nothing has been stored yet.
        Object items = getPluginObject(cordovaInterface, KEY_RIGHT_BAR);
        return items != null ? items.toString() : "";
    }

    private String createResponseWithButtonIndex(int index) {
        // Gson turns PluginResponse.success(index) into a JSON tree, then "buttonIndex" is added.
        // Index 2 therefore yields the response fields plus "buttonIndex":2.
        JsonObject res = new Gson().toJsonTree(PluginResponse.success(index)).getAsJsonObject();
        res.addProperty("buttonIndex", index);
        return res.toString();
    }

    /**
     * 导航栏左侧按钮
     */
    private void customNavbarLeftButton(ImageView imageView, TextView textView, JSONObject jsonObject, boolean isTopBar) {
        // With no image view nothing is changed, not even the text view.
        if (imageView == null) {
            return;
        }
        jsonObject.optString("type");
        // The transparent bar reads "topImageUrl" and the normal bar reads "imageUrl".
        String iconName = jsonObject.optString(isTopBar ? "topImageUrl" : "imageUrl");
        String text = jsonObject.optString("text").trim();
        String textColor = jsonObject.optString("textColor");
        // Light style is true only for a BrowserActivity whose TopbarStyle is light, and it
        // selects white icon variants.
        boolean isLightStyle = false;
        if (mActivity instanceof BrowserActivity) {
            TopbarStyle topbarStyle = ((BrowserActivity) mActivity).topbarStyle();
            isLightStyle = topbarStyle != null && topbarStyle.isLight();
        }

        // Default icon choice: the transparent bar always gets white-with-background, and the
        // normal bar gets white when light or the regular back icon otherwise.
        int defaultIcon = isTopBar ? R.drawable.selector_icon_back_white_with_bg :
                isLightStyle ? R.drawable.selector_icon_back_white : R.drawable.selector_icon_back;
        // Precedence: an icon name wins, then non-empty text when a text view exists, then the
        // default back icon.
        if (!TextUtils.isEmpty(iconName)) {
            if (URLUtil.isNetworkUrl(iconName)) {
                int defaultIconRef = defaultIcon;
                // Only failure is handled: a failed remote load resets the view to the default
                // icon, and a successful load is left to ImageLoader's into(imageView).
                ImageLoader.LoadListener loadListener = new ImageLoader.LoadListener() {
                    @Override
                    public void onResourceReady(Object model, Drawable resource) {

                    }

                    @Override
                    public void onLoadFailed(Object model, Throwable e) {
                        imageView.setImageResource(defaultIconRef);
                    }
                };
                // Size rules: imageW 24, imageH 0 and density 0 give 24 x 24 at density 1. No size
                // at all gives 0 x 0 at density 3. A non-zero density is always kept.
                float density = (float) jsonObject.optDouble("density", 0); // 放大倍数
                int zoomWidth = jsonObject.optInt("imageW", 0); // 放大后宽度
                int zoomHeight = jsonObject.optInt("imageH", 0); // 放大后高度
                int max = Math.max(zoomWidth, zoomHeight);
                if (max > 0) {
                    // 宽和高只要有一个值 另外一个宽高取相同值
                    zoomWidth = zoomWidth == 0 ? max : zoomWidth;
                    zoomHeight = zoomHeight == 0 ? max : zoomHeight;
                    density = density == 0 ? 1 : density;
                } else {
                    density = density == 0 ? 3 : density;
                }
                ImageLoader.loadResized(mActivity, iconName, zoomWidth, zoomHeight, density, loadListener)
                        .into(imageView);
            } else {
                // Non-URL names are matched against built-in icons, and unknown names fall back to
                // defaultIcon. PorterDuff DST keeps the drawable's own pixels, so any tint on the
                // view has no visible effect.
                imageView.setImageResource(matchBuiltInIcon(iconName, isLightStyle, defaultIcon));
                ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.DST);
            }
            imageView.setVisibility(View.VISIBLE);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(text) && textView != null) {
            textView.setText(text);
            if (!TextUtils.isEmpty(textColor)) {
                try {
                    textView.setTextColor(Color.parseColor(textColor));
                } catch (Exception ex) {
                    LOG.e("CordovaPlugin", "zzcjsbridge.base_customNavbarRightButton parse color error", ex);
                }
            }
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setImageResource(defaultIcon);
            imageView.setVisibility(View.VISIBLE);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 自定义导航栏右边的第一个按钮
     *
     * @param isTopbar 是否为透明状态下的topbar
     */
    private void customNavbarRightButton(ViewGroup parentView, JSONObject jsonObject, boolean isTopbar) {
        // A missing container means nothing is built.
        if (parentView == null) {
            return;
        }
        // The container is always cleared first, so options with neither an icon nor text leave it
        // empty.
        parentView.removeAllViews();
        jsonObject.optString("type");
        String iconName = jsonObject.optString(isTopbar ? "topImageUrl" : "imageUrl");
        String text = jsonObject.optString("text").trim();
        String textColor = jsonObject.optString("textColor");

        // The literal string "null" counts as no icon, as does an empty string.
        if (!TextUtils.isEmpty(iconName) && !TextUtils.equals(iconName, "null")) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Icon buttons are square to the bar height with a 3 dp end margin, the same sizing
            // used for the "more" icons.
            ViewGroup.MarginLayoutParams imageParams = new LinearLayout.LayoutParams(mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height), ViewGroup.LayoutParams.MATCH_PARENT);
            imageParams.setMarginEnd(DensityUtils.dp2px(3));
            imageView.setLayoutParams(imageParams);
            parentView.addView(imageView);
            // Remote icons use the same sizing defaults as the left button, but with no load
            // listener, so a failed load shows no fallback image.
            if (URLUtil.isNetworkUrl(iconName)) {
                float density = (float) jsonObject.optDouble("density", 0); // 放大倍数
                int zoomWidth = jsonObject.optInt("imageW", 0); // 放大后宽度
                int zoomHeight = jsonObject.optInt("imageH", 0); // 放大后高度
                int max = Math.max(zoomWidth, zoomHeight);
                if (max > 0) {
                    // 宽和高只要有一个值 另外一个宽高取相同值
                    zoomWidth = zoomWidth == 0 ? max : zoomWidth;
                    zoomHeight = zoomHeight == 0 ? max : zoomHeight;
                    density = density == 0 ? 1 : density;
                } else {
                    density = density == 0 ? 3 : density;
                }
                ImageLoader.loadResized(mActivity, iconName, zoomWidth, zoomHeight, density, null)
                        .into(imageView);
            } else {
                boolean isLightStyle = false;
                if (mActivity instanceof BrowserActivity) {
                    TopbarStyle topbarStyle = ((BrowserActivity) mActivity).topbarStyle();
                    isLightStyle = topbarStyle != null && topbarStyle.isLight();
                }
                // An unknown name gives 0, and the method returns, leaving an empty ImageView in
                // the container with no click listener.
                int imageIcon = matchBuiltInIcon(iconName, isLightStyle);
                if (imageIcon == 0) {
                    return;
                }
                imageView.setImageResource(imageIcon);
                ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.DST);
            }
            // Image and text buttons both report clicks through onRightButtonClick.
            imageView.setOnClickListener(v -> onRightButtonClick());
            imageView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(mActivity);
            // The minimum width equals the icon button width, so short text still gets a
            // button-sized target.
            textView.setMinWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height));
            textView.setGravity(Gravity.CENTER);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMarginEnd(DensityUtils.dp2px(3));
            textView.setLayoutParams(params);
            parentView.addView(textView);

            textView.setText(text);
            if (!TextUtils.isEmpty(textColor)) {
                try {
                    textView.setTextColor(Color.parseColor(textColor));
                } catch (Exception ex) {
                    LOG.e("CordovaPlugin", "zzcjsbridge.base_customNavbarRightButton parse color error", ex);
                }
            }
            textView.setOnClickListener(v -> onRightButtonClick());
            textView.setVisibility(View.VISIBLE);
        }
    }

    // 导航栏右侧自定义按钮的点击事件
    private void onRightButtonClick() {
        // Prefers the registered listener with "{}". Otherwise it fires "barRightButton-click"
        // with the already-quoted payload "'{}'".
        if (hasListener("base_customNavbarRightButton")) {
            listener("base_customNavbarRightButton", "{}");
        } else {
            JsBridgeUtil.fireEvent((WebView) webView.getView(), "barRightButton-click", "'{}'");
        }
    }

    // 导航栏左侧按钮点击事件
    private void onLeftButtonClick() {
        // In this class it is called only from onBackPressed. Without a listener it both
        // dispatches "app:navbarLeftButtonClick" into the WebView and sends the same content to
        // the action's callback.
        if (hasListener("base_customNavbarLeftButton")) {
            listener("base_customNavbarLeftButton", "{}");
        } else {
            String content = PluginResponse.success("app:navbarLeftButtonClick", "").toString();
            JsBridgeUtil.dispatchEvent((WebView) webView.getView(), "app:navbarLeftButtonClick", content);
            success("base_customNavbarLeftButton", content, true);
        }
    }

    /**
     * Passes 0 as the fallback, which callers treat as "no built-in icon".
     */
    private static int matchBuiltInIcon(String iconName, boolean isWhiteStyle) {
        return matchBuiltInIcon(iconName, isWhiteStyle, 0);
    }

    /**
     * Matching ignores case. Plain names depend on isWhiteStyle, so "Share" with white style gives
     * selector_icon_share_white, while "_top" names always return the transparent-bar icon. Any
     * other name returns dft.
     */
    private static int matchBuiltInIcon(String iconName, boolean isWhiteStyle, @DrawableRes int dft) {
        if ("more".equalsIgnoreCase(iconName)) {
            return isWhiteStyle ? R.drawable.selector_icon_more_white : R.drawable.selector_icon_more;
        } else if ("share".equalsIgnoreCase(iconName)) {
            return isWhiteStyle ? R.drawable.selector_icon_share_white : R.drawable.selector_icon_share_black;
        } else if ("home".equalsIgnoreCase(iconName)) {
            return isWhiteStyle ? R.drawable.selector_icon_gohome_white : R.drawable.selector_icon_gohome;
        } else if ("back".equalsIgnoreCase(iconName)) {
            return isWhiteStyle ? R.drawable.selector_icon_back_white : R.drawable.selector_icon_back;
        }
        //透明状态下Topbar用的icon
        else if ("more_top".equalsIgnoreCase(iconName)) {
            return R.drawable.selector_icon_more_white_t;
        } else if ("share_top".equalsIgnoreCase(iconName)) {
            return R.drawable.selector_icon_share_white_2;
        } else if ("home_top".equalsIgnoreCase(iconName)) {
            return R.drawable.selector_icon_gohome_white_with_bg;
        } else if ("back_top".equalsIgnoreCase(iconName)) {
            return R.drawable.selector_icon_back_white_with_bg;
        }
        return dft;
    }

    /**
     * Cache filled either by the Rx task started in initialize or lazily by getBrowserModel,
     * whichever runs first.
     */
    private BrowserModel mViewModel;

    @UiThread
    private BrowserModel getBrowserModel() {
        // ViewModelProviders scoped to the activity returns the same BrowserModel for every caller
        // on that activity, so this plugin and the activity share one instance.
        if (mViewModel == null) {
            mViewModel = ViewModelProviders.of((FragmentActivity) mActivity).get(BrowserModel.class);
        }
        return mViewModel;
    }

    /**
     * Only a BrowserActivity can apply the change; any other activity gets an error(false) reply
     * and nothing changes. The success reply is sent before the posted update has run.
     */
    private void updateTopbarCombination(String eventType, TopbarCombination topbarCombination) {
        if (mActivity instanceof BrowserActivity) {
            mActivity.runOnUiThread(() -> {
                if (!ActivityUtil.isAlive(mActivity)) {
                    return;
                }
                ((BrowserActivity) mActivity).updateTopbarCombination(topbarCombination, 4);
            });
            success(eventType, PluginResponse.success(true).toString());
        } else {
            success(eventType, PluginResponse.error(false).toString());
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Every branch of execute relies on this field being set here.
        mActivity = cordova.getActivity();
        // activity是否支持browserModel
        isSupportBrowserModel = BrowserModel.canSupport(mActivity, getHost());
        if (isSupportBrowserModel) {
            // 创建browserModel
            RxTaskRunner.getInstance()
                    .bind(RxActivityLifecycle.forActivity(mActivity))
                    .subscribe(unused -> mViewModel = ViewModelProviders.of((FragmentActivity) mActivity).get(BrowserModel.class));
        }
    }

    @Override
    public boolean onBackPressed() {
        // When intercepting, the back press is reported to the page or listener and consumed.
        // Otherwise BasePlugin decides.
        if (intercept) {
            onLeftButtonClick();
            // 放弃左侧导航栏默认点击事件
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the lazy registration done by the two menu actions. A plugin that never
        // showed a menu was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopbarRightMenuClick(TopbarRightMenuEvent event) {
        // Acts only when the activity reports isOnTop; activities of other types count as not on
        // top, and the click is ignored.
        boolean isOnTop = false;
        if (mActivity instanceof ZZCCordovaActivity) {
            isOnTop = ((ZZCCordovaActivity) mActivity).isOnTop();
        } else if (mActivity instanceof AppActivity) {
            isOnTop = ((AppActivity) mActivity).isOnTop();
        }
        if (isOnTop) {
            String res = createResponseWithButtonIndex(event.getIndex());
            // An event whose from is "base_navbarRightPopover" goes to that action's listener, and
            // any other from goes to appCustomRightBarList. Unlike other clicks there is no
            // WebView dispatch fallback, so a missing listener drops the click.
            String action = "base_navbarRightPopover".equals(event.from) ? "base_navbarRightPopover" : "appCustomRightBarList";
            if (hasListener(action)) {
                listener(action, res);
            }
        }
    }

}
