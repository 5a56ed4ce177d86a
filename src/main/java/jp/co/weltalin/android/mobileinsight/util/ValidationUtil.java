/*
 * Static checks for public API arguments. Each returns true when the argument must be refused;
 * logging the warning is up to the caller.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.app.Application;

import jp.co.weltalin.android.mobileinsight.event.UserInfo;
import jp.co.weltalin.android.mobileinsight.event2.Event;

/**
 * Argument checks for the public API. Each returns true when the argument is invalid; the caller
 * logs the warning.
 */
public class ValidationUtil {

    public static boolean isInvalidInitArgs(Application application, String appId, String appSecret) {
        // Fails when the application is null or when either string is null or empty. A
        // whitespace-only id passes unless StringUtil treats it as empty.
        return application == null || StringUtil.isNullOrEmpty(appId) || StringUtil.isNullOrEmpty(appSecret);
    }

    public static boolean isInvalidEvent(Event event) {
        return event == null;
    }

    public static boolean isInvalidDebugFlag(boolean isDebug) {
        // Always false, because a primitive boolean has no invalid value.
        return false;
    }

    public static boolean isInvalid(UserInfo userInfo) {
        return userInfo == null;
    }

    public static boolean isInvalidParam(String key, String value) {
        // The key must be non-empty, but the value is only checked for null, so an empty string
        // value is accepted.
        return StringUtil.isNullOrEmpty(key) || value == null;
    }
}
