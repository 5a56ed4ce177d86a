package jp.co.weltalin.android.mobileinsight.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper class to check permissions
 */
public class PermissionUtil {

    /**
     * Returns the result in given context has an android.permission.INTERNET permission
     *
     * @param context
     * @return true if context has android.permission.INTERNET permission, otherwise false.
     */
    public static boolean hasInternetPermission(Context context) {
        // CompatibilityChecker requires this before the library reports a supported environment.
        return hasPermission(context, Manifest.permission.INTERNET);
    }

    /**
     * Returns the result in given context has specific permission
     * @param context
     * @param permission Permission to check
     * @return return true if context has given permission, otherwise false.
     */
    private static boolean hasPermission(Context context, final String permission) {
        // Passes if either the app itself or the current IPC caller holds the permission.
        int pmCheckResult = context.checkCallingOrSelfPermission(permission);
        return pmCheckResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the result in given context has an android.permission.ACCESS_NETWORK_STATE permission
     * @param context
     * @return return true if context has an android.permission.ACCESS_NETWORK_STATE permission, otherwise false.
     */
    public static boolean hasNetworkStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }
}
