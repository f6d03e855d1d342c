/*
 * Builds a debug screen that shows build, channel, push and device identifiers and lets a tester
 * switch the server host, log level, web cache and host replacement at runtime. Long clicks copy
 * identifiers to the clipboard. Clicks open the host switch dialog, the log level dialog, a QR
 * scanner, camera detection, a plugin test page or a deliberate crash. Host switching runs through
 * showHostSwitchDialog, which calls applyHost to store the new host and reset cached environment,
 * tabs and the account token, then restarts at the home screen. updateHostLabel keeps the
 * on-screen label in step. rewriteVersionUrl is public and static, so branch test URLs can open
 * the same dialog without this screen.
 */
package com.draravan.m.feature.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.draravan.m.common.App;
import com.draravan.feature.analytics.AdjustUtils;
import com.draravan.m.feature.cameradetect.CameraDetectHelper;
import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.app.feature.home.tab.HomeTabManager;
import com.draravan.app.feature.messaging.PushClient;
import com.draravan.m.lib.R;
import com.draravan.m.model.Account;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.scan.QRCodeActivity;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.AppLinkRouter;
import com.draravan.mobile.util.ChannelUtils;
import com.draravan.mobile.util.AppUtils;
import com.draravan.m.view.dialog.ActionDialog;
import com.calneno.common.tool.ThreadUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.ClipboardUtils;
import com.app.common.util.DateUtil;
import com.app.common.util.DensityUtils;
import com.app.common.util.KeyboardUtils;
import com.app.common.util.MuidUtils;
import com.app.common.util.PrefsUtils;
import com.app.common.util.ToastUtil;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.util.CookieUtils;

/**
 * Fun测试页
 */

public class FunTestActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Kept as fields because onResume, the dialogs and onLongClick read or update these labels
     * after onCreate.
     */
    private TextView netHostText;
    private TextView logLevelText;
    private TextView pushTokenText;

    public static Intent createIntent(Context context) {

        return new Intent(context, FunTestActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_test);
        // setLightMode reports whether light-mode status bar styling could be applied; the third
        // argument passed to setColor differs between the two outcomes.
        if (StatusBarUtils.setLightMode(this, true)) {

            StatusBarUtils.setColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setColor(this, Color.WHITE, 70);
        }

        //短暂显示的占位视图, 800ms后隐藏
        final View space = findViewById(R.id.space);
        space.setVisibility(View.VISIBLE);
        space.setOnClickListener(this);
        // The placeholder is visible and clickable only for the first 800 ms; clicks during that
        // window are logged with a timestamp in onClick.
        space.postDelayed(() -> {
            space.setVisibility(View.GONE);
            LOG.d("测试onClick", "View.GONE");
        }, 800);

        findViewById(R.id.iv_back).setOnClickListener(this);

        Switch replaceHostSwitch = (Switch) findViewById(R.id.replaceHostSwitch);
        // The switch starts from the stored setting and writes each change straight back, with a
        // toast naming the new state.
        replaceHostSwitch.setChecked(AppUtils.isHostReplaceEnabled());
        replaceHostSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                ToastUtil.showToast("启用域名替换");
            } else {
                ToastUtil.showToast("禁用域名替换");
            }
            AppUtils.setHostReplaceEnabled(isChecked);
        });
        findViewById(R.id.switchNetHostLayout).setOnClickListener(this);
        netHostText = (TextView) findViewById(R.id.switchNetHostTv);
        findViewById(R.id.pluginTestLayout).setOnClickListener(this);
        findViewById(R.id.switchLogLevelLayout).setOnClickListener(this);
        logLevelText = (TextView) findViewById(R.id.switchLogLevelTv);
        logLevelText.setText(AppEnvUtils.getLogLevel());

        findViewById(R.id.qrCodeLayout).setOnClickListener(this);

        Switch webCacheSwitch = (Switch) findViewById(R.id.webCacheSwitch);
        webCacheSwitch.setChecked(AppUtils.isWebCacheEnabled(getApplicationContext()));
        webCacheSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                ToastUtil.showToast("启用Web页缓存");
            } else {
                ToastUtil.showToast("禁用Web页缓存");
            }
            AppUtils.setWebCacheEnabled(this, isChecked);
        }));


        TextView versionNameTv = (TextView) findViewById(R.id.versionNameTv);
        versionNameTv.setText("v" + AppUtils.getVersionName() + " release");
        findViewById(R.id.channelLayout).setOnLongClickListener(this);
        TextView channelTv = (TextView) findViewById(R.id.channelTv);
        channelTv.setText(ChannelUtils.getChannel());
        final ViewGroup buildLayout = findViewById(R.id.buildLayout);
        // A build time of zero or less hides the row, and any failure reading or formatting it
        // also hides the row instead of ending onCreate with an exception.
        try {
            if (AppUtils.getBuildTime() > 0) {

                String buildDate = DateUtil.formatDate(AppUtils.getBuildTime(), "yyyy-MM-dd HH:mm:ss");
                TextView buildTv = (TextView) findViewById(R.id.buildTv);
                buildTv.setText(buildDate);
                buildLayout.setVisibility(View.VISIBLE);
            } else {
                buildLayout.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            buildLayout.setVisibility(View.GONE);
        }
        final ViewGroup gitLayout = findViewById(R.id.gitLayout);
        String gitBranch = AppUtils.getGitBranch();
        String gitCommit = AppUtils.getGitCommit();
        // The row is shown only when both branch and commit are non-empty, as branch/commit.
        if (!TextUtils.isEmpty(gitBranch) && !TextUtils.isEmpty(gitCommit)) {

            String gitVersion = gitBranch + "/" + gitCommit;
            TextView gitTv = (TextView) findViewById(R.id.gitTv);
            gitTv.setText(gitVersion);
            gitLayout.setVisibility(View.VISIBLE);
        } else {
            gitLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.pushTokenLayout).setOnLongClickListener(this);
        pushTokenText = (TextView) findViewById(R.id.pushTokenTv);
        String pushToken = PushClient.getInstance().getPushToken();
        pushTokenText.setText(pushToken);

        final ViewGroup muidLayout = findViewById(R.id.muidLayout);
        muidLayout.setOnLongClickListener(this);
        muidLayout.setOnClickListener(this);
        TextView muidTv = (TextView) findViewById(R.id.muidTv);
        muidTv.setText(MuidUtils.getMuid());
        findViewById(R.id.adjustAdidLayout).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.adjustAdidTv)).setText(AdjustUtils.getAdid());
        findViewById(R.id.googleAdidLayout).setOnLongClickListener(this);
        ((TextView) (findViewById(R.id.googleAdidTv))).setText(AdjustUtils.getGpsAdid());
        findViewById(R.id.cameraDetectLayout).setOnClickListener(this);
        findViewById(R.id.crashTrigerLayout).setOnClickListener(this);

        ((TextView) (findViewById(R.id.openInstallChannelTv))).setText(PrefsUtils.getString("sp_openinstall_channelcode", ""));
        ((TextView) (findViewById(R.id.openInstallAppDataTv))).setText(PrefsUtils.getString("sp_openinstall_selfdefinedata", ""));
    }


    @Override
    public void onClick(View view) {
        // Dispatches on view id; ids not listed fall through with no action.
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();
        } else if (viewId == R.id.pluginTestLayout) {
            // The current time as the arg query parameter makes each opened URL distinct.
            String url = new Uri.Builder()
                    .scheme("https")
                    .authority(NetworkEnvironment.getDefaultAuthority())
                    .path("/_ljx/plugintest.html")
                    .appendQueryParameter("arg", String.valueOf(System.currentTimeMillis()))
                    .build().toString();
            AppLinkRouter.openLinkForResult(this, url, false);
        } else if (viewId == R.id.switchNetHostLayout) {
            showHostSwitchDialog(this, null, netHostText);
        } else if (viewId == R.id.switchLogLevelLayout) {
            showLogLevelDialog();
        } else if (viewId == R.id.qrCodeLayout) {
            QRCodeActivity.start(this, "test");
        } else if (viewId == R.id.muidLayout) {
            int hashCode = MuidUtils.getMuid().hashCode();
            // Buckets the muid into 0 to 99 from its string hash, e.g. a hash of -257 gives 257 %
            // 100 = 57; the toast shows the whole calculation.
            long mValue = Math.abs(hashCode) % 100;
            ToastUtil.showDebugToast("hashCode % 100 : " + hashCode + " % 100 = " + mValue);
        } else if (viewId == R.id.cameraDetectLayout) {
            CameraDetectHelper.open(this);
        } else if (viewId == R.id.crashTrigerLayout) {

            // Thrown on purpose and not caught, so the exception leaves the click callback on the
            // main thread.
            throw new RuntimeException("by CrashTriger");
        } else if (viewId == R.id.space) {
            LOG.d("测试onClick", String.valueOf(System.currentTimeMillis()));
        }
    }


    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long click; only ids not handled here return false.
        int viewId = view.getId();
        if (viewId == R.id.channelLayout) {
            ClipboardUtils.copyTextWithOptionalToast(ChannelUtils.getChannel(), true);
            return true;
        } else if (viewId == R.id.pushTokenLayout) {
            // Copies the text on screen rather than asking the push client again, and skips the
            // copy when the text is empty.
            String token = pushTokenText.getText().toString();
            if (!TextUtils.isEmpty(token)) {
                ClipboardUtils.copyTextWithOptionalToast(token, true);
                AppEnvUtils.logDebug("MixPush" + token);
            }
            return true;
        } else if (viewId == R.id.muidLayout) {
            ClipboardUtils.copyTextWithOptionalToast(MuidUtils.getMuid(), true);
            return true;
        } else if (viewId == R.id.adjustAdidLayout) {
            ClipboardUtils.copyTextWithOptionalToast(AdjustUtils.getAdid(), true);
            return true;
        } else if (viewId == R.id.googleAdidLayout) {

            ClipboardUtils.copyTextWithOptionalToast(AdjustUtils.getGpsAdid(), true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the host label on every return to this screen, so a host changed while the
        // screen was hidden is shown.
        updateHostLabel(netHostText);
    }

    /**
     * 显示切换网络环境弹框
     */
    private static void showHostSwitchDialog(final Activity activity,
                                             @Nullable String hostName,
                                             final TextView hostText) {
        final ActionDialog dialog = new ActionDialog(activity, false);
        dialog.setShowTitleBar(false);
        String title;
        // With no host name the dialog describes the current host, and a name equal to the current
        // host gets the same title; any other name is treated as a completed switch, so the dialog
        // cannot be cancelled and asks for a restart.
        if (TextUtils.isEmpty(hostName)) {
            hostName = NetworkEnvironment.getCurrentHost();
            title = "切换域名";
        } else if (hostName.equals(NetworkEnvironment.getCurrentHost())) {

            title = "切换域名";
        } else {
            dialog.setCancelable(false);
            title = "切换环境成功，请按确认重启APP";
        }

        dialog.setTitle(title);
        // Rows are fixed by position: 0 and 1 are the two preset hosts, 2 is the custom host input
        // and 3 is the confirm button; the click listener and the long-click loop below depend on
        // this order.
        final List<ActionDialog.MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new ActionDialog.MenuItem(NetworkEnvironment.HOST_NAMES[0], 0, 0, true));
        menuItems.add(new ActionDialog.MenuItem(NetworkEnvironment.HOST_NAMES[1], 0, 0, true));
        ColorStateList textColorList = ContextCompat.getColorStateList(activity, R.color.selector_color_menu_dialog);
        Context themeContext = new ContextThemeWrapper(activity, R.style.ButtonMenu_Selector);
        final EditText customHostText = new EditText(themeContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(50));
        layoutParams.bottomMargin = 1;
        customHostText.setLayoutParams(layoutParams);
        customHostText.setPadding(DensityUtils.dp2px(30), 0, DensityUtils.dp2px(30), 0);
        customHostText.setGravity(Gravity.CENTER);
        customHostText.setHint("或输入自定义域名");
        customHostText.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_01));
        customHostText.setTextColor(textColorList);
        customHostText.setText(NetworkEnvironment.getCustomHost());
        menuItems.add(new ActionDialog.MenuItem(customHostText));

        final ActionDialog.MenuItem confirmItem = new ActionDialog.MenuItem("确定", 0xff3488ee, 16, true);
        // Not closable, so a failed validation keeps the dialog open; the listener dismisses it
        // itself on success.
        confirmItem.setClosable(false);
        menuItems.add(confirmItem);

        dialog.setMenuItems(menuItems);
        // Preselects the row for hostName: a develop host gives 1, a custom host gives 2, anything
        // else gives 0.
        int selectedIndex = NetworkEnvironment.isDevelopHost(hostName) ? 1 :
                (NetworkEnvironment.isCustomHost(hostName) ? 2 : 0);
        dialog.setSelectedIndex(selectedIndex);
        // Applies the preselected row at once with no custom host, so if its address differs from
        // the current host the switch happens before any confirm; the flag then forces the restart
        // on confirm even if the confirmed choice changes nothing more.
        boolean needReplaceHost = applyHost(selectedIndex, null, hostText);
        dialog.setOnItemClickListener((sheet, position) -> {
            switch (position) {
                case 0:
                case 1:
                    KeyboardUtils.hideSoftInput(sheet.getContext(), customHostText);
                    customHostText.clearFocus();
                    break;
                case 2:
                    // The tag is set only by the focus listener below, so the cursor move runs
                    // once per focus gain and not on a plain row click.
                    if (customHostText.getTag(customHostText.getId()) != null) {
                        customHostText.setTag(customHostText.getId(), null);
                        CharSequence text = customHostText.getText();
                        if (text != null && text.length() > 0) {
                            // Posted so the selection is set after the focus change completes; it
                            // puts the cursor before the first dot, e.g. at index 4 in
                            // name.domain, and leaves it alone when the text starts with a dot or
                            // has none.
                            customHostText.post(() -> {
                                CharSequence t = customHostText.getText();
                                String domain = t.toString();
                                int cursorPosition = domain.indexOf('.');
                                if (cursorPosition > 0) {
                                    customHostText.setSelection(cursorPosition);
                                }
                            });
                        }

                    }
                    break;
                case 3:

                    // Reads the row selected in the sheet, not the confirm button's own position.
                    int selectIndex = sheet.getSelectedIndex();
                    String customHost = null;
                    if (selectIndex == 2) {

                        String text = customHostText.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.showToast("自定义域名不能为空，请输入后重试");
                            return;
                        }
                        // Accepts 2 to 6 dot-separated labels of letters and digits, where a
                        // single - or _ may join runs inside a label; a.b passes, while a-.b and
                        // a..b fail.
                        boolean legal = text.matches("^[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*(\\.[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*){1,5}$");
                        if (!legal) {
                            ToastUtil.showToast("非法的自定义域名，请检查后重试");
                            return;
                        }
                        customHost = text;
                    }
                    sheet.dismiss();
                    // applyHost runs after dismiss; when the host changed now or when the dialog
                    // opened, cookies are flushed before the home screen is started.
                    if (applyHost(selectIndex, customHost, hostText) || needReplaceHost) {

                        CookieUtils.flushCookies();
                        activity.startActivity(HomeNavigator.getHomeActivityIntent(activity));
                    }
                    break;
                default:
                    break;
            }
        });

        dialog.show();

        // The input is attached only after show; making its parent focusable gives clearFocus a
        // place to move focus to.
        ViewParent parent = customHostText.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            parentGroup.setFocusable(true);
            parentGroup.setFocusableInTouchMode(true);
        }
        // Gaining focus tags the view and clicks it, which routes the event to case 2 of the
        // listener.
        customHostText.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                view.setTag(view.getId(), focused);
                view.performClick();
            }
        });


        // size - 2 covers only the two preset host rows; a long click copies the host string
        // stored in that row's tag.
        for (int i = 0; i < menuItems.size() - 2; i++) {
            View layout = menuItems.get(i).getView(activity);
            if (layout instanceof TextView) {
                String host = i == 1 ? "m.test-host.example" : "m.main-host.example";
                layout.setTag(layout.getId(), host);
                layout.setOnLongClickListener(view -> {
                    ClipboardUtils.copyTextWithOptionalToast((CharSequence) view.getTag(view.getId()), true);
                    return true;
                });
            }

        }
    }

    /**
     * 执行域名的更改
     * 更改成功时，将会提示域名更改为XXX
     *
     * @param index      所选域名的下标
     * @param customHost 自定义域名, 可以为空
     * @param hostText   显示域名文本的TextView, 可以为空
     * @return true 表示域名环境发生了切换, 子页面应该重新启动; false, 表示域名未切换
     */
    private static boolean applyHost(int index,
                                     String customHost,
                                     TextView hostText) {
        //进行域名的更改
        String currentHost = NetworkEnvironment.getCurrentHost();
        // The index picks from HOST_ADDRESSES, and an index outside the array throws before
        // anything is changed.
        String newHost = NetworkEnvironment.HOST_ADDRESSES[index];
        //1. 域名是否一致
        boolean nameChanged = !currentHost.equalsIgnoreCase(newHost);
        //2. 域名是否是自定义域名, 是否不和旧的自定义域名一致
        boolean customNameChanged = !TextUtils.isEmpty(customHost)
                && NetworkEnvironment.isCustomHost(currentHost)
                && !TextUtils.equals(NetworkEnvironment.getCustomHost(), customHost);
        // A switch happens when the address differs, ignoring case, or when the current host is
        // custom and a non-empty, different custom name is given; e.g. staying on the custom row
        // with x.y stored and x.z typed switches, while x.y again does nothing.
        if (nameChanged || customNameChanged) {

            // The host is stored before updateHostLabel runs, so the toast shows the new label.
            NetworkEnvironment.setHost(newHost);

            if (!TextUtils.isEmpty(customHost)) {
                NetworkEnvironment.setCustomHost(customHost);
            }

            //更新域名文本
            ToastUtil.showToast("域名环境已更改为:" + updateHostLabel(hostText));
            // Clears cached environment data so nothing derived from the old host is reused.
            AppEnvUtils.clearEnvCache();
            //切换host之后, 清空tab模型
            HomeTabManager.reset();
            //切换domain, 从请求中删除access_token
            Account account = App.getInstance().getAccount();
            // getAccount must not return null here, or this line throws; the account is saved back
            // with only the token cleared.
            account.token = null;
            App.getInstance().setAccount(account, true);


            return true;
        }
        return false;

    }


    /**
     * 切换域名后，应手动调用该进行域名Label的更新
     *
     * @param hostText 显示域名文本的TextView, 可以为空
     * @return 当前域名的Label
     */
    public static String updateHostLabel(final TextView hostText) {
        // The branch from the _select_name cookie is added only to the displayed text; e.g. label
        // Dev with cookie feat shows "Dev feat" but returns "Dev", and a null hostText still
        // returns the label.
        String hostName = NetworkEnvironment.getHostLabel();
        if (hostText != null) {
            String branch = CookieUtils.getValue("_select_name");
            String hostLabel = hostName;
            if (!TextUtils.isEmpty(branch)) {

                hostLabel += " " + branch;
            }
            hostText.setText(hostLabel);
        }
        return hostName;
    }


    /**
     * 分支测试专用
     * 处理来自/__version.php且携带select_name参数的Url
     * 当分支参数与当前环境不匹配时, 弹出切换环境弹框, 并将Url中的域名替换为当前环境的域名
     *
     * @param activity 当前Activity
     * @param uri      来自/__version.php的Url
     * @return 替换域名后的URL; 无需替换时返回空字符串; 不是该类Url或出错时返回null
     */
    public static String rewriteVersionUrl(final Activity activity, Uri uri) {

        try {
            // Only a /__version.php path with a non-empty select_name qualifies; anything else
            // returns null.
            if (activity != null && uri != null && "/__version.php".equals(uri.getPath())
                    && !TextUtils.isEmpty(uri.getQueryParameter("select_name"))) {

                String branchName = uri.getQueryParameter("branch_name");
                // Cookies are flushed one second later through ThreadUtils, independent of what
                // this method returns.
                ThreadUtils.executeDelayed(3, () -> {
                    CookieUtils.flushCookies();
                }, 1000L);
                boolean developBuild = NetworkEnvironment.isDevelopBuild();
                // The dialog opens when a develop build gets a URL with no branch_name, or a
                // non-develop build gets one that has a branch_name.
                if (TextUtils.isEmpty(branchName) == developBuild) {

                    // No TextView is passed, so no host label is updated from here.
                    showHostSwitchDialog(activity, developBuild ? "develop" : "online", null);

                    //将Url中的域名替换为当前环境的域名
                    String domain = uri.getAuthority();

                    if (domain != null) {
                        String currentDomain = NetworkEnvironment.extractHost(domain);
                        String releaseDomain = NetworkEnvironment.getReleaseHost();
                        if (!TextUtils.equals(currentDomain, releaseDomain)) {
                            // Only the first occurrence of the current host in the authority is
                            // swapped for the release host; path and query are kept.
                            String rewriteUrl = uri.buildUpon().encodedAuthority(domain.replaceFirst(currentDomain, releaseDomain)).build().toString();
                            return rewriteUrl;
                        }

                    }
                }
                // An empty string means the URL qualified but needs no rewrite.
                return "";
            }
        } catch (Exception exp) {
            // Any exception is printed and the method then returns null.
            exp.printStackTrace();
        }
        return null;
    }

    private void showLogLevelDialog() {
        final ActionDialog actionDialog = new ActionDialog(this, false);
        ActionDialog.MenuItem headerItem = new ActionDialog.MenuItem("Change Log Level", ContextCompat.getColor(AppContextHolder.getContext(), R.color.textColor_84), 14, false);
        actionDialog.setHeaderItem(headerItem);

        // Ordered from most to least verbose; a stored level missing from this list gives index
        // -1.
        final List<String> priorities = new ArrayList<>();
        priorities.add("VERBOSE");
        priorities.add("DEBUG");
        priorities.add("INFO");
        priorities.add("WARN");
        priorities.add("ERROR");
        actionDialog.setItems(priorities);

        String priority = AppEnvUtils.getLogLevel();
        int selectIndex = priorities.indexOf(priority);
        actionDialog.setSelectedIndex(selectIndex);

        actionDialog.setOnItemClickListener((dialog, position) -> {
            // selectIndex is captured when the dialog opens, so picking the level that was current
            // then does nothing.
            if (selectIndex != position) {
                String selectPriority = priorities.get(position);

                AppEnvUtils.setLogLevel(selectPriority);

                logLevelText.setText(selectPriority);
                AppEnvUtils.logInfo("Change Log Level to " + selectPriority);
                AppEnvUtils.logDebug("Change Log Level to " + selectPriority);

            }
        });

        actionDialog.show();

    }
}
