package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Thin accessors over TrackingPreferences whose names differ from the keys used. Post time is the
 * session-start timestamp and post count is the session-end timestamp. setPendingFlag writes
 * FirstConfigurationLoading, which hasUnsentFlag reads, while isPendingFlag reads AppFirstStart.
 */
public class EventStorage {

    public static long getLastPostTime(Context context) {
        return TrackingPreferences.getLastSessionStartLogTimestamp(context);
    }

    /**
     * Returns a new array, for example [1,2,3] becomes [3,2,1]. Returns null on JSONException.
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

    public static void setLastPostTime(Context context, long time) {
        TrackingPreferences.setLastSessionStartLogTimestamp(context, time);
    }

    public static void setPendingFlag(Context context, boolean flag) {
        TrackingPreferences.setFirstConfigurationLoading(context, flag);
    }

    public static long getPostCount(Context context) {
        return TrackingPreferences.getLastSessionEndLogTimestamp(context);
    }

    public static void setPostCount(Context context, long count) {
        TrackingPreferences.setLastSessionEndLogTimestamp(context, count);
    }

    public static boolean isPendingFlag(Context context) {
        return TrackingPreferences.isAppFirstStart(context);
    }

    public static void clearPendingFlag(Context context) {
        TrackingPreferences.setAppFirstStart(context, false);
    }

    public static boolean hasUnsentFlag(Context context) {
        return TrackingPreferences.isFirstConfigurationLoading(context);
    }

}
