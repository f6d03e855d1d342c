package io.flutter;

import android.net.Uri;
import android.os.Build;

import com.draravan.m.common.App;
import com.draravan.mobile.util.AppUtils;
import com.draravan.mobile.util.ChannelUtils;
import com.draravan.mobile.util.LocaleUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.AppInfoUtils;
import com.app.common.util.DensityUtils;
import com.app.common.util.MuidUtils;
import notch.SafeAreaHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class BridgeActions {

  @NotNull
  public static final String openUrlAction = "openURL";

  @NotNull
  public static final String requestAction = "request";

  @NotNull
  public static final String readHttpCacheAction = "readHttpCache";

  @NotNull
  public static final String startLoadAction = "startLoad";

  @NotNull
  public static final String stopLoadAction = "stopLoad";

  @NotNull
  public static final String showNetworkFailAction = "showNetworkFail";

  @NotNull
  public static final String popAction = "pop";

  @NotNull
  public static final String showToastAction = "showToast";

  @NotNull
  public static final String getLanguageConfigAction = "getLanguageConfig";

  @NotNull
  public static final String updateLanguageConfigAction = "updateLanguageConfig";

  @NotNull
  public static final String selectLanguageAction = "selectLanugage";

  @NotNull
  public static final String openSingleAppWebviewAction = "openSingleAppWebviewURL";

  @NotNull
  public static final String requestLocationAction = "requestLocation";

  @NotNull
  public static final String selectLocationAction = "selectLocation";

  @NotNull
  public static final String pickupLocationSelectedEvent = "ERCHomeSearchPickupLocationDidSelected";

  @NotNull
  public static final String dropoffLocationSelectedEvent =
      "ERCHomeSearchDropoffLocationDidSelected";

  @NotNull
  public static final String selectCalendarAction = "selectCalendar";

  @NotNull
  public static final String pickupDropoffDateChangedEvent =
      "ERCHomeSearchPickupDropoffDateDidChangeNotification";

  @NotNull
  public static final String selectAgeAction = "selectAge";

  @NotNull
  public static final String ageSelectedEvent = "ERCHomeSearchAgeDidSelected";

  @NotNull
  public static final String nationalitySelectedEvent = "ERCHomeSearchNationalityDidSelected";

  @NotNull
  public static final String popupOptionsAction = "popupOptions";

  @NotNull
  public static final String popupWindowAction = "popupWindow";

  @NotNull
  public static final String selectAction = "select";

  @NotNull
  public static final String dismissPopupWindowAction = "dissmissPopupWindow";

  @NotNull
  public static final String agreePrivacyPolicyAction = "agreePrivacyPolicy";

  @NotNull
  public static final String accountInfoAction = "getAccountInfo";

  @NotNull
  public static final String registerRemoteNotificationAction = "registerRemoteNotification";

  @NotNull
  public static final String addListenerAction = "addListener";

  @NotNull
  public static final String visibilityChangedEvent = "OnVisibilityChanged";

  @NotNull
  public static final String loginStatusChangedEvent = "OnLoginStatusChanged";

  @NotNull
  public static final String userLoginStatusNotification =
      "QRWUserManagerLoginStatusDidChangeNotification";

  @NotNull
  public static final String topbarStyleKey = "topbar_style";

  @NotNull
  public static final String universalLinkKey = "universalLink";

  @NotNull
  public static final JSONObject buildBridgeParams(
      @Nullable String universalLink, @Nullable JSONObject nativePrivateProps) {
    try {
      JSONObject result = new JSONObject();
      App app = App.getInstance();
      result.put(universalLinkKey, universalLink);
      JSONObject nativeCommonProps =
          new JSONObject()
              .put("_source", "1")
              .put("", AppInfoUtils.getAppInfo())
              .put("_muid", MuidUtils.getMuid())
              .put("", "android")
              .put("", Build.VERSION.RELEASE)
              .put("_channel", ChannelUtils.getChannel())
              .put("", app.getUserAgent())
              .put("_language", LocaleUtils.getLanguage())
              .put("_service_code", app.getAccount().getUserActionId())
              .put(
                  "_safearea_top",
                  DensityUtils.pxToDp(SafeAreaHelper.getSafeAreaTop(AppContextHolder.getContext())))
              .put("_safearea_bottom", 0)
              .put("_isDev", String.valueOf(AppUtils.isReleaseServer()))
              .put("_route", universalLink);
      result.put("nativeCommonProps", nativeCommonProps);
      try {
        Uri uri = Uri.parse(universalLink);
        String query = uri.getQuery();
        if (!(query == null || query.length() == 0)) {
          JSONObject queryProps = nativePrivateProps != null ? nativePrivateProps : new JSONObject();
          Iterable pairs =
              StringsKt.split(query, new char[] {'&'}, false, 0);
          for (Object element : pairs) {
            String it = (String) element;
            if (!(it.length() == 0)) {
              List kv = StringsKt.split(it, new char[] {'='}, false, 0);
              if (kv.size() == 2) {
                String key = (String) kv.get(0);
                String value = (String) kv.get(1);
                if (key.length() > 0) queryProps.put(key, value);
              }
            }
          }
          result.put("nativePrivateProps", queryProps);
          return result;
        }
      } catch (Exception e) {
      }
      if (nativePrivateProps != null) result.put("nativePrivateProps", nativePrivateProps);
      return result;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static JSONObject buildBridgeParamsDefault(
      String universalLink, JSONObject nativePrivateProps, int defaultsMask, Object unused) {
    nativePrivateProps = (defaultsMask & 2) != 0 ? null : nativePrivateProps;
    return buildBridgeParams(universalLink, nativePrivateProps);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
