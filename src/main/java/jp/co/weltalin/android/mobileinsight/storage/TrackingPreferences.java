/*
 * Persists tracking state such as identifiers, attribution data, event logs and session timestamps
 * in the private preference file "YJ_MOBILEINSIGHT_PREFERENCE". Public setters and getters map
 * each value to one fixed key and go through small put and read helpers that delegate to
 * PreferenceHelper, so a null context turns writes into no-ops and reads into defaults.
 * migrateFromLegacyPreferences moves data from the older "YJ_APPTRACKING_PREFERENCE" file and
 * keeps only first-start events from the legacy event log. Some keys, such as TRACK_ID, GCL_ID and
 * INSTALL_REFERRER_PARAM, have a getter but no named setter in this class.
 */
package jp.co.weltalin.android.mobileinsight.storage;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingPreferences {
    // getter to preference instance
    private static SharedPreferences getPreferences(final Context context) {
        // Every helper reopens the file through this method rather than holding on to it.
        return PreferenceHelper.getSharedPreferences(context, "YJ_MOBILEINSIGHT_PREFERENCE");
    }

    //-------------------------------------------------------------------------------------
    // brief apis
    //-------------------------------------------------------------------------------------
    public static void putInt(final Context context, final String key, final int value) {
        // These public put methods let other code write any key of this file; the named setters
        // below are built on them.
        final SharedPreferences preferences = getPreferences(context);
        PreferenceHelper.putInt(preferences, key, value);
    }

    public static void putLong(final Context context, final String key, final long value) {
        final SharedPreferences preferences = getPreferences(context);
        PreferenceHelper.putLong(preferences, key, value);
    }

    public static void putString(final Context context, final String key, final String value) {
        final SharedPreferences preferences = getPreferences(context);
        PreferenceHelper.putString(preferences, key, value);
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        final SharedPreferences preferences = getPreferences(context);
        PreferenceHelper.putBoolean(preferences, key, value);
    }

    /**
     * Being private, the read helpers are reachable only through the named getters below; their
     * defaults come from PreferenceHelper: 0 for numbers, null for strings and true for an unset
     * boolean.
     */
    private static long readLong(final Context context, final String key) {
        final SharedPreferences preferences = getPreferences(context);
        return PreferenceHelper.getLong(preferences, key);
    }

    private static int readInt(final Context context, final String key) {
        final SharedPreferences preferences = getPreferences(context);
        return PreferenceHelper.getInt(preferences, key);
    }

    private static String readString(final Context context, final String key) {
        final SharedPreferences preferences = getPreferences(context);
        return PreferenceHelper.getString(preferences, key);
    }

    private static boolean readBoolean(final Context context, final String key) {
        final SharedPreferences preferences = getPreferences(context);
        return PreferenceHelper.getBoolean(preferences, key);
    }

    /**
     * Removing, instead of storing a default, makes a later read fall back to the PreferenceHelper
     * default.
     */
    public static void remove(final Context context, final String key) {
        final SharedPreferences preferences = getPreferences(context);
        PreferenceHelper.remove(preferences, key);
    }

    /**
     * Migration happens only when the legacy file has APP_FIRST_START and the current file does
     * not, so repeated calls do nothing once the current file holds that key.
     */
    public static void migrateFromLegacyPreferences(final Context context) {
        Logger.debug("Migrating check");
        final SharedPreferences legacyPreferences = PreferenceHelper.getSharedPreferences(context, "YJ_APPTRACKING_PREFERENCE");
        final SharedPreferences preferences = getPreferences(context);
        if (legacyPreferences.contains("APP_FIRST_START") && !preferences.contains("APP_FIRST_START")) {
            Logger.info("Migrating data");
            try {
                // copyAll first wipes the current file and then fills it with the legacy entries,
                // EVENT_LOG included verbatim, which the filtered log below replaces.
                PreferenceHelper.copyAll(legacyPreferences, preferences);

                final String eventJson = legacyPreferences.getString("EVENT_LOG", "");
                Logger.debug("old event json string:"+eventJson);
                // Only events that have a "first" member are kept, in their original order; for
                // example, a legacy log [{"first":1},{"x":2}] becomes [{"first":1}]. An empty or
                // missing legacy log skips the filtering.
                if (!eventJson.isEmpty()) {
                    final JSONArray events = new JSONArray(eventJson);
                    final JSONArray newEvents = new JSONArray();
                    // copy first start
                    for(int i=0,len=events.length();i<len;i++) {
                        final JSONObject event = events.getJSONObject(i);
                        Logger.debug("old event found:" + event.toString());
                        if (event.has("first")) {
                            newEvents.put(event);
                        }
                    }
                    setEventLog(context, newEvents.toString());
                }
                // delete old preferences
                legacyPreferences.edit().clear().commit();
            } catch (final JSONException e) {
                // On a JSON error the legacy file is left as it is, because clearing it comes
                // after the filtering, and the current file keeps the copied entries with
                // EVENT_LOG still holding the unfiltered legacy text.
                Logger.error("Migration error:" + e);
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // track_id
    //-------------------------------------------------------------------------------------

    public static String getTrackId(final Context context) {
        // Null when no track id has been stored; this class only reads the key.
        return readString(context, "TRACK_ID");
    }

    //-------------------------------------------------------------------------------------
    // user_cookie, web_bcookie, temporary_uuid
    //-------------------------------------------------------------------------------------

    public static void setTemporaryUuid(final Context context, final String temporaryUuid) {
        // Like the other string setters here, a null value removes the key, so the matching getter
        // then returns null.
        putString(context, "TEMPORARY_UUID", temporaryUuid);
    }


    public static String getTemporaryUuid(final Context context) {
        return readString(context, "TEMPORARY_UUID");
    }

    public static void setUserCookie(final Context context, final String userCookie) {
        putString(context, "USER_COOKIE", userCookie);
    }

    public static String getUserCookie(final Context context) {
        return readString(context, "USER_COOKIE");
    }

    public static void setWebBcookie(final Context context, final String webBcookie) {
        putString(context, "WEB_BCOOKIE", webBcookie);
    }

    public static String getWebBcookie(final Context context) {
        return readString(context, "WEB_BCOOKIE");
    }

    //-------------------------------------------------------------------------------------
    // gclid
    //-------------------------------------------------------------------------------------

    public static String getGclId(final Context context) {
        // Read and remove only: GCL_ID has no setter in this class.
        return readString(context, "GCL_ID");
    }

    public static void clearGclId(final Context context) {
        remove(context, "GCL_ID");
    }

    //-------------------------------------------------------------------------------------
    // Attribution
    //-------------------------------------------------------------------------------------

    public static void setAttributionNetworkId(final Context context, final Integer networkId) {
        // A null id removes the key instead of storing a number; the getter then returns 0, the
        // same as for a stored 0.
        if (networkId != null) {
            putInt(context, "ATTRIBUTION_NETWORK_ID", networkId);
        } else {
            remove(context, "ATTRIBUTION_NETWORK_ID");
        }
    }

    /**
     * Returns 0 when unset or removed.
     */
    public static int getAttributionNetworkId(final Context context) {
        return readInt(context, "ATTRIBUTION_NETWORK_ID");
    }

    public static void setAttributionNetworkName(final Context context, final String networkName) {
        putString(context, "ATTRIBUTION_NETWORK_NAME", networkName);
    }

    public static String getAttributionNetworkName(final Context context) {
        return readString(context, "ATTRIBUTION_NETWORK_NAME");
    }

    public static void setAttributionCampaignId(final Context context, final Integer campaignId) {
        if (campaignId != null) {
            // The campaign id and name use the keys TTRIBUTION_CAMPAIGN_ID and
            // TTRIBUTION_CAMPAIGN_NAME exactly as spelled; the getters must use the same strings
            // to find stored values.
            putInt(context, "TTRIBUTION_CAMPAIGN_ID", campaignId);
        } else {
            remove(context, "TTRIBUTION_CAMPAIGN_ID");
        }
    }

    public static int getAttributionCampaignId(final Context context) {
        return readInt(context, "TTRIBUTION_CAMPAIGN_ID");
    }

    public static void setAttributionCampaignName(final Context context, final String campaignName) {
        putString(context, "TTRIBUTION_CAMPAIGN_NAME", campaignName);
    }

    public static String getAttributionCampaignName(final Context context) {
        return readString(context, "TTRIBUTION_CAMPAIGN_NAME");
    }

    public static void setAttributionAdgroupId(final Context context, final Integer adgroupId) {
        // Same null-means-remove rule as the network and campaign ids.
        if (adgroupId != null) {
            putInt(context, "ATTRIBUTION_ADGROUP_ID", adgroupId);
        } else {
            remove(context, "ATTRIBUTION_ADGROUP_ID");
        }
    }

    public static int getAttributionAdgroupId(final Context context) {
        return readInt(context, "ATTRIBUTION_ADGROUP_ID");
    }

    public static void setAttributionAdgroupName(final Context context, final String adgroupName) {
        putString(context, "ATTRIBUTION_ADGROUP_NAME", adgroupName);
    }

    public static String getAttributionAdgroupName(final Context context) {
        return readString(context, "ATTRIBUTION_ADGROUP_NAME");
    }

    //-------------------------------------------------------------------------------------
    // install_referrer
    //-------------------------------------------------------------------------------------

    public static String getInstallReferrerParam(final Context context) {
        // Null when unset; clearInstallReferrerParam removes it, after which this returns null
        // again.
        return readString(context, "INSTALL_REFERRER_PARAM");
    }

    public static void clearInstallReferrerParam(final Context context) {
        remove(context, "INSTALL_REFERRER_PARAM");
    }

    //-------------------------------------------------------------------------------------
    // open browser param
    //-------------------------------------------------------------------------------------

    public static int getBrowserOpenCount(final Context context) {
        // Zero when no count has been stored; this class offers no named setter for it.
        return readInt(context, "BROWSER_OPEN_COUNT");
    }

    //-------------------------------------------------------------------------------------
    // Events
    //-------------------------------------------------------------------------------------

    public static void setAppFirstStart(final Context context, final boolean isAppFirstStart) {
        putBoolean(context, "APP_FIRST_START", isAppFirstStart);
    }

    public static boolean isAppFirstStart(final Context context) {
        // Reads true when the key has never been stored, because PreferenceHelper.getBoolean
        // defaults an unset key to true; it reads false only after setAppFirstStart(false) or with
        // a null context.
        return readBoolean(context, "APP_FIRST_START");
    }

    public static void setFirstConfigurationLoading(final Context context, final boolean isFirstConfigurationLoading) {
        // The key is spelled FIRST_CONFIGURATION_LODING, and the getter below uses the same
        // string.
        putBoolean(context, "FIRST_CONFIGURATION_LODING", isFirstConfigurationLoading);
    }

    public static boolean isFirstConfigurationLoading(final Context context) {
        // Unset reads as true, like APP_FIRST_START.
        return readBoolean(context, "FIRST_CONFIGURATION_LODING");
    }

    public static void setEventLog(final Context context, final String eventLog) {
        // The whole event log is one string value that each call replaces; migration writes a JSON
        // array here.
        putString(context, "EVENT_LOG", eventLog);
    }

    public static String getEventLog(final Context context) {
        return readString(context, "EVENT_LOG");
    }

    public static void setRecentEventLog(final Context context, final String eventLog) {
        // Kept under its own key, separate from EVENT_LOG.
        putString(context, "RECENT_EVENT_LOG", eventLog);
    }

    public static String getRecentEventLog(final Context context) {
        return readString(context, "RECENT_EVENT_LOG");
    }

    public static void setLastSendLogTimestamp(final Context context, final long timestamp) {
        // This class has no getter for this timestamp.
        putLong(context, "LAST_SEND_LOG_TIMESTAMP", timestamp);
    }

    //-------------------------------------------------------------------------------------
    // Session Period
    //-------------------------------------------------------------------------------------

    public static void setLastSessionStartLogTimestamp(final Context context, final long timestamp) {
        putLong(context, "LAST_SESSION_START_LOG_TIMESTAMP", timestamp);
    }

    public static long getLastSessionStartLogTimestamp(final Context context) {
        // Returns 0 until a session start timestamp has been stored; the end timestamp below
        // behaves the same.
        return readLong(context, "LAST_SESSION_START_LOG_TIMESTAMP");
    }

    public static void setLastSessionEndLogTimestamp(final Context context, final long timestamp) {
        putLong(context, "LAST_SESSION_END_LOG_TIMESTAMP", timestamp);
    }

    public static long getLastSessionEndLogTimestamp(final Context context) {
        return readLong(context, "LAST_SESSION_END_LOG_TIMESTAMP");
    }

    //-------------------------------------------------------------------------------------
    // App Version
    //-------------------------------------------------------------------------------------
    public static void setAppVersion(final Context context, final String version) {
        putString(context, "APP_VERSION", version);
    }

    public static String getAppVersion(final Context context) {
        // Null when no version has been stored.
        return readString(context, "APP_VERSION");
    }

    //-------------------------------------------------------------------------------------
    // Defered Deeplink URL
    //-------------------------------------------------------------------------------------
    public static void setDeferedDeeplinkUrl(final Context context, final String url) {
        putString(context, "DEFERED_DEEPLINK_URL", url);
    }

    public static String getDeferedDeeplinkUrl(final Context context) {
        // Null when no URL is stored.
        return readString(context, "DEFERED_DEEPLINK_URL");
    }

    //-------------------------------------------------------------------------------------
    // FBEACON
    //-------------------------------------------------------------------------------------
    public static void setFbeacon(final Context context, final String fbeacon) {
        putString(context, "FBEACON", fbeacon);
    }

    public static String getFbeacon(final Context context) {
        // Null until setFbeacon has stored a value.
        return readString(context, "FBEACON");
    }

    //-------------------------------------------------------------------------------------
    // EventSequence
    //-------------------------------------------------------------------------------------
    public static void setEventLogSequence(final Context context, final long sequence) {
        // The sequence is stored as given; this class does not increment it.
        putLong(context, "EVENT_LOG_SEQUENCE", sequence);
    }

    public static long getEventLogSequence(final Context context) {
        // Returns 0 when no sequence has been stored.
        return readLong(context, "EVENT_LOG_SEQUENCE");
    }
}
