/*
 * Checks the server for an app update and decides whether to prompt. checkUpdate builds a JSON
 * array of channels on a worker thread, and requestUpgrades posts it with callbacks on the main
 * thread. A valid response is stored in info, offered to the listener's interceptUpdate, then
 * passed to tryShowUpdate, which shows an UpdateDialog for forced updates or once per current/new
 * version pair. onCheckFinished comes from the callback, or from the dialog closing when the
 * update is not forced.
 */
package com.draravan.m.update;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.draravan.m.feature.home.HomeActivity;
import com.draravan.m.network.ApiParams;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.network.xapi.response.EnvelopeCallback;
import com.draravan.m.network.xapi.response.Response;
import com.draravan.mobile.util.ChannelUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.calneno.common.tool.ThreadUtils;
import com.app.common.util.AppUtils;
import com.app.common.util.PrefsUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;

public class UpdateManager {

    //------------------------------------------------------------------------------------------------------------------
    // 构造 - 方法

    public UpdateManager(HomeActivity activity) {
        this.activity = activity;
    }

    //------------------------------------------------------------------------------------------------------------------
    // 公有 - 方法


    /**
     * 检查最新的版本
     */
    public void checkUpdate(@NonNull UpdateListener listener) {
        // The field is replaced on each call and read when callbacks fire, so a request still in
        // flight reports to the newest listener; the dialog's dismiss listener also reads it.
        this.listener = listener;
        ThreadUtils.execute(() -> {
            JSONArray channels = new JSONArray();
            // Example: channel "website" sends ["website"]; otherwise each installed package from
            // getStorePackages is sent in that list's order, and a device with none of them sends
            // only the Play package.
            if (WEBSITE_CHANNEL.equals(ChannelUtils.getChannel())) {// 官网渠道
                channels.put(WEBSITE_CHANNEL);
            } else {// 已安装的应用商店
                List<String> apkChannels = StoreHelper.getStorePackages();
                for (String channel : apkChannels) {
                    if (AppUtils.isAppInstalled(channel)) {
                        channels.put(channel);
                    }
                }
                // 没有查询到其他的, 就给它GP
                if (channels.length() == 0) {
                    channels.put(StoreHelper.GOOGLE_PLAY_PACKAGE);
                }
            }

            requestUpgrades(channels.toString());
        });

    }

    /**
     * Returns true once an update dialog shows. In that case onCheckFinished is left to the
     * dialog's dismiss listener.
     */
    public boolean tryShowUpdate() {
        if (info == null) {
            return false;
        }

        // 强制更新
        if (info.isForceUpdate()) {
            // Clearing the saved pair means that once forcing stops, a normal prompt for the same
            // version pair shows again.
            PrefsUtils.remove(LAST_CHECK_VERSION_KEY);
            return showUpdateDialog(info);
        }

        // 显示更新就显示
        if (info.isShowDialog()) {
            String lastCheckVersion = PrefsUtils.getString(LAST_CHECK_VERSION_KEY, null);
            if (!TextUtils.isEmpty(info.version)) {
                // E.g. installed "1.2.0" and server "1.3.0" give "1.2.0_1.3.0"; the prompt shows
                // once per such pair, compared ignoring case, and an empty server version never
                // prompts unless forced.
                String checkVersion = AppUtils.getVersionName() + "_" + info.version;
                if (!checkVersion.equalsIgnoreCase(lastCheckVersion)) {
                    // The pair is saved before the dialog is tried, so it counts as shown even
                    // when showUpdateDialog returns false.
                    PrefsUtils.putString(LAST_CHECK_VERSION_KEY, checkVersion);
                    return showUpdateDialog(info);
                }
            }
        }

        return false;
    }


    //------------------------------------------------------------------------------------------------------------------
    // 公有 - 静态变量

    public static final String TAG = "UpdateManager";

    //------------------------------------------------------------------------------------------------------------------
    // 私有 - 方法

    private void requestUpgrades(String channels) {
        String url = NetworkEnvironment.getApiHost() + "/v2/version/upgrades";
        ArrayMap<String, String> paramMap = ApiParams.getCommonParams();
        // Common API parameters go into the URL, while the channel JSON goes in the form body.
        url = OkHttpUtils.get().appendParams(url, paramMap);
        // Callbacks run on the main thread, which the dialog work in onResponse relies on.
        OkHttpUtils.post().url(url)
                .addParams("upgrade_channel_list", channels)
                .build()
                .setCallbackInMainThread(true)
                .execute(new EnvelopeCallback<UpdateInfo>() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        listener.onCheckStart();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);

                        listener.onCheckFailed();
                        listener.onCheckFinished();
                    }

                    @Override
                    public void onResponse(Response<UpdateInfo> response, int id) {
                        super.onResponse(response, id);
                        // A missing response or missing data is handled like a network error:
                        // failed, then finished.
                        if (response == null || response.getData() == null) {
                            listener.onCheckFailed();
                            listener.onCheckFinished();
                            return;
                        }

                        // 有效数据
                        info = response.getData();
                        // 检查是否需要拦截更新提示
                        if (listener.interceptUpdate(info)) {
                            // An intercepting listener gets onCheckFinished at once and no dialog;
                            // info is still kept for a later tryShowUpdate.
                            listener.onCheckFinished();
                        } else if (!tryShowUpdate()) {
                            listener.onCheckFinished();
                        }
                    }

                });
    }

    /**
     * Returns true when a dialog is shown or one is already showing, and false only for a
     * finishing or destroyed activity.
     */
    private boolean showUpdateDialog(UpdateInfo info) {
        // Activity 已销毁或弹窗正在显示时不再弹出
        if (activity.isFinishing() || activity.isDestroyed()) return false;

        // While a dialog is showing, further calls are ignored and left to its dismiss listener. A
        // dismissed one is replaced.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new UpdateDialog(activity, info);
            // The listener captures this call's info; for a forced update no onCheckFinished is
            // ever sent.
            dialog.setOnDismissListener(dialogInterface -> {
                if (!info.isForceUpdate()) {
                    listener.onCheckFinished();
                }
            });
            dialog.show();
        }
        return true;
    }


    //------------------------------------------------------------------------------------------------------------------
    // 私有 - 静态变量

    private static final String WEBSITE_CHANNEL = "website";

    private UpdateDialog dialog;// 展示更新提示的弹窗
    /**
     * Last valid response; tryShowUpdate returns false while it is null.
     */
    private UpdateInfo info;
    private HomeActivity activity;
    private UpdateListener listener;
    private static final String LAST_CHECK_VERSION_KEY = "app_update_last_check_version";

    //------------------------------------------------------------------------------------------------------------------
    // 内部 - 静态变量

    public abstract static class UpdateListener {

        /**
         * 如果返回true, 就不显示更新弹窗
         */
        public boolean interceptUpdate(UpdateInfo info) {
            // The default lets every response reach tryShowUpdate; returning true skips the dialog
            // and ends the check.
            return false;
        }
        /**
         * 检查更新开始
         */
        public void onCheckStart() {
        }

        /**
         * 检查更新失败
         */
        public void onCheckFailed() {
        }

        /**
         * 检查更新结束
         */
        public void onCheckFinished() {
        }
    }
}
