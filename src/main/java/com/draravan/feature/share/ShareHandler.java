/*
 * Drives one share at a time. show or showTargetDialog stores the Activity and ShareInfo and
 * rebuilds the target list, then either shares straight to a lone target or opens a chooser. A
 * pick goes through fetchShareLinkAndShow, which asks the server for a platform link, and then
 * shareToTarget dispatches by shareMedia. Facebook and Messenger use the SDK dialogs, Twitter uses
 * TweetComposer, LINE opens a share URL, and the rest fall back to an ACTION_SEND intent pinned to
 * the app's package. Outcomes go out through sendResponse, directly or after the host forwards
 * onActivityResult and, for the Facebook dialog, prepareIntent. The fields are shared state
 * overwritten by each new share, so results are always reported against the most recently selected
 * target.
 */
package com.draravan.feature.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.draravan.m.common.base.ZZCCordovaActivity;
import com.draravan.m.lib.R;
import com.draravan.m.network.zapi.ZApiClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.calneno.common.tool.ThreadUtils;
import com.calneno.common.ui.AppActivity;
import com.app.common.util.ActivityUtil;
import com.app.common.util.AppUtils;
import com.app.common.util.ClipboardUtils;
import com.app.common.util.ToastUtil;
import com.calneno.common.util.image.BitmapUtil;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.plugin.base.PluginResponse;

import callback.ApiCallback;

/**
 * 分享流程: 按 ShareInfo 列出平台, 分享到选中的平台(Facebook、Messenger、Twitter、LINE、WhatsApp、复制链接),
 * 结果回复给 Cordova 回调和 ResultListener
 */
public class ShareHandler {
    /**
     * Request codes for intents this class starts itself. onActivityResult maps these to success
     * or cancel and forwards every other code to the Facebook callbackManager. They must therefore
     * stay distinct from the code the Facebook dialog reports.
     */
    private static final int REQUEST_TWITTER = 0x12;
    private static final int REQUEST_WHATSAPP = 0x13;
    private static final int REQUEST_LINE = 0x14;
    private static final int REQUEST_MESSENGER = 0x15;
    private static final int REQUEST_FACEBOOK = 0x16;

    /**
     * Set by initialize; the send helpers call activity.getString, so it must be set before any
     * result is reported.
     */
    private Activity activity;
    /**
     * This field and cordovaInterface are set only by setCordova; sendPluginResult drops every
     * result while either is null.
     */
    private CallbackContext callbackContext;
    private CordovaInterface cordovaInterface;
    /**
     * Created lazily by showFacebookDialog and cleared by initialize; onActivityResult forwards
     * unknown request codes only while it is non-null.
     */
    private CallbackManager callbackManager;

    /**
     * The chooser last built by show or showTargetDialog, or null if building it threw.
     */
    private ChooserDialog dialog;

    @NonNull
    private ShareInfo shareData;
    /**
     * The last Facebook dialog's request code, or 0 after initialize; prepareIntent compares
     * incoming codes against it.
     */
    private int requestCode;
    /**
     * Set by fetchShareLinkAndShow before the link request; launchIntent switches on its
     * shareMedia, and sendResponse stamps the status on it.
     */
    private SharePlatform selectedTarget;
    /**
     * Rebuilt on each initialize; in show its size picks a direct share (1), the chooser (more
     * than 1) or nothing (0).
     */
    private List<SharePlatform> targets;
    /**
     * When set, it replaces the default pick handling, so that listener must start the share
     * itself, for example by calling fetchShareLinkAndShow.
     */
    private ChooserDialog.ChooserListener dialogListener;
    /**
     * Optional; told about every response and every chooser cancel.
     */
    private ResultListener resultListener;


    /**
     * 分享完成监听
     */
    public interface ResultListener {
        /**
         * 分享回调
         * @param target 分享目标
         */
        void onResult(SharePlatform target);
    }

    /**
     * Status codes used throughout: 0 success, 1001 app not installed, 1002 cancelled, 1003
     * failed.
     */
    private void sendCancelled(String message) {
        // A null message takes the localized default. A non-null one, even an empty one, is passed
        // on, and sendResponse turns an empty one into "error".
        sendResponse(SharePlatform.STATUS_CANCELLED, message == null ? activity.getString(R.string.share_cancelled) : message, null);
    }

    private void sendFailed(String message) {
        sendResponse(SharePlatform.STATUS_FAILED, message == null ? activity.getString(R.string.share_failed) : message, null);
    }


    private void sendSuccess(String message) {
        sendResponse(SharePlatform.STATUS_DEFAULT, message == null ? activity.getString(R.string.share_successful) : message, null);
    }


    /**
     * Needs a bitmap or a link, and a bitmap takes precedence over the link. Messenger and
     * Facebook share this path, told apart by selectedTarget.shareMedia. When the dialog cannot
     * show that content type, the system share is used instead.
     */
    private void showFacebookDialog(Bitmap bitmap, String link) {
        boolean hasImage = bitmap != null;
        // 图片 / 链接 都为空 --> 无法分享
        if (!hasImage && TextUtils.isEmpty(link)) {
            sendFailed(null);
            return;
        }
        // Compared with the raw string, so only "messenger" selects MessageDialog; every other
        // value, including "facebook", selects ShareDialog.
        boolean isMessenger = "messenger".equals(selectedTarget.shareMedia);
        // The support check uses the content type that will actually be built: photo when a bitmap
        // is present, link otherwise.
        Class mediaCls = hasImage ? SharePhotoContent.class : ShareLinkContent.class;
        boolean canShow = isMessenger ? MessageDialog.canShow(mediaCls) : ShareDialog.canShow(mediaCls);
        if (canShow) {
            try {
                FacebookDialogBase shareDialog = isMessenger ? new MessageDialog(activity) : new ShareDialog(activity);
                // Created lazily and reset to null in initialize, so each show() gets a fresh
                // manager.
                if (callbackManager == null) callbackManager = CallbackManager.Factory.create();
                // A new callback is registered on every show, so this dialog's outcome reaches
                // sendSuccess, sendCancelled or sendFailed.
                shareDialog.registerCallback(callbackManager, createFacebookCallback());
                // Stored so prepareIntent can recognise the intent this dialog launches. Any code
                // other than the five REQUEST_* values is forwarded to callbackManager in
                // onActivityResult.
                requestCode = shareDialog.getRequestCode();
                ShareContent content;
                if (hasImage) {
                    content = new SharePhotoContent.Builder()
                            .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build())
                            .setContentUrl(TextUtils.isEmpty(link) ? null : Uri.parse(link))
                            .build();
                    // 图片分享使用 content provider 对应的应用 ID
                    int identifier = activity.getResources()
                            .getIdentifier("facebook_content_provider", "string", activity.getPackageName());
                    // getIdentifier returns 0 when the resource is absent, and then the app ID is
                    // left as it is.
                    if (identifier != 0) {
                        FacebookSdk.setApplicationId(activity.getString(identifier));
                    }
                } else {
                    // Only reached with a non-empty link, since the case with neither image nor
                    // link returned above.
                    content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
                }
                shareDialog.show(content);
            } catch (Exception e) {
                // An exception while building or showing the dialog reports failure, and the
                // finally block still restores the app ID.
                sendFailed(null);
            } finally {
                // This runs on every path, including exceptions, so the SDK goes back to
                // facebook_app_id once show() returns. Only the show() call itself sees the
                // swapped ID.
                FacebookSdk.setApplicationId(activity.getString(R.string.facebook_app_id));
            }
        } else {// 不安装
            shareDefault();
        }
    }

    /**
     * A bitmap is sent as an image only. With no link but an image URL, the image is downloaded
     * and sent with title and content text. Otherwise the text and link are sent.
     */
    private void shareToTwitter() {
        try {
            if (shareData.getIconBitmap() != null) {
                // When a bitmap is present, text and link are dropped; the composer receives only
                // the saved image URI.
                shareViaTweetComposer(null, null, BitmapUtil.saveToUri(activity, shareData.getIconBitmap(), "share", null));
            } else {// 链接 / 文本
                String shareLink = shareData.getShareUrl();
                String imageUrl = shareData.getShareIcon();
                if (TextUtils.isEmpty(shareLink) && !TextUtils.isEmpty(imageUrl)) {// 无链接确有图片链接
                    ThreadUtils.runAsync(imageUrl, new ThreadUtils.AsyncLoader<String, Bitmap>() {
                        @Override
                        public Bitmap doInBackground(String s) {
                            try {
                                // Integer.MIN_VALUE is Glide's original-size value. get() blocks,
                                // so this must stay in doInBackground, and any failure yields a
                                // null bitmap.
                                return Glide.with(activity).asBitmap().load(s).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            } catch (Throwable t) {
                                return null;
                            }
                        }
                    }, new ThreadUtils.AsyncCallback<Bitmap>() {
                        @Override
                        public void onResult(Bitmap result) {
                            // This branch runs only when the url is empty, so just title and
                            // content are sent; title "A" and content "B" give "A\nB".
                            shareViaTweetComposer(joinParts(shareData.getShareTitle(), shareData.getShareContent(), null), shareData.getShareUrl(),
                                    BitmapUtil.saveToUri(activity, result, "share", null));
                        }
                    });
                } else {// 链接
                    // The link goes to the composer's url field instead of being appended to the
                    // text.
                    shareViaTweetComposer(joinParts(shareData.getShareTitle(), shareData.getShareContent(), null), shareLink, null);
                }
            }
        } catch (Exception e) {
            // Exceptions from the synchronous part, including saveToUri, are reported as failure.
            sendFailed(null);
        }
    }

    /**
     * Empty text and link are left out. A malformed link makes new URL throw, which is reported as
     * a failure. The outcome arrives through onActivityResult with REQUEST_TWITTER.
     */
    private void shareViaTweetComposer(String text, String linkUrl, Uri image) {
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity);
            if (!TextUtils.isEmpty(text)) {
                builder.text(text);
            }
            if (!TextUtils.isEmpty(linkUrl)) {
                builder.url(new URL(linkUrl));
            }
            if (image != null) {
                builder.image(image);
            }
            Intent intent = builder.createIntent();
            activity.startActivityForResult(intent, REQUEST_TWITTER);
        } catch (Exception e) {
            sendFailed(null);
        }
    }

    /**
     * Used by LINE and the system share, which carry the link inside the text.
     */
    private String buildShareText() {
        return joinParts(shareData.getShareTitle(), shareData.getShareContent(), shareData.getShareUrl());
    }

    /**
     * Title and content are joined by a newline, and the url is appended after a space. Title "A",
     * content "B", url "u" gives "A\nB u". Title "A" with url "u" gives "A u". All empty gives "".
     */
    private String joinParts(String title, String content, String url) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            builder.append(title);
        }
        if (!TextUtils.isEmpty(content)) {
            // The separator is added only after an earlier part, so content "B" alone gives "B"
            // with no leading newline.
            if (builder.length() > 0) builder.append('\n');
            builder.append(content);
        }
        if (!TextUtils.isEmpty(url)) {
            // A space rather than a newline, so with title "A" and content "B" the url lands on
            // the content's line.
            if (builder.length() > 0) builder.append(' ');
            builder.append(url);
        }
        return builder.toString();
    }

    /**
     * The result is dropped without notice when the activity is finishing or destroyed, or when
     * setCordova has not supplied a callback context.
     */
    private void sendPluginResult(String jsonResult) {
        if (jsonResult != null && activity != null && !activity.isDestroyed()
                && !activity.isFinishing() && cordovaInterface != null && callbackContext != null) {
            // success is used for every status; failures and cancels are told apart only by the
            // status inside the JSON.
            callbackContext.success(jsonResult);
        }
    }

    /**
     * Maps the three SDK outcomes onto the status helpers with their default messages;
     * showFacebookDialog builds a new one for each dialog.
     */
    private FacebookCallback<Sharer.Result> createFacebookCallback() {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                sendSuccess(null);
            }

            @Override
            public void onCancel() {
                sendCancelled(null);
            }

            @Override
            public void onError(FacebookException error) {
                sendFailed(null);
            }
        };
    }

    /**
     * Returns null for an unknown id or an app that is not installed. "copy" is always offered and
     * gets no shareMedia, so shareToTarget handles it by actionId before looking at the media.
     */
    private SharePlatform createTarget(String id) {
        SharePlatform target = null;
        // Switching on a null String throws; both callers in buildTargets skip empty ids first.
        switch (id) {
            case "facebook":
                // Either of two packages qualifies, so a device with only one of them still gets
                // the Facebook target.
                if (AppUtils.isAppInstalled("com.facebook.katana")
                        || AppUtils.isAppInstalled("com.facebook.lite")) {
                    target = new SharePlatform();
                    target.drawableId = R.drawable.icon_share_facebook;
                    target.name = activity.getString(R.string.platform_facebook);
                }
                break;
            case "messenger":
                if (AppUtils.isAppInstalled("com.facebook.orca")) {
                    target = new SharePlatform();
                    target.drawableId = R.drawable.icon_share_messenger;
                    target.name = activity.getString(R.string.platform_messenger);
                }
                break;
            case "twitter":
                if (AppUtils.isAppInstalled("com.twitter.android")) {
                    target = new SharePlatform();
                    target.drawableId = R.drawable.icon_share_x;
                    target.name = activity.getString(R.string.platform_twitter);
                }
                break;
            case "line":
                if (AppUtils.isAppInstalled("jp.naver.line.android")) {
                    target = new SharePlatform();
                    target.drawableId = R.drawable.icon_share_line;
                    target.name = activity.getString(R.string.platform_line);
                }
                break;
            case "whatsapp":
                if (AppUtils.isAppInstalled("com.whatsapp")) {
                    target = new SharePlatform();
                    target.drawableId = R.drawable.icon_share_whatsapp;
                    target.name = activity.getString(R.string.platform_whatsapp);
                }
                break;
            case "copy":
                // 复制链接不设置 shareMedia
                target = new SharePlatform();
                target.drawableId = R.drawable.icon_share_copy_link;
                target.name = activity.getString(R.string.platform_copy);
                target.actionId = id;
                // Returning here keeps the shared tail below from setting shareMedia.
                return target;
        }
        // For installed apps, actionId and shareMedia both equal the id. shareToTarget and
        // launchIntent switch on shareMedia.
        if (target != null) {
            target.actionId = id;
            target.shareMedia = id;
            return target;
        }
        return target;
    }

    private Uri getFileUri(File file) {
        try {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resets per-share state before targets are rebuilt from the new ShareInfo.
     */
    private void initialize(Activity activity, @NonNull ShareInfo shareData) {
        this.activity = activity;
        this.shareData = shareData;
        // Until showFacebookDialog creates a new manager, onActivityResult drops codes it does not
        // own.
        callbackManager = null;
        // Zero until the next Facebook dialog stores its own code, so prepareIntent does not match
        // a code left from an earlier share.
        requestCode = 0;
        buildTargets();
    }

    /**
     * Custom actionItems take priority. The plain platforms list is used only when no actionItem
     * produced a target, which includes the case where every listed app is uninstalled.
     */
    private void buildTargets() {
        targets = new ArrayList<>();
        // actionId --> SharePlatform（自定义 : 指定 icon / name）
        if (shareData.actionItems != null && !shareData.actionItems.isEmpty()) {
            for (int i = 0; i < shareData.actionItems.size(); i++) {
                ActionItem item = shareData.actionItems.get(i);
                if (!TextUtils.isEmpty(item.actionId)) {
                    SharePlatform platform = createTarget(item.actionId);
                    if (platform != null) {
                        // createTarget already set actionId. icon may be null, and ChooserDialog
                        // then shows the built-in drawable.
                        platform.actionId = item.actionId;
                        platform.icon = item.icon;
                        // 指定分享名称（默认使用内置平台名称）
                        if (!TextUtils.isEmpty(item.name)) platform.name = item.name;
                        // The order of actionItems is kept, so chooser rows follow the page's
                        // order; duplicate ids each get their own row.
                        targets.add(platform);
                    }
                }
            }
        }
        // actionId --> SharePlatform（有效平台）
        if (targets.isEmpty()) {
            List<String> items = shareData.getSharePlatforms();
            for (int i = 0; i < items.size(); i++) {
                String actionId = items.get(i);
                if (!TextUtils.isEmpty(actionId)) {
                    SharePlatform target = createTarget(actionId);
                    // Drops targets whose name resolved empty, so no blank row reaches the
                    // chooser.
                    if (target != null && !TextUtils.isEmpty(target.name)) {
                        targets.add(target);
                    }
                }
            }
        }
    }

    /**
     * For the five REQUEST_* codes, only RESULT_OK counts as success, and anything else is
     * reported as cancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here, or neither the intent-based shares nor
        // the Facebook dialog ever report.
        switch (requestCode) {
            case REQUEST_MESSENGER:
            case REQUEST_FACEBOOK:
            case REQUEST_LINE:
            case REQUEST_TWITTER:
            case REQUEST_WHATSAPP:
                if (resultCode == Activity.RESULT_OK) {
                    sendSuccess(null);
                } else {
                    sendCancelled(null);
                }
                break;
            default:
                // Any other code, including the Facebook dialog's, goes to callbackManager, which
                // fires the callback registered in showFacebookDialog.
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Facebook
     */
    public void prepareIntent(Intent intent, int requestCode, Bundle options) {
        // Matches only the intent launched by the last Facebook dialog that carries an app ID
        // extra; other intents pass through unchanged.
        if (this.requestCode == requestCode && intent.hasExtra("com.facebook.platform.extra.APPLICATION_ID")) {
            String applicationId = activity.getString(R.string.facebook_app_id);
            // Puts facebook_app_id into the outgoing intent and resets the SDK to it, replacing
            // the content-provider ID set for photo shares.
            intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", applicationId);
            FacebookSdk.setApplicationId(applicationId);
        }
    }

    /**
     * The listener is notified first, with the status stamped on selectedTarget. The data falls
     * back to that target's actionId. An empty message becomes "success" for status 0 and "error"
     * otherwise, so sendSuccess("") reports "success".
     */
    public void sendResponse(int status, String message, String result) {
        // With no target selected yet, the listener is skipped, but the plugin response is still
        // sent.
        if (resultListener != null && selectedTarget != null) {
            selectedTarget.setShareStatus(status);
            resultListener.onResult(selectedTarget);
        }
        PluginResponse<String> response = new PluginResponse<>();
        response.setStatus(status);
        response.setMessage(TextUtils.isEmpty(message) ? (status == 0 ? "success" : "error") : message);
        // Example: sendFailed(null) after picking "twitter" gives status 1003, the localized
        // failure text and data "twitter".
        response.setData(TextUtils.isEmpty(result)
                ? (selectedTarget == null ? "" : selectedTarget.actionId)
                : result);
        sendPluginResult(response.toString());
    }

    /**
     * Must be set before show or showTargetDialog, since they read it while building the chooser.
     */
    public void setDialogListener(ChooserDialog.ChooserListener listener) {
        this.dialogListener = listener;
    }

    /**
     * May be set at any time; it is read as each result is sent.
     */
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * 主分享方法
     */
    public void show(Activity activity, @NonNull ShareInfo shareData) {
        // initialize runs on the calling thread before the UI work is posted, so targets is ready
        // when the runnable reads it.
        initialize(activity, shareData);
        // runOnUiThread runs at once on the UI thread and posts otherwise. With zero targets
        // neither branch runs, so nothing is shown and no response is sent.
        activity.runOnUiThread(() -> {
            if (targets.size() == 1) {// 单目标
                // A single target skips the chooser and goes straight to the link fetch.
                fetchShareLinkAndShow(targets.get(0));
            } else if (targets.size() > 1) {// 展示选择器
                try {
                    // The title is the share source; an empty one hides the title bar.
                    dialog = new ChooserDialog(this.activity, targets).withTitle(shareData.getShareSource());
                    if (dialogListener != null) {
                        dialog.setChooserListener(dialogListener);
                    } else {// 默认处理
                        // By default a pick first fetches the share link, then shares.
                        dialog.setChooserListener((dialog, which, item) ->
                                // 默认实现链接处理
                                fetchShareLinkAndShow(item));
                    }
                    // Fires for the cancel row and the back key; the dismiss after a pick does not
                    // call it.
                    dialog.setOnCancelListener((dialog) -> {
                        if (resultListener != null) {
                            // With no pick yet, a blank SharePlatform is reported. Only the
                            // ResultListener hears of the cancel; no Cordova response is sent.
                            SharePlatform target = selectedTarget != null ? selectedTarget : new SharePlatform();
                            target.setShareStatus(SharePlatform.STATUS_CANCELLED);
                            resultListener.onResult(target);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    // A failure while building or showing the dialog is only printed, and no
                    // result is reported.
                    e.printStackTrace();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Bitmap present: photo share with no link. Image URL present: download it, then share photo
     * plus link. If the download fails, the null bitmap makes showFacebookDialog fall back to a
     * link share.
     */
    public void shareToFacebook() {
        if (shareData.getIconBitmap() != null) {// 图片分享
            showFacebookDialog(shareData.getIconBitmap(), null);
        } else {// 无图
            String imageUrl = shareData.getShareIcon();
            // 图片链接
            if (!TextUtils.isEmpty(imageUrl)) {
                // The same blocking Glide load as in shareToTwitter, kept inside doInBackground.
                ThreadUtils.runAsync(imageUrl, new ThreadUtils.AsyncLoader<String, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(String s) {
                        try {
                            return Glide.with(activity).asBitmap().load(s).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        } catch (Throwable t) {
                            return null;
                        }
                    }
                }, new ThreadUtils.AsyncCallback<Bitmap>() {
                    @Override
                    public void onResult(Bitmap result) {
                        // When both exist, photo and link go together, and the link becomes the
                        // photo's content URL.
                        showFacebookDialog(result, shareData.getShareUrl());
                    }
                });
            } else {// 直接调用
                // With no url either, showFacebookDialog reports failure.
                showFacebookDialog(null, shareData.getShareUrl());
            }
        }
    }

    public void shareToLine() {
        // A bitmap cannot go through the line.me text URL, so it takes the system share path.
        if (shareData.getIconBitmap() == null && AppUtils.canOpenUrl("line://")) {
            try {
                // The share URL has only a text parameter, so the link goes inside the text. Title
                // "A" and url "u" become text=A+u after URL encoding.
                String text = buildShareText();
                if (!TextUtils.isEmpty(text)) {
                    Uri uri = Uri.parse("https://line.me/R/share?text=" + URLEncoder.encode(text, "UTF-8"));
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    // With no title, content or url, the image URL itself is sent as the text.
                    String imageUrl = shareData.getShareIcon();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Uri uri = Uri.parse("https://line.me/R/share?text=" + URLEncoder.encode(imageUrl, "UTF-8"));
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else {
                        sendFailed(null);
                        return;
                    }
                }
                // Reported as success as soon as LINE is opened. startActivity returns no result,
                // so the outcome of the share is never known.
                sendSuccess(null);
            } catch (Exception e) {
                sendFailed(null);
            }
        } else {// 有图片或无法打开 Line --> 系统分享
            shareDefault();
        }
    }

    /**
     * Messenger reuses the Facebook flow. showFacebookDialog picks MessageDialog from
     * selectedTarget.shareMedia.
     */
    public void shareToMessenger() {
        shareToFacebook();
    }

    public void fetchShareLinkAndShow(SharePlatform target) {
        // A null target or one without an actionId is ignored: nothing is shared and no response
        // is sent.
        if (target == null || TextUtils.isEmpty(target.actionId)) return;
        // Stored before the request so the share and every later response use this target.
        selectedTarget = target;
        // Asks the server for a per-platform link. The url is replaced only when the result is an
        // http or https URL, and the replacement is written into shareData, so later shares of the
        // same ShareInfo use it.
        ZApiClient.getService().genShareLink(shareData.getShareUrl(), target.actionId).enqueue(new ApiCallback<String>(null) {
            @Override
            public void onResponse(String result) {
                if (URLUtil.isNetworkUrl(result)) {
                    shareData.setShareUrl(result);
                }
            }

            @Override
            public boolean isHandleError() {
                return false;
            }


            @Override
            public void onFinish() {
                super.onFinish();
                // Sharing starts only if the activity is alive and on top. Otherwise nothing is
                // shared and no response is sent.
                boolean valid = ActivityUtil.isAlive(activity)
                        && (activity instanceof ZZCCordovaActivity && ((ZZCCordovaActivity) activity).isOnTop()
                        || activity instanceof AppActivity && ((AppActivity) activity).isOnTop());
                if (valid) {
                    // Uses selectedTarget rather than the argument, so a later pick made before
                    // this request finishes is the one shared.
                    shareToTarget(selectedTarget);
                }
            }
        });
    }

    /**
     * Copy is checked first and copies the url, or the image URL when there is no url. A target
     * with no shareMedia counts as success. An uninstalled app gets a toast and status 1001.
     */
    public void shareToTarget(SharePlatform target) {
        try {
            String originalLink = shareData.getShareUrl();
            String imageUrl = shareData.getShareIcon();
            // 可复制情况
            if ("copy".equals(target.actionId)) {
                String copySuccessMessage = activity.getString(R.string.common_copy);
                ClipboardUtils.copyTextWithToast(TextUtils.isEmpty(originalLink) ? imageUrl : originalLink, copySuccessMessage);
                // The copy confirmation text doubles as the response message.
                sendSuccess(copySuccessMessage);
                return;
            }
            String media = target.shareMedia;
            // 无分享方式
            if (media == null) {
                sendSuccess("");
                return;
            }

            // 应用是否安装
            if (!target.isInstalled()) {// 未安装（弹出安装提示）
                String targetName = !TextUtils.isEmpty(target.name) ? target.name : media;
                // install_tip takes the name as a format argument, and the media id is used when
                // the name is empty.
                String tipMessage = activity.getString(R.string.install_tip, targetName);
                ToastUtil.show(tipMessage);
                sendResponse(SharePlatform.STATUS_NOT_INSTALLED, tipMessage, null);
            } else {
                // A media value outside these five matches no case, so nothing is shared and no
                // response is sent.
                switch (media) {
                    case "messenger":
                        shareToMessenger();
                        break;
                    case "facebook":
                        shareToFacebook();
                        break;
                    case "twitter":
                        shareToTwitter();
                        break;
                    case "line":
                        shareToLine();
                        break;
                    case "whatsapp":
                        shareToWhatsapp();
                        break;
                }
            }
        } catch (Throwable e) {
            // Catches Throwable, so errors thrown synchronously by the platform methods also end
            // as a failure response.
            sendFailed(null);
        }
    }

    /**
     * WhatsApp always goes through the system share, pinned to its package by launchIntent.
     */
    public void shareToWhatsapp() {
        shareDefault();
    }

    /**
     * Overwrites the caller's ShareInfo platforms with facebook and twitter. actionItems, if
     * present, still win in buildTargets.
     */
    public void showTargetDialog(Activity activity, @NonNull ShareInfo shareData, Bitmap thumb, Bitmap bitmap) {
        List<String> items = new ArrayList<>();
        items.add("facebook");
        items.add("twitter");
        shareData.setSharePlatforms(items);

        initialize(activity, shareData);
        activity.runOnUiThread(() -> {
            try {
                // The assignment to the ChooserDialog field means getDialog and dismissDialog act
                // on this dialog too.
                dialog = new ShareImageDialog(this.activity, targets, thumb, bitmap);
                if (dialogListener != null) {
                    dialog.setChooserListener(dialogListener);
                } else {
                    dialog.setChooserListener((dialog, which, item) ->
                            fetchShareLinkAndShow(item));
                }
                // Same cancel handling as in show: only the ResultListener hears of it.
                dialog.setOnCancelListener((dialog) -> {
                    if (resultListener != null) {
                        SharePlatform target = selectedTarget != null ? selectedTarget : new SharePlatform();
                        target.setShareStatus(SharePlatform.STATUS_CANCELLED);
                        resultListener.onResult(target);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                dialog = null;
            }
        });
    }

    /**
     * A bitmap is shared as an image without text. An image URL is downloaded and shared with the
     * text. Otherwise only the text is shared.
     */
    public void shareDefault() {
        Bitmap shareImage = shareData.getIconBitmap();
        if (shareImage != null) {
            launchIntent(null, BitmapUtil.saveToUri(activity, shareImage, "share", null));
        } else {
            String imageUrl = shareData.getShareIcon();
            if (!TextUtils.isEmpty(imageUrl)) {
                ThreadUtils.runAsync(imageUrl, new ThreadUtils.AsyncLoader<String, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(String s) {
                        try {
                            return Glide.with(activity).asBitmap().load(s).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        } catch (Throwable t) {
                            return null;
                        }
                    }
                }, new ThreadUtils.AsyncCallback<Bitmap>() {
                    @Override
                    public void onResult(Bitmap result) {
                        // launchIntent needs only one of text or image, so the text still goes out
                        // if no image URI comes back.
                        launchIntent(buildShareText(), BitmapUtil.saveToUri(
                                activity,
                                result,
                                "share",
                                null));
                    }
                });
            } else {
                // Empty title, content and url give "", which launchIntent treats as no text and
                // reports as failure.
                launchIntent(buildShareText(), null);
            }
        }
    }

    /**
     * Text alone gives text/plain. An image sets image/jpeg, overriding the text type even when
     * both are sent. With neither, the method falls through to sendFailed.
     */
    public void launchIntent(String content, Uri image) {
        try {
            Intent shareIntent = null;
            if (!TextUtils.isEmpty(content)) {
                shareIntent = new Intent(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TEXT, content)
                        .setType("text/plain");
            }
            if (image != null) {
                if (shareIntent == null) shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, image)
                        .setType("image/jpeg")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (shareIntent != null) {
                String packageName;
                // This local shadows the field, so the Facebook dialog's stored request code is
                // left untouched.
                int requestCode;
                // The intent is pinned to the selected app's package. If that app cannot handle
                // it, the thrown exception is caught and reported as a failure. A null
                // selectedTarget also ends in the catch.
                switch (selectedTarget.shareMedia) {
                    case "messenger":// Messenger
                        packageName = "com.facebook.orca";
                        requestCode = REQUEST_MESSENGER;
                        shareIntent.setPackage(packageName);
                        break;
                    case "facebook":// Facebook
                        packageName = "com.facebook.katana";
                        requestCode = REQUEST_FACEBOOK;
                        shareIntent.setPackage(packageName);
                        break;
                    case "twitter": // Twitter
                        packageName = "com.twitter.android";
                        requestCode = REQUEST_TWITTER;
                        shareIntent.setPackage(packageName);
                        break;
                    case "line":// Line
                        packageName = "jp.naver.line.android";
                        requestCode = REQUEST_LINE;
                        shareIntent.setPackage(packageName);
                        break;
                    case "whatsapp":// Whatsapp
                        packageName = "com.whatsapp";
                        requestCode = REQUEST_WHATSAPP;
                        shareIntent.setPackage(packageName);
                        break;
                    default:
                        // Failure is reported here, and the return skips the sendFailed after the
                        // try, so it is reported once.
                        sendFailed(null);
                        return;
                }
                // onActivityResult later maps this code to success or cancel.
                activity.startActivityForResult(shareIntent, requestCode);
                return;
            }
        } catch (Throwable ex) {
            // Only printed; the sendFailed after the try reports the failure.
            ex.printStackTrace();
        }
        // Reached when there was neither text nor image, or when anything above threw.
        sendFailed(null);
    }


    /**
     * Without this call, results never reach the Cordova side. It returns this so it can be
     * chained.
     */
    public ShareHandler setCordova(CordovaInterface cordovaInterface, CallbackContext callbackContext) {
        this.cordovaInterface = cordovaInterface;
        this.callbackContext = callbackContext;
        return this;
    }

    public void dismissDialog() {
        // Does nothing when no chooser exists or it is already hidden. dismiss does not fire the
        // OnCancelListener.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public ChooserDialog getDialog() {
        // Null before the first chooser or after a failed build; after showTargetDialog it is the
        // ShareImageDialog.
        return dialog;
    }
}
