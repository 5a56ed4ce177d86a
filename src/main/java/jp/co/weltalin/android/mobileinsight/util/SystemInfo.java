package jp.co.weltalin.android.mobileinsight.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;

/**
 * A helper class which provides system information such as hardware and software.
 */
public class SystemInfo {
    /**
     * Returns OS version number, e.g. "4.4.2"
     *
     * @return Returns android os version string
     */
    public static String getOsVersion() {
        // Build.VERSION.RELEASE, e.g. "4.4.2".
        return Build.VERSION.RELEASE;
    }

    private static Point getDisplaySizeLegacy(Display display) {
        return new Point(display.getWidth(), display.getHeight());
    }

    /**
     * Display.getSize exists from API 13. Older versions read the separate width and height
     * getters.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(Display display) {
        Point displaySize = new Point();
        display.getSize(displaySize);
        return displaySize;
    }

    /**
     * Returns screen width and height.
     *
     * @param context
     * @return NotNull
     */
    public static Map getScreenSizeMap(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            size = getDisplaySize(display);
        } else {
            size = getDisplaySizeLegacy(display);
        }

        // Values are boxed ints under "width" and "height", e.g. {width=1080, height=1920}.
        Map screenSize = new HashMap();
        screenSize.put("width", size.x);
        screenSize.put("height", size.y);
        return screenSize;
    }

    /**
     * Get User agent string of WebView(default browser)
     *
     * @return android useragent
     */
    public static String getUserAgent() {
        return UserAgentUtil.getUserAgent();
    }

    /**
     * Get the OS type sent to the tracker.
     *
     * @return OS type code
     */
    public static String getOsType() {
        // A fixed code for this platform, returned as is.
        return "2";
    }

    /**
     * Get the version of Application which uses this library.
     *
     * @param context
     * @return version name, or an empty string if the package is not found
     */
    public static String getAppVersion(Context context) {
        // Stays "" when the package lookup fails.
        String appVersion = "";
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);

            appVersion = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * when Application which uses this library is updated, return true.
     *
     * @param context
     * @return return true when Application version is changed, otherwise false
     */
    public static boolean isAppVersionChanged(Context context, String appVersion) {
        // When nothing is stored yet, as on first run, the version counts as unchanged, so a fresh
        // install is not reported as an update. appVersion must not be null, since equals is
        // called on it.
        String appVersionInPref = TrackingPreferences.getAppVersion(context);
        if (StringUtil.isNullOrEmpty(appVersionInPref)) {
            Logger.info("Appversion　has not been saved to prefernce");
            return false;
        } else if (!appVersion.equals(appVersionInPref)) {
            Logger.info("Appversion will be saved for update to prefernce");
            return true;
        } else {
            Logger.verbose("App hasn't been updated, it is still appversion" + appVersionInPref);
            return false;
        }
    }

    /**
     * Save the last application version
     *
     * @param context
     * @param appVersion
     */
    public static void saveAppVersion(Context context, String appVersion) {
        String currentAppVersion = TrackingPreferences.getAppVersion(context);
        // Writes only when nothing is stored or the value differs, so repeated calls do not
        // rewrite the preference.
        if (StringUtil.isNullOrEmpty(currentAppVersion) || !appVersion.equals(currentAppVersion)) {
            TrackingPreferences.setAppVersion(context, appVersion);
            Logger.info("Appversion been saved for update to prefernce:" + appVersion);
        }
    }

   /**
   * Get locale
   */
    public static Locale getLocale(Context context){
        // From API 24 the configuration holds a locale list, and its first entry is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return getLocaleApi24(context);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getLocaleApi24(Context context){
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
