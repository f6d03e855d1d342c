/*
 * A ViewModel that plugins and the browser page share. The setters push the top bar style and the
 * search bar scroll state into LiveData, which the page observes. The style value holds either a
 * color or, from notifyTopbarChanged, the right-button group's id as text. The setters can be
 * called from any thread.
 */
package com.draravan.m.feature.browser;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.draravan.m.feature.browser.chat.GroupChatInput;
import com.draravan.m.feature.topbar.PageScrollState;
import com.draravan.m.lib.R;

import org.apache.cordova.browser.ui.IControllerView;

/**
 * 浏览器页面与插件共享的导航栏状态
 */
public class BrowserModel extends ViewModel {
    private final MutableLiveData<String> topbarStyle = new MutableLiveData<>();
    private final MutableLiveData<PageScrollState> scrollState = new MutableLiveData<>();
    /**
     * 群聊输入框, 没有时为 null
     */
    public GroupChatInput chatInput;

    /**
     * 插件所在页面是否为浏览器页面本身(而不是其中的 Fragment)
     */
    public static boolean canSupport(Activity activity, IControllerView host) {
        // A null host counts as the activity itself; any other host, such as a fragment inside the
        // activity, gives false.
        return activity instanceof BrowserActivity && (host == null || host == activity);
    }

    /**
     * 导航栏背景色(十进制 ARGB), 或 vg_topbar_right 的 id 表示只刷新右侧按钮
     */
    public LiveData<String> topbarStyleValue() {
        return topbarStyle;
    }

    public LiveData<PageScrollState> scrollStateEvent() {
        return scrollState;
    }

    public void setTopbarColor(String color) {
        set(topbarStyle, color);
    }

    /**
     * 右侧按钮变化, 需要重新着色
     */
    public void notifyTopbarChanged() {
        set(topbarStyle, String.valueOf(R.id.vg_topbar_right));
    }

    public void setSearchBarState(PageScrollState state) {
        set(scrollState, state);
    }

    private static <T> void set(MutableLiveData<T> data, T value) {
        // On the main thread setValue delivers at once. From other threads postValue hands the
        // value to the main thread, and only the last of several quick posts reaches observers.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }
}
