/*
 * Keeps a short history of recent event codes, oldest first, as a JSON array string in
 * TrackingPreferences. addRecentEvent loads the array, drops the oldest entries once it has
 * reached maxSize, appends the new code and saves the result. loadRecentEvents returns an empty
 * array for a missing, empty or unparsable value; EventJsonBuilder reads it to fill
 * "previous_event".
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentEventLogs {

    /**
     * The default history length, used until setMaxSize changes it.
     */
    public static int maxSize = 5;

    /**
     * Clamps to the range 0 to 10: -3 gives 0, 15 gives 10, and 7 stays 7. A smaller size shortens
     * the stored array on the next addRecentEvent call, not at once.
     */
    public static synchronized void setMaxSize(int size) {
        if (size < 0) {
            maxSize = 0;
            return;
        }

        if (size > 10) {
            maxSize = 10;
            return;
        }
        maxSize = size;
    }

    public static void addRecentEvent(Context context, int eventCode) {
        // With a size of 0, the new code is dropped and the stored history is overwritten with an
        // empty array.
        if (maxSize == 0) {
            saveRecentEvents(context, new JSONArray());
            return;
        }
        JSONArray eventLog = loadRecentEvents(context);

        if (eventLog == null) {
            return;
        }

        // With maxSize 5 and stored [1,2,3,4,5], trimming keeps [2,3,4,5], and appending the new
        // code brings the array back to five entries.
        if (isFull(eventLog)) {
            eventLog = trimToLatest(eventLog);
            if (eventLog == null) {
                return;
            }
        }

        // After trimming, the length is at most maxSize - 1, so the append below takes place.
        if (hasRoom(eventLog)) {
            eventLog.put(eventCode);
            Logger.verbose("Add RecentEventLog: " + Integer.toString(eventCode));
        }

        saveRecentEvents(context, eventLog);
        Logger.verbose(formatSavedMessage(eventLog.toString(), eventLog.length()));
    }

    private static String formatSavedMessage(String recentEventLog, int eventLogSize) {
        return new StringBuilder()
                .append("Saved ")
                .append(eventLogSize)
                .append(" RecentEventLog")
                .append(eventLogSize > 1 ? "s" : "")
                .append(": ")
                .append(recentEventLog).toString();
    }

    private static boolean hasRoom(JSONArray eventLog) {
        return maxSize > eventLog.length();
    }

    private static boolean isFull(JSONArray eventLog) {
        return eventLog.length() >= maxSize;
    }

    // Keeps the newest maxSize - 1 entries so that one more can be appended.
    private static JSONArray trimToLatest(JSONArray jsonArray) {
        JSONArray trimmed = new JSONArray();
        // The start index is length - maxSize + 1. With length 7 and maxSize 5 it is 3, so indexes
        // 3 to 6 (four entries) are copied. Entries that are not integers are logged and dropped,
        // so the result can be shorter.
        for (int i = jsonArray.length() - maxSize + 1;  i < jsonArray.length(); i++) {
            try {
                trimmed.put(jsonArray.getInt(i));
            } catch (JSONException e) {
                Logger.verbose("Failed to get int from JSONArray: " + jsonArray.toString());
            }
        }
        return trimmed;
    }


    private static void saveRecentEvents(Context context, JSONArray eventLog) {
        TrackingPreferences.setRecentEventLog(context, eventLog.toString());
    }

    private static String loadRawEvents(Context context) {
        return TrackingPreferences.getRecentEventLog(context);
    }

    public static JSONArray loadRecentEvents(Context context) {
        String raw = loadRawEvents(context);
        // A missing or empty stored value is treated as an empty history.
        if (StringUtil.isNullOrEmpty(raw)) {
            return new JSONArray();
        }

        try {
            return new JSONArray(raw);
        } catch (JSONException e) {
            Logger.error("Failed to create JSONArray from: " + raw);
            return new JSONArray();
        }
    }

}
