/*
 * Tells whether the app may post notifications on the running Android version.
 */
package jp.dranonex.gridmanalarm.etc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * 通知権限のチェック.
 */
public class PermissionChecker {
    /** Android 13 から通知は実行時権限 POST_NOTIFICATIONS が要る. */
    public static boolean isAllowed(Context context) {
        // Below API 33 the result is true without asking the system. From 33 on, it is true only
        // when POST_NOTIFICATIONS has been granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context,
                "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
    }
}
