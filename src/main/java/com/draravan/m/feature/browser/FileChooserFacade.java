/*
 * Serves the page's file input requests. The caller passes a callback, choose sends images to
 * PhotoChooser and other types to an ACTION_GET_CONTENT picker, and deliver hands the chosen URIs
 * back and clears the callback. At most one request is pending, because each new one first answers
 * the previous one with null. The host's onActivityResult must call onActivityResult here, or
 * picker results never arrive.
 */
package com.draravan.m.feature.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;

import com.draravan.m.tool.image.PhotoChooser;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.extend.XCordovaWebViewImpl;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.tool.PictureChooser;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面的文件选择(input type=file): 图片用 PhotoChooser(相机/相册), 其他文件用系统选择器.
 * WebView 在 Fragment 中时由 Fragment 启动, 结果需转交 onActivityResult.
 */
public class FileChooserFacade {
    private static final int REQUEST_FILE = 0x5201;

    private final Activity activity;
    private final Fragment fragment;
    private PhotoChooser pictureHelper;
    private ValueCallback<Uri[]> filePathsCallback;
    private ValueCallback<Uri> filePathCallback;

    private FileChooserFacade(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * When a Fragment hosts the Cordova web view, the picker is started from that fragment so the
     * result comes back to it. Otherwise fragment stays null and the activity is used.
     */
    public static FileChooserFacade create(Activity activity, XSystemWebView webView) {
        Fragment fragment = null;
        CordovaWebView cordovaWebView = webView != null ? webView.getCordovaWebView() : null;
        if (cordovaWebView instanceof XCordovaWebViewImpl
                && ((XCordovaWebViewImpl) cordovaWebView).getHost() instanceof Fragment) {
            fragment = (Fragment) ((XCordovaWebViewImpl) cordovaWebView).getHost();
        }
        return new FileChooserFacade(activity, fragment);
    }

    /**
     * Created on first use and then reused, so the instance that started a request is the one
     * asked in onActivityResult.
     */
    public PhotoChooser getPictureHelper() {
        if (pictureHelper == null) {
            pictureHelper = new PhotoChooser(activity);
            pictureHelper.setFragment(fragment);
        }
        return pictureHelper;
    }

    /**
     * @param acceptType    例如 "image/*"
     * @param capture       直接拍照
     * @param allowMultiple 可多选
     */
    public void showFileChooser(String acceptType, boolean capture, boolean allowMultiple, ValueCallback<Uri[]> callback) {
        cancelPending();
        filePathsCallback = callback;
        choose(acceptType, capture, allowMultiple);
    }

    public void openFileChooser(String acceptType, boolean capture, boolean allowMultiple, ValueCallback<Uri> callback) {
        cancelPending();
        filePathCallback = callback;
        // The single-URI callback can take only one file, so multiple choice is always off here.
        choose(acceptType, capture, false);
    }

    private void choose(String acceptType, boolean capture, boolean allowMultiple) {
        if (acceptType != null && acceptType.startsWith("image")) {
            // Any type starting with image, such as image/png, goes to PhotoChooser; 9 is passed
            // when multiple choice is allowed, else 1.
            getPictureHelper().getPictures(capture ? PictureChooser.SOURCE_CAMERA : PictureChooser.SOURCE_CHOOSER,
                    allowMultiple ? 9 : 1, 0, (success, uris) -> deliver(uris));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty or null accept type opens the picker for all types.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_FILE);
            } else {
                activity.startActivityForResult(intent, REQUEST_FILE);
            }
        } catch (Exception e) {
            // If no app can start the picker, an empty result is delivered at once, which answers
            // null so the page is not left waiting.
            deliver(new ArrayList<>());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PhotoChooser gets the result first. Only results it does not take, and that carry
        // REQUEST_FILE, are read here.
        if (pictureHelper != null && pictureHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode != REQUEST_FILE) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // A multi-select result arrives as ClipData and a single pick as getData. A cancelled
            // result, or one with no data, gives an empty list.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        deliver(uris);
    }

    /**
     * 没有选择文件时回传 null, 页面才能再次选择
     */
    private void deliver(List<Uri> uris) {
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(uris.isEmpty() ? null : uris.toArray(new Uri[0]));
            filePathsCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris.isEmpty() ? null : uris.get(0));
            filePathCallback = null;
        }
    }

    private void cancelPending() {
        deliver(new ArrayList<>());
    }
}
