/*
 * Builds the WebView user-agent string once and caches it for getUserAgent. initUserAgent must run
 * first: until then, or when building produced an empty string, getUserAgent returns null. API 17
 * and above use WebSettings.getDefaultUserAgent. Older releases construct a hidden WebSettings by
 * reflection, then fall back to a real WebView, and finally to a string built from Build fields
 * and the locale.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.util.Locale;

/** Utility for getting UserAgent. */
public class UserAgentUtil {

    /**
     * This field is written through initUserAgent and read by getUserAgent, both under the class
     * lock.
     */
    private static String cachedUserAgent;

    /**
     * Initialize UserAgentCache to get userAgent.
     * @param context
     */
    public static synchronized void initUserAgent(final Context context) {
        cacheUserAgent(context);
    }

    /**
     * Get cached userAgent.
     * @return Cached userAgent, or null if it is not cached or empty.
     */
    public static synchronized String getUserAgent() {
        if (StringUtil.isNullOrEmpty(cachedUserAgent)) {
            return null;
        }
        return cachedUserAgent;
    }

    /**
     * Constructor of the hidden WebSettingsClassic class taking a Context and a WebViewClassic.
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     */
    private static Constructor<? extends WebSettings> createClassicConstructor()
            throws ClassNotFoundException, NoSuchMethodException {
        Class<? extends WebSettings> settingsClass = Class.forName("android.webkit.WebSettingsClassic")
                .asSubclass(WebSettings.class);
        Class[] constructorArgTypes = {Context.class,
                Class.forName("android.webkit.WebViewClassic")};
        return settingsClass.getDeclaredConstructor(constructorArgTypes);
    }

    /**
     * Build and cache the userAgent once.
     * @param context
     */
    private static void cacheUserAgent(final Context context) {
        // Any non-null value, even an empty string, is kept and never rebuilt by later
        // initUserAgent calls.
        if (cachedUserAgent != null) {
            return;
        }

        cachedUserAgent = buildUserAgent(context);
    }

    private static String buildUserAgent(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Api17Helper.getDefaultUserAgent(context);
        }

        try {
            Constructor<? extends WebSettings> constructor;
            Object[] constructorArgs;
            // On API 16 the settings class is the hidden WebSettingsClassic, which takes a
            // WebViewClassic. Before that, WebSettings itself had a (Context, WebView)
            // constructor. Both paths pass null as the view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                constructor = createClassicConstructor();
                constructorArgs = new Object[] {context, null};
            } else {
                constructor = WebSettings.class.getDeclaredConstructor(
                        new Class[] {Context.class, WebView.class});
                constructorArgs = new Object[] {context, null};
            }

            // setAccessible allows the non-public constructor to be called, and the finally block
            // restores the flag even if construction throws.
            constructor.setAccessible(true);
            try {
                return constructor.newInstance(constructorArgs).getUserAgentString();
            } finally {
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            // Any reflection failure falls back to a real WebView, and if that also throws, to the
            // hand-built string.
            try {
                return new WebView(context).getSettings().getUserAgentString();
            } catch (Exception e1) {
                return buildFallbackUserAgent(context);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class Api17Helper {
        private static String getDefaultUserAgent(final Context context) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                return buildFallbackUserAgent(context);
            }
        }
    }

    /**
     * Build a UserAgent from system properties.
     * Format is "Mozilla/5.0 (Linux; U; Android [os version]; [language]-[region]; [model] Build/[build id])".
     * @param context
     * @return UserAgent, or an empty string on error
     */
    private static String buildFallbackUserAgent(final Context context) {
        try {
            StringBuffer buf = new StringBuffer();

            String osVersion = Build.VERSION.RELEASE;
            if (osVersion.length() > 0) {
                buf.append(osVersion);
            } else {
                buf.append("1.0");
            }

            buf.append("; ");

            Locale locale = SystemInfo.getLocale(context);
            String language = locale.getLanguage();
            // Language and country are lower-cased and joined by a hyphen, so "en" and "US" become
            // "en-us".
            if (language != null) {
                buf.append(language.toLowerCase());
                String country = locale.getCountry();
                if (country != null) {
                    buf.append("-").append(country.toLowerCase());
                }
            } else {
                buf.append("ja-jp");
            }

            String model = Build.MODEL;
            if (model.length() > 0) {
                buf.append("; ").append(model);
            }

            String id = Build.ID;
            if (id.length() > 0) {
                buf.append(" Build/").append(id);
            }

            // For example, release 8.1.0, locale en-US, model M1 and build ID B1 give "Mozilla/5.0
            // (Linux; U; Android 8.1.0; en-us; M1 Build/B1)".
            return String.format("Mozilla/5.0 (Linux; U; Android %s)", buf);
        } catch (Exception e) {
            // Any exception here yields "", which getUserAgent then reports as null.
            return "";
        }
    }
}
