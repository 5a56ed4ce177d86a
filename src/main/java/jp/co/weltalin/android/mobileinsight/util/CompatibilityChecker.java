/*
 * Decides whether the library can run here. It requires API level Ice Cream Sandwich or higher, a
 * granted INTERNET permission, the Play services advertising-ID client on the classpath, and the
 * arch lifecycle classes. isSupportedEnvironment checks these in that order, logs the first one
 * that fails and returns false at once, so the later checks are skipped.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.os.Build;

public class CompatibilityChecker {

    public static boolean isSdkSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        try {
            // Catching Throwable also covers linkage errors such as NoClassDefFoundError, not only
            // ClassNotFoundException. The context argument is not used.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isLifecycleAvailable() {
        try {
            // All five classes must load, and the first one that is missing ends the check with
            // false.
            Class.forName("android.arch.lifecycle.Lifecycle");
            Class.forName("android.arch.lifecycle.LifecycleObserver");
            Class.forName("android.arch.lifecycle.OnLifecycleEvent");
            Class.forName("android.arch.lifecycle.LifecycleOwner");
            Class.forName("android.arch.lifecycle.ProcessLifecycleOwner");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isSupportedEnvironment(Context context) {
        if (!isSdkSupported()) {
            Logger.error("This OS is not supported");
            return false;
        }
        if (!PermissionUtil.hasInternetPermission(context)) {
            Logger.error("INTERNET Permission denied.");
            return false;
        }
        if (!isPlayServicesAvailable(context)) {
            Logger.warn("Google Play services is not available.");
            return false;
        }
        if(!isLifecycleAvailable()) {
            Logger.error("LifecycleObserver is not available.");
            return false;
        }

        return true;
    }
}
