/*
 * Typed access to a fixed set of configuration values, all kept in the single private preference
 * file "MI_CONFIG_PREFERENCE". Nested static classes group the keys by feature. Each getter passes
 * its own default straight to SharedPreferences, so these defaults apply to unset keys, not the
 * zero and true defaults of PreferenceHelper. Every setter commits synchronously.
 */
package jp.co.weltalin.android.mobileinsight.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreferences {

    /**
     * Every accessor in the nested classes opens the file through this one method, so all of them
     * share the same file name.
     */
    private static SharedPreferences getPreferences(final Context context) {
        return PreferenceHelper.getSharedPreferences(context, "MI_CONFIG_PREFERENCE");
    }

    //-------------------------------------------------------------------------------------
    // OpenBrowser
    //-------------------------------------------------------------------------------------
    public static class OpenBrowser {
        // Open Browser URL
        public static class OpenBrowserUrl {
            public static String getUrl(final Context context) {
                // Returns an empty string when no URL has been stored; storing null removes the
                // key, so it also reads back as empty.
                return getPreferences(context).getString("OPEN_BROWSER_URL", "");
            }

            public static void setUrl(final Context context, final String url) {
                getPreferences(context).edit().putString("OPEN_BROWSER_URL", url).commit();
            }
        }

        // Open Browser Start
        public static class OpenBrowserStart {
            public static int getStart(final Context context) {
                // Returns -1 while no start value has been stored, which keeps it distinct from a
                // stored 0.
                return getPreferences(context).getInt("OPEN_BROWSER_START", -1);
            }

            public static void setStart(final Context context, final int start) {
                getPreferences(context).edit().putInt("OPEN_BROWSER_START", start).commit();
            }
        }

        // Open Browser Retry
        public static class OpenBrowserRetry {
            public static int getRetry(final Context context) {
                // Same -1 default as the start value when nothing has been stored.
                return getPreferences(context).getInt("OPEN_BROWSER_RETRY", -1);
            }

            public static void setRetry(final Context context, final int retry) {
                getPreferences(context).edit().putInt("OPEN_BROWSER_RETRY", retry).commit();
            }
        }

        // Open Browser Flag
        public static class OpenBrowserFlag {
            public static void setFlag(final Context context, final boolean flag) {
                getPreferences(context).edit().putBoolean("OPEN_BROWSER_FLAG", flag).commit();
            }

            public static boolean isFlag(final Context context) {
                // Reads false until setFlag has stored a value.
                return getPreferences(context).getBoolean("OPEN_BROWSER_FLAG", false);
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // Referrer
    //-------------------------------------------------------------------------------------
    public static class Referrer {
        // Flag to use referrer feature
        public static class ReferrerFlag {
            public static void setUseReferrer(final Context context, final boolean useReferrer) {
                getPreferences(context).edit().putBoolean("USE_REFERRER", useReferrer).commit();
            }

            public static boolean isUseReferrer(final Context context) {
                // Unset means enabled: the default is true, so this reads false only after
                // setUseReferrer(false) has been stored.
                return getPreferences(context).getBoolean("USE_REFERRER", true);
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // EventSettings
    //-------------------------------------------------------------------------------------
    public static class EventSettings {
        // SendSettings
        public static class SendSettings {
            public static class SendInterval {
                public static int getInterval(final Context context) {
                    // Falls back to 30 when no interval has been stored.
                    return getPreferences(context).getInt("KEY_SEND_INTERVAL", 30);
                }

                public static void setInterval(final Context context, final int interval) {
                    getPreferences(context).edit().putInt("KEY_SEND_INTERVAL", interval).commit();
                }
            }

            public static class SendEventTimer {
                public static void setEnabled(final Context context, final boolean enabled) {
                    getPreferences(context).edit().putBoolean("USE_SEND_EVENT_TIMER", enabled).commit();
                }

                public static boolean isEnabled(final Context context) {
                    // Unset reads as true, like the referrer flag, so the timer counts as enabled
                    // until it is disabled explicitly.
                    return getPreferences(context).getBoolean("USE_SEND_EVENT_TIMER", true);
                }
            }
        }

        // EventThreshold
        public static class EventThreshold {
            public static int getThreshold(final Context context) {
                // Also defaults to 30, the same number as the send interval but under a separate
                // key, so changing one leaves the other as it was.
                return getPreferences(context).getInt("KEY_STORED_EVENT_THRESHOLD", 30);
            }

            public static void setThreshold(final Context context, final int count) {
                getPreferences(context).edit().putInt("KEY_STORED_EVENT_THRESHOLD", count).commit();
            }
        }

    }

    //-------------------------------------------------------------------------------------
    // RecentEvent
    //-------------------------------------------------------------------------------------
    public static class RecentEvent {
        // RecentEventCount
        public static class RecentEventCount {
            public static int getCount(final Context context) {
                // Zero until a count has been stored.
                return getPreferences(context).getInt("RECENT_EVENT_NUM", 0);
            }

            public static void setCount(final Context context, final int count) {
                getPreferences(context).edit().putInt("RECENT_EVENT_NUM", count).commit();
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // FpUrl
    //-------------------------------------------------------------------------------------
    public static class FpUrl {
        // FpUrlStore
        public static class FpUrlStore {
            public static String getFpUrl(final Context context) {
                // Empty string when unset; FBeaconRequester.request treats an empty URL as a
                // failure, so a value read before one is stored would be rejected there instead of
                // loaded.
                return getPreferences(context).getString("FP_URL", "");
            }

            public static void setFpUrl(final Context context, final String value) {
                getPreferences(context).edit().putString("FP_URL", value).commit();
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // CreateTimestamp
    //-------------------------------------------------------------------------------------
    public static class CreateTimestamp {
        // TimeStamp
        public static long getTimeStamp(final Context context) {
            // Both accessors use the same key, and 0L is returned until a timestamp has been
            // stored.
            return getPreferences(context).getLong("CREAT_TIME_STAMP", 0L);
        }

        public static void setTimeStamp(final Context context, final long timestamp) {
            getPreferences(context).edit().putLong("CREAT_TIME_STAMP", timestamp).commit();
        }
    }
}
