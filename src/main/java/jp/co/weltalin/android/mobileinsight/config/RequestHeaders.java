/*
 * Builds the tracker header map for configuration requests. The app id, Unix time and SDK version
 * are always present, while the advertising id, app version, temporary UUID, OS version and OS
 * type are added only when they are non-empty. Each call creates a new map stamped with the
 * current time, and ConfigFetcher then passes that map to RequestSigner.
 */
package jp.co.weltalin.android.mobileinsight.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdUtil;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.SystemInfo;

public class RequestHeaders {

    public static HashMap<String, String> buildHeaders(SdkContext sctx) {
        final String appId = sctx.getAppId();
        final Context context = sctx.getContext();
        final HashMap<String, String> headers = new HashMap<String, String>();

        // X-TRACKER-REQUIRED
        {
            // Put even when getAppId returns null, since a HashMap accepts null values.
            headers.put("X-TRACKER-APPID", appId);
            String adidValue = AdvertisingIdUtil.getAdvertisingId(context);
            // Empty or null values are skipped, so the header is absent rather than blank.
            if (!TextUtils.isEmpty(adidValue)) {
                headers.put("X-TRACKER-IDFA", adidValue);
            }
            String appversion = SystemInfo.getAppVersion(context);
            if (!TextUtils.isEmpty(appversion)) {
                headers.put("X-TRACKER-APPVERSION", appversion);
            }
            String temporaryUUID = TrackingPreferences.getTemporaryUuid(context);
            if (!TextUtils.isEmpty(temporaryUUID)) {
                headers.put("X-TRACKER-TEMPORARY_UUID", temporaryUUID);
            }
            String osVersion = SystemInfo.getOsVersion();
            if (!TextUtils.isEmpty(osVersion)) {
                headers.put("X-TRACKER-OSVERSION", osVersion);
            }
            headers.put("X-TRACKER-UNIXTIME", String.valueOf(Clock.currentUnixTime()));
            String osType = SystemInfo.getOsType();
            if (!TextUtils.isEmpty(osType)) {
                headers.put("X-TRACKER-OS-TYPE", osType);
            }
            headers.put("X-TRACKER-SDK-VERSION", "3.8.4");
        }
        return headers;
    }

}
