/*
 * Routes links from pushes, deep links and in-app calls to the right screen. openLink and its
 * siblings post routeUrl through ThreadUtils and return at once. routeUrl lets the account
 * interceptor claim a link first, sends every http(s) link to openWebPage, and hands other schemes
 * to outside apps. It dispatches app-scheme links by their first path segment. openWebPage makes
 * relative paths absolute, honours the open-by-browser argument, rewrites the host and adds
 * topBar_Remove before choosing home, the multi-page browser or the single browser. handleDeepLink
 * chooses between routing now, saving the link under link_url, and relaunching the app.
 */
package com.draravan.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import com.draravan.m.analytics.UtmTracker;
import com.draravan.m.common.App;
import com.draravan.m.common.UrlHandler;
import com.draravan.m.feature.account.AccountManager;
import com.draravan.m.feature.browser.BrowserActivity;
import com.draravan.m.feature.browser.MultiBrowserActivity;
import com.draravan.m.feature.cameradetect.CameraDetectHelper;
import com.draravan.m.feature.home.SinglePureWebviewActivity;
import com.draravan.m.feature.home.HomeNavigator;
import com.draravan.m.feature.launch.SplashActivity;
import com.draravan.m.feature.link.LinkActivity;
import com.draravan.app.feature.messaging.PushClient;
import com.draravan.m.lib.R;
import com.draravan.m.network.NetworkEnvironment;
import com.draravan.m.scan.QRCodeActivity;
import com.draravan.m.update.StoreHelper;
import com.calneno.common.tool.ThreadUtils;
import com.app.common.util.ActivityAnimUtils;
import com.app.common.util.ActivityUtil;
import com.app.common.util.AppContextHolder;
import com.app.common.util.AppIntents;
import com.app.common.util.PrefsUtils;

import io.flutter.MainFlutterActivity;

import java.util.List;

import org.apache.cordova.ex.CordovaEx;
import org.apache.cordova.util.AppUrlUtils;

/** 网址辅助类 */
public class AppLinkRouter extends AppUrlUtils implements UrlHandler {

    /**
     * Starting from an Activity lets a result be requested with request code 1010 and the enter
     * animation be applied. A non-Activity context gets a plain start with neither, so forResult
     * is silently ignored there.
     */
    public static void startIntent(Context context, Intent intent, boolean forResult) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (forResult) {
                activity.startActivityForResult(intent, 1010);
            } else {
                activity.startActivity(intent);
            }
            ActivityAnimUtils.applyEnterAnim(activity);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 是否展示蓝色tobar
     */
    public static boolean isBlueTopBar(@NonNull String url) {
        // A forced setting in the app config wins over anything the URL carries.
        if (App.getInstance().appConfig.isBlueTopBarForced()) {
            return true;
        }

        // The argument read by getZZCAppArg is lowercased and searched as a substring, so
        // topBarStyle_Blue anywhere in it yields true.
        String zzcApp = getZZCAppArg(url);
        if (TextUtils.isEmpty(zzcApp)) {
            return false;
        } else {
            return zzcApp.toLowerCase().contains("topbarstyle_blue");
        }
    }

    /**
     * 获取顶部栏样式
     */
    public static int getTopBarStyle(@NonNull String url) {
        String zzcAppValue = getZZCAppArg(url);
        if (TextUtils.isEmpty(zzcAppValue)) {
            return 0;
        }

        // Lowercasing first makes the match case-insensitive and lets the switch use lowercase
        // labels. The value findValueFromArg returns for the topbarstyle_ prefix must equal a
        // whole label: topBarStyle_Car gives 1 and topBarStyle_MotorCarPicker gives 4, while any
        // other value, or none, gives 0.
        zzcAppValue = zzcAppValue.toLowerCase();
        String param = findValueFromArg(zzcAppValue, "topbarstyle_");
        if (!TextUtils.isEmpty(param)) {
            switch (param) {
                case "topbarstyle_car":
                    return 1;
                case "topbarstyle_carpicker":
                    return 2;
                case "topbarstyle_motorcarpicker":
                    return 4;
            }
        }

        return 0;
    }

    /**
     * Builds an app-scheme link under native.to/main/. For example, page home gives
     * <scheme>://native.to/main/home, which routeUrl treats as the main page with sub-page home.
     */
    public static String buildNativeUrl(String page) {
        return new Uri.Builder()
                .scheme(getAppScheme())
                .authority("native.to")
                .path("/main/")
                .appendPath(page)
                .build()
                .toString();
    }

    /**
     * 是否展示车loading
     */
    public static boolean isCarLoading(@NonNull String url) {
        String zzcApp = getZZCAppArg(url);
        if (TextUtils.isEmpty(zzcApp)) {
            return false;
        } else {
            // Same case-insensitive substring test as isBlueTopBar, here for carloading.
            return zzcApp.toLowerCase().contains("carloading");
        }
    }

    public static String getAppScheme() {
        // The scheme comes from a string resource, so every app-scheme check and every built
        // native link in this class follows that resource.
        return AppContextHolder.getContext().getString(R.string.app_scheme);
    }

    /** 获取主页Intent。 */
    public static Intent getHomeIntent(Context context, String url) {
        // Links with an anchor parameter never go to the home screen. The null result makes
        // openWebPage fall back to a browser activity.
        if (hasAnchorParam(url)) {
            return null;
        }
        return HomeNavigator.getUrlIntent(context, url);
    }

    public static String buildLoginUrl(String redirectUrl) {
        Uri.Builder builder =
                new Uri.Builder()
                        .scheme("https")
                        .authority(NetworkEnvironment.getMobileHost())
                        .path("/account/userlogin");
        // The redirect is added only when given, so an empty value yields a bare login URL on the
        // current mobile host.
        if (!TextUtils.isEmpty(redirectUrl)) {
            builder.appendQueryParameter("redirect_url", redirectUrl);
        }
        return builder.toString();
    }

    public static String getPageUrl(String page) {
        // account and home become native links, and the other known pages are paths on
        // getBaseUrl(false). Unknown pages give an empty string, not null.
        switch (page) {
            case "account":
            case "home":
                return buildNativeUrl(page);
            case "deals":
                return NetworkEnvironment.getBaseUrl(false) + "/deals";
            case "store":
                return NetworkEnvironment.getBaseUrl(false) + "/deals/store";
            case "help":
                return NetworkEnvironment.getBaseUrl(false) + "/help";
            default:
                return "";
        }
    }

    public static void openArPage(Context context) {
        String url;
        // The release-server check picks one of the two AR hosts. The page opens in the pure web
        // view, built with the application context.
        if (AppUtils.isReleaseServer()) {
            url = "https://m-ar.travelhub-cn.example/";
        } else {
            url = "https://m-ar.travelhub.example/";
        }
        context.startActivity(
                SinglePureWebviewActivity.getArSingleSiteIntent(
                        context.getApplicationContext(), url));
    }

    public static void openWebPage(
            Context context, String url, boolean includeHome, boolean forResult) {
        // Empty URLs are ignored. The order matters: the path is made absolute first, so the
        // external-open check sees a full URL, and only links not taken by an external app get the
        // host rewrite and top bar argument.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 处理母版 url
        if (url.startsWith("/")) {
            // For example, /deals becomes getBaseUrl(false) followed by /deals.
            url = NetworkEnvironment.getBaseUrl(false) + url;
        }
        // 尝试用外部应用打开
        if (openExternally(context, url)) {
            return;
        }
        url = addTopBarRemoveArg(replaceHost(url));
        Intent intent = null;
        // The home screen is offered the link only when includeHome is set. Its intent is started
        // directly, without a result request or an animation.
        if (includeHome) {
            intent = getHomeIntent(context, url);
        }
        if (intent != null) {
            context.startActivity(intent);
        } else {
            // multiplePage picks the multi-page or the single browser. Both intents are built on
            // the application context, and startIntent adds the result request and animation when
            // the context is an Activity.
            if (multiplePage(url)) {
                intent = MultiBrowserActivity.getIntent(context.getApplicationContext(), url);
            } else {
                intent = BrowserActivity.getIntent(context.getApplicationContext(), url);
            }
            startIntent(context, intent, forResult);
        }
    }

    public static boolean openLink(Context context, String link) {
        return openLinkOrIntent(context, link, true);
    }

    public static boolean openLinkOrIntent(Context context, String link, boolean includeHome) {
        // Differs from openLinkForResult only in that no result is requested.
        return openLinkAsync(context, link, includeHome, false);
    }

    public static boolean openLinkForResult(Context context, String link, boolean includeHome) {
        return openLinkAsync(context, link, includeHome, true);
    }

    private static boolean openLinkAsync(
            Context context, String link, boolean includeHome, boolean forResult) {
        // True means only that routing was posted, not that any screen opened. A null context or
        // an empty link returns false without posting.
        if (context == null || TextUtils.isEmpty(link)) {
            return false;
        }
        // Routing runs later through ThreadUtils.post, so its outcome is not known when this
        // returns.
        ThreadUtils.post(
                () -> {
                    routeUrl(context, link, includeHome, forResult);
                });
        return true;
    }

    private static void handleDeepLink(Context context, Uri uri) {
        if (context == null) {
            return;
        }
        String link = null;
        boolean isFromPush = false;
        if (uri != null) {
            // A link counts as a push link if it carries isPush=true or the push client reports it
            // handled the click. UTM parameters are tracked for every non-null URI, push or not.
            isFromPush = uri.getBooleanQueryParameter("isPush", false);
            if (PushClient.getInstance().handleNotificationClick(uri)) {
                isFromPush = true;
            }
            UtmTracker.trackUtmParams(uri);

            if (!isFromPush) {
                // Non-push links are tagged, e.g. <scheme>://native.to/main becomes
                // <scheme>://native.to/main?link_from=default.
                uri = uri.buildUpon().appendQueryParameter("link_from", "default").build();
            }
            link = uri.toString();
        }
        // Both running-state checks are read before branching, so the decision uses the state at
        // arrival.
        boolean isHomeOpened = HomeNavigator.isHomeRunning();
        boolean isTargetActivityOpened =
                HomeNavigator.isActivityOfClassRunning(
                        App.getInstance().appConfig.getLauncherActivityClass());
        if (TextUtils.isEmpty(link)) {
            // With no link, nothing happens if home is up (unless the link came from a push) or if
            // the launcher activity is running. Otherwise the app is launched with no URL.
            if ((isHomeOpened && !isFromPush) || isTargetActivityOpened) {
                return;
            }
            launchMainApp(context, link);
        } else {
            if (isHomeOpened) {
                // A running home screen handles the link right away through openLink, which posts
                // routeUrl.
                openLink(context, link);
                return;
            }
            // Otherwise the link is saved under link_url before any launch. When the launcher
            // activity is already running it is not relaunched, so the saved value is the only
            // record of the link.
            PrefsUtils.putString("link_url", link);
            if (!isTargetActivityOpened) {
                launchMainApp(context, link);
            }
        }
    }

    public static void handleUri(Context context, String uriStr) {
        // Any parse failure still reaches handleDeepLink, with null, which may launch the app with
        // no link.
        try {
            Uri uri = Uri.parse(uriStr);
            handleDeepLink(context, uri);
        } catch (Exception ignored) {
            handleDeepLink(context, null);
        }
    }

    public static void openPushLink(Context context, String link) {
        String pushLink = null;
        try {
            // The link is marked as a push unless it already carries isPush. It is then wrapped as
            // the link query parameter of <scheme>://url and handed to LinkActivity in a new task.
            // If parsing fails, pushLink stays null.
            Uri uri = Uri.parse(link);
            if (TextUtils.isEmpty(uri.getQueryParameter("isPush"))) {
                uri = uri.buildUpon().appendQueryParameter("isPush", "true").build();
            }
            pushLink = uri.toString();
        } catch (Exception ignored) {
        }
        Uri uri =
                new Uri.Builder()
                        .scheme(getAppScheme())
                        .authority("url")
                        .appendQueryParameter("link", pushLink)
                        .build();
        Intent intent = LinkActivity.createIntent(context, uri.toString(), "AppUrlUtils");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void routeUrl(
            Context context, String link, boolean includeHome, boolean forResult) {
        // Non-Activity contexts are swapped for the current activity when there is one. This lets
        // the activity-only paths below work: result requests, enter animations and the
        // FragmentActivity lookup.
        if (!(context instanceof Activity)) {
            Context currentActivity = App.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                context = currentActivity;
            }
        }
        try {
            // The account interceptor gets the link first, and a true result ends routing.
            if (AccountManager.getInstance().urlInterceptor.intercept(context, link)) {
                return;
            }
            Uri uri = Uri.parse(link);
            if (URLUtil.isNetworkUrl(link)) {
                // 检测短链，获取真正url
                if (link.contains("xyb3.adj.st") || link.contains("oia.travelhub.example")) {
                    String targetLink = uri.getQueryParameter("link");
                    if (URLUtil.isNetworkUrl(targetLink)) {
                        link = targetLink;
                    }
                }
                openWebPage(context, link, includeHome, forResult);
                return;
            }
            String scheme = uri.getScheme();
            // A scheme other than the app scheme is first tried inside this package. Only when
            // nothing here resolves it is the package cleared and any app allowed. If this package
            // can resolve it, or the outside start throws, routing continues below as an app link.
            if (!TextUtils.isEmpty(scheme)
                    && !getAppScheme().equalsIgnoreCase(scheme)) {
                // URL scheme不是app scheme的，用外部应用打开
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(context.getPackageName());
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    // 不能用自己打开，清除package
                    intent.setPackage(null);
                    try {
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Without a path there is no page to pick, so routing stops.
            if (TextUtils.isEmpty(uri.getPath())) {
                // 没有路径，直接结束吧
                return;
            }
            // A missing scheme and authority are filled in, so a link like /main/home becomes
            // <scheme>://native.to/main/home. This rebuilt link is what the screens receive.
            Uri.Builder builder = uri.buildUpon();
            if (TextUtils.isEmpty(scheme)) {
                // 补充scheme
                builder.scheme(getAppScheme());
            }
            if (TextUtils.isEmpty(uri.getAuthority())) {
                // 补充authority
                builder.authority("native.to");
            }
            uri = builder.build();
            link = uri.toString();
            List<String> pathSegments = uri.getPathSegments();
            String target = uri.getLastPathSegment();
            // The first path segment picks the screen; for example, /market/review/inApp gives
            // market.
            String page = (pathSegments != null && pathSegments.size() > 0) ? pathSegments.get(0) : null;
            FragmentActivity activity = ActivityUtil.getFragmentActivity(context);
            if (TextUtils.equals("login", page)) {
                // 回调 url
                String sourceUrl = uri.getQueryParameter("sourceUrl");
            } else if (TextUtils.equals("main", page)) {
                // 首页
                String subPage = pathSegments.size() > 1 ? pathSegments.get(1) : null;
                // The splash screen opens home itself. Elsewhere the second segment picks a home
                // intent, falling back to the plain home activity, and the full link travels as
                // param_url.
                if (context instanceof SplashActivity) {
                    ((SplashActivity) context).openHome(link);
                } else {
                    Intent intent = HomeNavigator.getHomeIntent(context, subPage);
                    if (intent == null) {
                        intent = HomeNavigator.getHomeActivityIntent(context);
                    }
                    intent.putExtra("param_url", link);
                    context.startActivity(intent);
                }
            } else if (TextUtils.equals("market", page)) {
                // 商店界面
                if (pathSegments != null
                        && pathSegments.size() >= 3
                        && TextUtils.equals(pathSegments.get(1), "review")
                        && TextUtils.equals(pathSegments.get(2), "inApp")) {
                    // Only the exact market/review/inApp path requests an in-app review, using the
                    // FragmentActivity found above. Any other market path opens a store.
                    StoreHelper.requestInAppReview(activity);
                } else {
                    StoreHelper.openAnyStore(context);
                }
            } else if (TextUtils.equals("scanQR", page)) {
                // 扫码
                String referer = uri.getQueryParameter("referer");
                // The referer query value is passed on as is and may be null.
                QRCodeActivity.start(context, referer);
            } else if (TextUtils.equals("language", page)
                    || TextUtils.equals("address", page)) {
                // language and address both open the Flutter activity with the full rebuilt link
                // and 1.
                context.startActivity(
                        MainFlutterActivity.newIntent(context, link, 1));
            } else if (TextUtils.equals("cameradetect", page)) {
                CameraDetectHelper.open(context);
            }
        } catch (Exception e) {
            // Any failure ends routing after the stack trace is printed, and the caller is not
            // told.
            e.printStackTrace();
        }
    }

    /**
     * 获取顶部栏图标样式
     */
    public static int getIconStyle(@NonNull String url) {
        // Same lookup as getTopBarStyle with the iconstyle_ prefix. white gives 1 and black gives
        // 2, while whitewithbg, unknown values and a missing value all give 0.
        String zzcAppValue = getZZCAppArg(url);
        if (TextUtils.isEmpty(zzcAppValue)) {
            return 0;
        }
        zzcAppValue = zzcAppValue.toLowerCase();
        String param = findValueFromArg(zzcAppValue, "iconstyle_");
        if (!TextUtils.isEmpty(param)) {
            switch (param) {
                case "iconstyle_white":
                    return 1;
                case "iconstyle_black":
                    return 2;
                case "iconstyle_whitewithbg":
                    return 0;
            }
        }

        return 0;
    }

    /**
     * 当前链接是否用 appUrlScheme
     */
    public static boolean isAppScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String scheme = getAppScheme() + "://";
        int urlLength = url.length();
        int schemeLength = scheme.length();

        if (urlLength < schemeLength) {
            return false;
        }

        String urlScheme = url.substring(0, schemeLength);
        if (urlScheme.equalsIgnoreCase(scheme)) {
            return true;
        }

        return false;
    }

    public static boolean isUserLoginUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Requires the exact path /account/userlogin and a host ending in one of the two domains.
        // The leading dot means the bare domains themselves don't match.
        return TextUtils.equals(uri.getPath(), "/account/userlogin")
                && !TextUtils.isEmpty(uri.getHost())
                && (uri.getHost().endsWith(".travelhub.example")
                || uri.getHost().endsWith(".travelhub-cn.example"));
    }

    public static boolean isUserLoginUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return isUserLoginUri(Uri.parse(url));
    }

    public static void launchMainApp(Context context, String link) {
        // Uses the package's own launch intent. If there is none, nothing starts; param_url is
        // added only for a non-empty link.
        Intent intent =
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(link)) {
            intent.putExtra("param_url", link);
        }
        context.startActivity(intent);
    }

    public static boolean openExternally(@NonNull Context context, @NonNull String url) {
        // The open-by-browser argument decides: 2 goes to LinkActivity, 1 goes to an external app,
        // and anything else returns false so openWebPage carries on in-app.
        String outsideParam = getOpenByBrowserArg(url);
        if ("2".equals(outsideParam)) {
            return LinkActivity.openLink(context, url);
        } else {
            if ("1".equals(outsideParam)) {
                return loadUrlByExternalApp(context, url);
            }
        }
        return false;
    }

    public static boolean openInCustomTab(@NonNull Context context, @NonNull String url) {
        try {
            CustomTabsIntent customTabsIntent =
                    new CustomTabsIntent.Builder().setShowTitle(true).build();
            Uri uri = Uri.parse(url);
            customTabsIntent.intent.setData(uri);
            // When no default handler exists, Chrome is tried. If Chrome doesn't resolve, the
            // original package is restored so the system can choose. Any exception returns false.
            if (!AppIntents.hasDefaultHandler(context, customTabsIntent.intent)) {
                String origPkg = customTabsIntent.intent.getPackage();
                //设置Chrome浏览器
                customTabsIntent.intent.setPackage("com.android.chrome");
                if (customTabsIntent.intent.resolveActivity(context.getPackageManager())
                        == null) {
                    //没有 chrome 浏览器，还原Package
                    customTabsIntent.intent.setPackage(origPkg);
                }
            }
            customTabsIntent.launchUrl(context, uri);
            return true;
        } catch (Exception ignore) {
            // 不处理
        }
        return false;
    }

    public static String replaceHost(String url) {
        try {
            // Runs only while host replacement is enabled. m.travelhub.example, and m or
            // m_<suffix> under travelhub-cn.example, are swapped for the current mobile host
            // unless the path is /m_dev_app.php. For example, m_test.travelhub-cn.example becomes
            // whatever getMobileHost returns.
            if (AppUtils.isHostReplaceEnabled()) {
                Uri uri = Uri.parse(url);
                String oldHost = uri.getHost();
                if (!TextUtils.isEmpty(oldHost)) {
                    String oldHostLowercase = oldHost.toLowerCase();
                    if ("m.travelhub.example".equals(oldHostLowercase)
                            || oldHostLowercase.matches("^m(_[A-Za-z0-9][-_A-Za-z0-9]*)?\\.travelhub-cn\\.example")) {
                        // m 站域名替换
                        String path = uri.getPath();
                        if (!TextUtils.equals("/m_dev_app.php", path)) {
                            String newHost = NetworkEnvironment.getMobileHost();
                            String newHostLowercase = newHost.toLowerCase();
                            if (!TextUtils.equals(oldHostLowercase, newHostLowercase)) {
                                url = url.replaceFirst(oldHostLowercase, newHostLowercase);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String addTopBarRemoveArg(String url) {
        // For these links the CordovaEx app argument gets topBar_Remove. It is appended when the
        // argument is absent, or prefixed to an existing value, so appArg=x becomes
        // appArg=topBar_Remove,x. Values that already contain it are left alone.
        if (url.contains(".tripguide.example/c/p/")) {
            // 此类链接统一加上 topBar_Remove 参数
            String appArg = CordovaEx.getInstance().getZZCAppArg();
            Uri uri = Uri.parse(url);
            String params = uri.getQueryParameter(appArg);
            if (params == null) {
                return uri.buildUpon().appendQueryParameter(appArg, "topBar_Remove").build().toString();
            } else {
                if (!params.contains("topBar_Remove")) {
                    return url.replace((appArg + "=" + params), (appArg + "=topBar_Remove," + params));
                }
            }
        }
        return url;
    }
}
