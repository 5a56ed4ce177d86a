/*
 * Assembles the JSON request body for event posts. buildPayload produces an object with meta
 * (device identifiers and app data), environment (screen, locale, SIM, OS, user agent and network)
 * and user (segment and customer id). addEvents then attaches the stored event array text under
 * "event". Values come from TrackingPreferences, AdvertisingIdUtil, SystemInfo, Android system
 * services and UserDataManager, and every JSONException raised while building is wrapped in
 * MobileInsightException. Network type is reported as 0 for Wi-Fi, 1 for mobile and 2 for anything
 * else or unknown.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.config.CookieSync;
import jp.co.weltalin.android.mobileinsight.config.ServerConfig;
import jp.co.weltalin.android.mobileinsight.event.UserInfo;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.PermissionUtil;
import jp.co.weltalin.android.mobileinsight.util.SystemInfo;
import jp.co.weltalin.android.mobileinsight.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static int getLegacyNetworkType(ConnectivityManager cm) {
        // Reads the active network again. getNetworkType calls this only after checking that this
        // network exists and is connected. Every mobile sub-type listed, including HIPRI, MMS and
        // SUPL, counts as mobile.
        switch (cm.getActiveNetworkInfo().getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 0;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return 1;
            default:
                return 2;
        }
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Most fields fall back to "" when empty so their key is always sent. temporary_uuid and
     * install_referer are passed as read, and org.json drops a key whose value is null.
     */
    private static JSONObject buildIdentifier(Context context) throws JSONException {
        String idfa = AdvertisingIdUtil.getAdvertisingId(context);
        // An empty or null advertising id is sent as "", and idfa_optout carries the
        // limit-tracking flag separately.
        if (TextUtils.isEmpty(idfa)) {
            idfa = "";
        }
        boolean isTrackingLimited = AdvertisingIdUtil.isAdTrackingLimited(context);
        String bcookie = TrackingPreferences.getWebBcookie(context);
        if (TextUtils.isEmpty(bcookie)) {
            bcookie = "";
        }
        String ucookie = TrackingPreferences.getUserCookie(context);
        if (TextUtils.isEmpty(ucookie)) {
            ucookie = "";
        }
        String fbeacon = TrackingPreferences.getFbeacon(context);
        if (TextUtils.isEmpty(fbeacon)) {
            fbeacon = "";
        }
        // add uuid
        String temporaryUuid = TrackingPreferences.getTemporaryUuid(context);
        // Always sent as an empty string.
        String permanentUuid = "";
        String ymiTrackId = TrackingPreferences.getTrackId(context);
        if (TextUtils.isEmpty(ymiTrackId)) {
            ymiTrackId = "";
        }

        // add idfv (空文字を入れる)
        String idfv = "";
        //add gclid
        String gclid = TrackingPreferences.getGclId(context);
        if (TextUtils.isEmpty(gclid)) {
            gclid = "";
        }
        ServerConfig serverConfig = CookieSync.getInstance().getConfig();
        // The referrer is included only when CookieSync has a config and that config enables
        // referer use. Otherwise installReferer is null and install_referer is left out of the
        // object.
        boolean useReferer = serverConfig != null && serverConfig.isUseReferer();
        // add install_referer
        String installReferer = useReferer ?
                TrackingPreferences.getInstallReferrerParam(context) : null;

        JSONObject identifier = new JSONObject();
        identifier.put("idfa", idfa);
        identifier.put("idfa_optout", isTrackingLimited);
        identifier.put("bcookie", bcookie);
        identifier.put("ucookie", ucookie);
        identifier.put("fp", fbeacon);
        identifier.put("permanent_uuid", permanentUuid);
        identifier.put("temporary_uuid", temporaryUuid);
        identifier.put("idfv", idfv);
        identifier.put("ymi_trackid", ymiTrackId);
        identifier.put("gclid", gclid);
        identifier.put("install_referer", installReferer);
        return identifier;
    }

    public static JSONObject buildPayload(Context context, String appId)
            throws MobileInsightException {

        // meta, environment and user are all built before any of them is put, so a single
        // JSONException aborts the whole payload.
        JSONObject payload = new JSONObject();

        try {
            JSONObject meta = buildMeta(context, appId);
            JSONObject environment = buildEnvironment(context);
            JSONObject user = buildUser(context);
            payload.put("meta", meta);
            payload.put("environment", environment);
            payload.put("user", user);
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }

        return payload;
    }

    public static void addEvents(JSONObject payload, String saved)
            throws MobileInsightException {

        try {
            // saved must be JSON array text, such as EventLogStore.loadRawLogs returns. Any other
            // text raises MobileInsightException.
            payload.put("event", new JSONArray(saved));
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static int getNetworkType23(ConnectivityManager cm) {
        // Looks at the first entry of getAllNetworks rather than the active network. Only
        // TYPE_MOBILE and TYPE_MOBILE_DUN count as mobile here, so other mobile sub-types report
        // 2. With no networks at all it returns 2.
        Network[] networks = cm.getAllNetworks();

        if (networks.length > 0) {
            Network network = networks[0];
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return 0;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    return 1;
                default:
                    return 2;
            }
        }

        return 2;
    }

    private static JSONObject buildEnvironment(Context context)
            throws JSONException {

        Map<String, Integer> screenSize = SystemInfo.getScreenSizeMap(context);

        int layoutWidth = screenSize.get("width");
        int layoutHeight = screenSize.get("height");

        Locale locale = SystemInfo.getLocale(context);
        String mcc = getSimOperator(context);
        // sdk_version, os and system_name are constants, identical on every request.
        String sdkVersion = "3.8.4";
        String appVersion = SystemInfo.getAppVersion(context);
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "";
        }
        String osVersion = SystemInfo.getOsVersion();
        int os = 2;
        String ua = SystemInfo.getUserAgent();
        int wifi = getNetworkType(context);
        String cc = getSimCountryIso(context);
        String lang = getLanguage(context);
        String model = getDeviceModel();
        String buildId = Build.ID;
        String systemName = "Android";

        JSONObject environment = new JSONObject();
        environment.put("layout_w", layoutWidth);
        environment.put("layout_h", layoutHeight);
        // The Locale object is stored as is and serialized through its toString, such as ja_JP.
        environment.put("locale", locale);
        environment.put("mcc", mcc);
        environment.put("sdk_version", sdkVersion);
        environment.put("app_version", appVersion);
        environment.put("os_version", osVersion);
        environment.put("os", os);
        environment.put("ua", ua);
        environment.put("wifi", wifi);
        // cc and lang can be null, in which case org.json omits those keys. mcc is always present,
        // possibly as an empty string.
        environment.put("cc", cc);
        environment.put("lang", lang);
        environment.put("model", model);
        environment.put("build_id", buildId);
        environment.put("system_name", systemName);

        return environment;
    }

    private static JSONObject buildMeta(Context context, String appId) throws JSONException {

        JSONObject identifier = buildIdentifier(context);

        JSONObject app = buildApp(context, appId);

        JSONObject meta = new JSONObject();
        meta.put("identifier", identifier);
        meta.put("app", app);

        return meta;
    }

    private static JSONObject buildUser(Context context) throws JSONException {

        JSONObject segment = buildSegment(context);
        JSONObject identifier = buildCustomerIdentifier(context);

        JSONObject user = new JSONObject();
        user.put("segment", segment);
        user.put("identifier", identifier);

        return user;
    }

    private static JSONObject buildApp(Context context, String appId)
            throws JSONException {

        String bundleId = context.getPackageName();

        if (TextUtils.isEmpty(bundleId)) {
            bundleId = "";
        }

        // The browser open count is capped at 255: a stored 300 is sent as 255, while 12 stays 12.
        int obCount = Math.min(255,
                               TrackingPreferences.getBrowserOpenCount(context));

        JSONObject app = new JSONObject();
        app.put("bundleid", bundleId);
        // appId must be decimal digits. Otherwise Integer.valueOf throws NumberFormatException,
        // which is not a JSONException and so passes through buildPayload unwrapped.
        app.put("id", Integer.valueOf(appId));
        app.put("ob_count", obCount);
        return app;
    }

    private static JSONObject buildSegment(Context context) throws JSONException {
        // loadUserData builds a new UserInfo from preferences on each call, so buildSegment and
        // buildCustomerIdentifier each read storage separately.
        UserInfo userInfo = UserDataManager.getInstance(context).loadUserData();
        // A gender of -1, or no UserInfo at all, is reported as 2.
        int gender = userInfo != null ? userInfo.getGender() : -1;
        if (gender == -1) {
            gender = 2; // 性別未登録を明示する
        }
        String birth = userInfo != null ? userInfo.getFormattedBirth() : null;
        if (TextUtils.isEmpty(birth)) {
            birth = "";
        }
        String attribute = userInfo != null ? userInfo.getAttribute() : null;
        if (TextUtils.isEmpty(attribute)) {
            attribute = "";
        }

        // mail_address carries the value UserInfo keeps as extra info, which UserDataManager loads
        // from the encoded mail address preference.
        String mailAddress = userInfo != null ? userInfo.getExtraInfo() : null;
        if (TextUtils.isEmpty(mailAddress)) {
            mailAddress = "";
        }

        JSONObject attrs = new JSONObject();

        // A non-empty attribute map becomes a nested JSON object. Otherwise an empty object is
        // sent, so attributes is always present.
        if (userInfo.getAttributes() != null && !userInfo.getAttributes().isEmpty()) {
            attrs = new JSONObject(userInfo.getAttributes());
        }

        JSONObject segment = new JSONObject();
        segment.put("gender", gender);
        segment.put("birth", birth);
        segment.put("attribute", attribute);
        segment.put("attributes", attrs);
        segment.put("mail_address", mailAddress);
        return segment;
    }

    private static JSONObject buildCustomerIdentifier(Context context) throws JSONException {
        UserInfo userInfo = UserDataManager.getInstance(context).loadUserData();
        String customerIdPlain = userInfo != null ? userInfo.getCustomerId() : null;
        // A missing customer id becomes "" before encoding, so customer_id is always sent.
        if (TextUtils.isEmpty(customerIdPlain)) {
            customerIdPlain = "";
        }
        // customer_id は URL エンコードして送る
        String customerIdEncoded = UrlUtil.urlEncode(customerIdPlain);

        JSONObject identifier = new JSONObject();
        identifier.put("customer_id", customerIdEncoded);
        return identifier;
    }

    /**
     * getSimOperator returns MCC and MNC together, so "mcc" holds both. Null becomes "" here,
     * whereas getSimCountryIso turns empty into null.
     */
    private static String getSimOperator(Context context) {
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        if (simOperator == null) {
            simOperator = "";
        }
        return simOperator;
    }

    private static int getNetworkType(Context context) {
        // Without ACCESS_NETWORK_STATE the type is reported as 2 instead of querying
        // ConnectivityManager.
        if (!PermissionUtil.hasNetworkStatePermission(context)) {
            Logger.error("Not allow permission: ACCESS_NETWORK_STATE");
            return 2;
        }
        ConnectivityManager connMan =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connMan.getActiveNetworkInfo();
        // No active network, or one that is not connected, also reports 2.
        if (ni == null || !ni.isConnected()) {
            return 2;
        }
        // Before FROYO the type name string is compared. From FROYO up to M the active network's
        // type code is used, and from M on getNetworkType23 inspects getAllNetworks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            String typeName = ni.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                return 0;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                return 1;
            } else {
                return 2;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getLegacyNetworkType(connMan);
        } else {
            return getNetworkType23(connMan);
        }
    }

    private static String getSimCountryIso(Context context) {
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = tm.getSimCountryIso();
        // Empty becomes null so that cc is omitted from the environment object.
        return (TextUtils.isEmpty(simCountryIso)) ? null : simCountryIso;
    }

    private static String getLanguage(Context context) {
        Locale locale = SystemInfo.getLocale(context);
        // Null is returned for a missing locale or language so that lang is omitted. Otherwise the
        // language is lowercased with the default locale.
        if (locale == null) {
            return null;
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        return language.toLowerCase();
    }

}
