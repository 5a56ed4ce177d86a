/*
 * Adds reverseArray, which EventJsonBuilder uses to send the recent event codes newest first.
 * Every other method forwards a single value to or from TrackingPreferences, so the class keeps no
 * state of its own.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Thin accessors over TrackingPreferences for the session timestamps and the first-start and
 * first-configuration-loading flags.
 */
public class EventStorage {

    public static long getLastSessionStartTime(Context context) {
        return TrackingPreferences.getLastSessionStartLogTimestamp(context);
    }

    /**
     * Builds a new array and leaves the original unchanged: [1, 2, 3] gives [3, 2, 1], and an
     * empty input gives an empty array. On a JSONException it logs and returns null, which callers
     * must handle.
     */
    public static JSONArray reverseArray(JSONArray original) {
        try {
            JSONArray reversed = new JSONArray();
            for (int i = original.length() -1; i >= 0; i--) {
                reversed.put(original.get(i));
            }
            return reversed;
        } catch (JSONException e) {
            Logger.error("Failed to create previous_event value");
            return null;
        }
    }

    public static void setLastSessionStartTime(Context context, long time) {
        TrackingPreferences.setLastSessionStartLogTimestamp(context, time);
    }

    public static void setFirstConfigurationLoading(Context context, boolean flag) {
        TrackingPreferences.setFirstConfigurationLoading(context, flag);
    }

    public static long getLastSessionEndTime(Context context) {
        return TrackingPreferences.getLastSessionEndLogTimestamp(context);
    }

    public static void setLastSessionEndTime(Context context, long time) {
        TrackingPreferences.setLastSessionEndLogTimestamp(context, time);
    }

    public static boolean isAppFirstStart(Context context) {
        return TrackingPreferences.isAppFirstStart(context);
    }

    /**
     * This only writes false. Nothing in this class sets the flag back to true, so after this call
     * isAppFirstStart reports the stored false.
     */
    public static void clearAppFirstStart(Context context) {
        TrackingPreferences.setAppFirstStart(context, false);
    }

    public static boolean isFirstConfigurationLoading(Context context) {
        return TrackingPreferences.isFirstConfigurationLoading(context);
    }

}
