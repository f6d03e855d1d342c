/*
 * Shows or hides a native message dialog for the web page and reports button taps back to it.
 * execute subscribes the plugin to EventBus, reads the style arguments, and on the UI thread fills
 * one reused MessageDialog2 before calling showDialogIf. showDialogIf shows the dialog only while
 * the hosting web view or fragment is visible. Otherwise it sets shouldShow, and onResume or a
 * PageVisibilityEvent for this web view tries again. Taps go through clickEvent to a registered
 * listener or a broadcast page event, and onDestroy ends the EventBus subscription.
 */
package org.apache.cordova.plugin;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.draravan.m.common.base.ZZCCordovaActivity;
import com.draravan.m.common.base.FragmentVisibility;
import com.draravan.m.lib.R;
import com.draravan.m.model.PageVisibilityEvent;
import com.draravan.mobile.util.JsBridgeUtil;
import com.draravan.m.view.dialog.MessageDialog2;
import com.app.common.util.DensityUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.browser.ui.IControllerView;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class CustomDialogPlugin extends BasePlugin {

    /**
     * Created lazily on the UI thread and reused by later calls; each call overwrites the title,
     * message and buttons it sets.
     */
    private MessageDialog2 mAlertDialog;

    /**
     * Pending-show flag. It is set when showDialogIf finds the page hidden, and cleared when the
     * dialog is shown or a hide is requested.
     */
    private boolean shouldShow = false;

    @Override
    public boolean execute(final String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "base_customDialog")) {
            // The check avoids registering twice, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // The first argument is the show flag: absent or true builds and shows the dialog,
            // false hides it.
            if (args.isNull(0) || args.getBoolean(0)) {
                final int type;
                // type defaults to 0, and only type 0 builds a dialog. Any other type does nothing
                // inside the UI block, although its value is still echoed in click events.
                if (args.isNull(1)) {
                    type = 0;
                } else {
                    type = args.getInt(1);
                }
                final boolean cancelable;
                // cancelable defaults to true and controls both back-key cancelling and cancelling
                // by touching outside the dialog.
                if (args.isNull(2)) {
                    cancelable = true;
                } else {
                    cancelable = args.getBoolean(2);
                }
                String titleStyle = args.optString(3);
                final TextStyle title;
                if (!TextUtils.isEmpty(titleStyle)) {
                    // An empty style string leaves the part null, and a null part clears the title
                    // or message below.
                    title = JsonUtil.fromJson(titleStyle, TextStyle.class);
                } else {
                    title = null;
                }
                String messageStyle = args.optString(4);
                final TextStyle message;
                if (!TextUtils.isEmpty(messageStyle)) {
                    message = JsonUtil.fromJson(messageStyle, TextStyle.class);
                } else {
                    message = null;
                }
                String buttonsStyle = args.optString(5);
                final List<TextStyle> buttons;
                if (!TextUtils.isEmpty(buttonsStyle)) {
                    // A TypeToken is used so that Gson can build a List of TextStyle rather than a
                    // raw list.
                    buttons = new Gson().fromJson(buttonsStyle, new TypeToken<List<TextStyle>>() {
                    }.getType());
                } else {
                    buttons = null;
                }
                // Every dialog operation runs on the UI thread because it creates and changes
                // views.
                cordova.getActivity().runOnUiThread(() -> {
                    if (mAlertDialog == null) {
                        mAlertDialog = new MessageDialog2(cordova.getActivity());
                    }
                    if (type == 0) {
                        boolean hasTitle = title != null && !TextUtils.isEmpty(title.text);
                        if (hasTitle) {
                            // The title is centred. A textSize or color missing from the JSON
                            // arrives as 0 and is passed through unchanged.
                            mAlertDialog.setTitleText(title.text, Gravity.CENTER, title.textSize, title.getTextColor(), 0);
                        } else {
                            mAlertDialog.setTitle(null);
                        }
                        if (message != null && !TextUtils.isEmpty(message.text)) {
                            int content_color = message.getTextColor();
                            int padding_h;
                            Rect padding;
                            // Without a title, the message gets 6dp horizontal and 30dp vertical
                            // padding. A size of 0 becomes 16, and a color of 0 (missing or
                            // unparsable) becomes the textColor_28 resource.
                            if (!hasTitle) {
                                padding_h = DensityUtils.dpToPx(6);
                                int padding_v = DensityUtils.dpToPx(30);
                                padding = new Rect(padding_h, padding_v, padding_h, padding_v);
                                if (message.textSize == 0) {
                                    message.textSize = 16;
                                }
                                if (content_color == 0)
                                    content_color = ContextCompat.getColor(AppContextHolder.getContext(), R.color.textColor_28);
                            } else {
                                // With a title present, null padding is passed, and size and color
                                // are used exactly as given.
                                padding = null;
                            }
                            mAlertDialog.setMessageText(message.text, Gravity.START, message.textSize, content_color, padding);
                        } else {
                            mAlertDialog.setMessage(null);
                        }
                        mAlertDialog.setCancelable(cancelable);
                        mAlertDialog.setCanceledOnTouchOutside(cancelable);
                        // The first button reports index 0 and the second reports index 1; any
                        // further entries are ignored.
                        if (buttons != null && !buttons.isEmpty()) {
                            TextStyle yes = buttons.get(0);
                            mAlertDialog.setPositiveButton(yes.text, yes.textSize, yes.getTextColor(), v -> clickEvent(action, type, 0));
                            if (buttons.size() > 1) {
                                TextStyle no = buttons.get(1);
                                mAlertDialog.setNegativeButton(no.text, no.textSize, no.getTextColor(), v -> clickEvent(action, type, 1));
                            } else {
                                // With a single button, the negative button is hidden.
                                mAlertDialog.hideNegativeButton(null, null);
                            }
                        }
                        showDialogIf();
                    }
                });
            } else {
                // Cleared on the UI thread after any show queued before it, so that a pending show
                // is not replayed on resume after a hide request.
                cordova.getActivity().runOnUiThread(() -> {
                    shouldShow = false;
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                });
            }
        }
        // Returns true for every action, so unknown actions are never handed to the superclass.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageVisibilityEvent(PageVisibilityEvent event) {
        // Reacts only to events whose main view is this plugin's own web view, compared by
        // identity.
        if (event == null || event.getMainView() == null || event.getMainView() != webView.getView()) {
            return;
        }

        if (shouldShow) {
            showDialogIf();
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        // Returning to the activity retries a show that was deferred while the page was hidden.
        if (shouldShow) {
            showDialogIf();
        }
    }

    private void showDialogIf() {
        if (mAlertDialog == null) {
            return;
        }

        // An activity of type ZZCCordovaActivity decides visibility per web view; other hosts need
        // a Fragment that is resumed and visible.
        if (cordova.getActivity() instanceof ZZCCordovaActivity) {
            if (((ZZCCordovaActivity) cordova.getActivity()).isVisible(((WebView) webView.getView()))) {
                mAlertDialog.show();
                shouldShow = false;
            } else {
                shouldShow = true;
            }
        } else {
            IControllerView iControllerView = getHost();
            // A host that is not a Fragment counts as not visible, so the show stays pending.
            if (iControllerView instanceof Fragment && FragmentVisibility.isResumedAndVisible((Fragment) iControllerView)) {
                mAlertDialog.show();
                shouldShow = false;
            } else {
                shouldShow = true;
            }
        }
    }

    /**
     * Builds a payload such as {"type":0,"index":1} for a tap on the second button.
     */
    private void clickEvent(String action, int type, int index) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("index", index);
        // A listener registered for the action takes precedence; otherwise the tap is broadcast to
        // the web view as app:DialogButtonsClick.
        if (hasListener(action)) {
            listener(action, jsonObject.toString());
        } else {
            JsBridgeUtil.sendEvent(((WebView) webView.getView()), "app:DialogButtonsClick", PluginResponse.success(jsonObject).toString());
        }
    }

    private static class TextStyle implements Serializable {
        String text;
        int textSize;
        String textColor;

        @ColorInt
        int getTextColor() {
            // Returns 0 when the color string is empty or Color.parseColor rejects it, and callers
            // treat 0 as "no color".
            int color = 0;
            if (!TextUtils.isEmpty(textColor)) {
                try {
                    color = Color.parseColor(textColor);
                } catch (Exception e) {
                }
            }
            return color;
        }
    }
}
