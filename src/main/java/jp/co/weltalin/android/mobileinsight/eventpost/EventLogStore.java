/*
 * Keeps a capped queue of event logs as one JSON array string in TrackingPreferences. Each
 * operation loads the whole string, parses it, changes the array and writes the whole string back.
 * addLog stamps each event with the next id from a persisted sequence, drops the oldest entry when
 * 150 are stored, and notifies the single static listener. deleteLogs removes the entries whose id
 * matches a given list. The mutators and loaders are static synchronized, so they share one class
 * lock and one load-modify-save cycle never interleaves with another.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.JsonUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogStore {

    /**
     * Only one listener is held at a time, and setListener replaces it. addLog invokes it while
     * the class lock is still held.
     */
    private static LogListener listener;

    public interface LogListener {
        void onLogAdded(BaseEvent event);
    }

    public static int countSavedLogs(Context context) {
        JSONArray saveArray = loadLogs(context);
        return saveArray.length();
    }

    /**
     * Example: a count of 1 gives "Saved 1 EventLog: [...]", and a count of 3 gives "Saved 3
     * EventLogs: [...]".
     */
    private static String buildSavedMessage(String saved, int count) {
        StringBuilder sb = new StringBuilder();
        return sb.append("Saved ").append(count)
                .append(" EventLog").append((count > 1) ? "s" : "").append(": ")
                .append(saved).toString();
    }

    /**
     * Copies every entry except the one at index into a new array. Entries that are not JSON
     * objects are logged and dropped as well.
     */
    private static JSONArray removeAt(JSONArray in, int index) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
          if (i != index) {
            try {
              out.put(in.getJSONObject(i));
            } catch (JSONException e) {
              Logger.error("Failed to parse JSON");
            }
          }
        }
        return out;
    }

    public static synchronized void addLog(Context context, BaseEvent event) {
        JSONArray savedArray = loadLogs(context);
        // At 150 entries, the entry at index 0 (the first one appended) is removed before the new
        // one is added, so a full store goes from 150 to 149 to 150.
        if (isFull(savedArray)) {
            savedArray = removeAt(savedArray, 0);
            Logger.verbose("It removed the oldest log because savedLogArray was full.");
        }
        appendLog(context, savedArray, event);
        saveLogs(context, savedArray);
        if (listener != null) {
            listener.onLogAdded(event);
        }
    }

    public static synchronized void deleteLogs(Context context,
                                               JSONArray toBeDeleteLogs) {

        // There is nothing to match against, so the stored string is left untouched.
        if (toBeDeleteLogs == null || toBeDeleteLogs.length() == 0) {
            return;
        }
        JSONArray remainLogs = new JSONArray();
        JSONArray savedArray = loadLogs(context);
        outer:
        for (int i = 0; i < savedArray.length(); i++) {
            JSONObject log;
            long id;
            try {
                log = (JSONObject) savedArray.get(i);
                id = log.getLong("id");
            } catch (JSONException e) {
                Logger.error("Failed to parse JSON");
                // A saved entry without a readable id is never copied to remainLogs, so it is
                // deleted too.
                continue;
            }

            boolean match = false;
            for (int j = 0; j < toBeDeleteLogs.length(); j++) {
                try {
                    JSONObject toBeDeleteLog =
                            toBeDeleteLogs.getJSONObject(j);
                    if (id == toBeDeleteLog.getLong("id")) {
                        match = true;
                        break;
                    }
                } catch (JSONException e) {
                    // a broken entry in the delete list drops this saved log as well
                    Logger.error("Failed to parse JSON. JSON to be deleted.");
                    continue outer;
                }
            }
            if (!match) {
                remainLogs.put(log);
            }
        }
        if (remainLogs.length() > 0) {
            saveLogs(context, remainLogs);
        } else {
            TrackingPreferences.setEventLog(context, "");
        }
    }

    private static void appendLog(Context context, JSONArray savedArray, BaseEvent event) {
        // The id is taken before the JSON is built, so the sequence advances even when
        // buildEventJson returns null and nothing is appended.
        event.setId(nextLogId(context));
        JSONObject json = EventJsonBuilder.buildEventJson(event);
        if (json != null) {
            Logger.verbose("Add EventLog: " + JsonUtil.toPrettyString(json));
            savedArray.put(json);
        }
    }

    public static void setListener(LogListener listener) {
        EventLogStore.listener = listener;
    }

    public static boolean isFull(JSONArray savedArray) {
        return savedArray.length() >= 150;
    }

    public static synchronized JSONArray loadLogs(Context context) {
        String rawLogs = loadRawLogs(context);
        JSONArray savedArray;
        if (!TextUtils.isEmpty(rawLogs)) {
            try {
                savedArray = new JSONArray(rawLogs);
            } catch (JSONException e) {
                Logger.error("Failed to parse JSON");
                savedArray = new JSONArray();
            }
        } else {
            savedArray = new JSONArray();
        }
        return savedArray;
    }

    private static void saveLogs(Context context, JSONArray savedArray) {
        String savedLog = savedArray.toString();
        TrackingPreferences.setEventLog(context, savedLog);
        Logger.debug(buildSavedMessage(savedLog, savedArray.length()));
    }

    public static synchronized String loadRawLogs(Context context) {
        return TrackingPreferences.getEventLog(context);
    }

    public static boolean isEmpty(Context context) {
        return TextUtils.isEmpty(loadRawLogs(context));
    }

    /**
     * Increments and persists the counter before returning it: a stored value of 41 yields id 42.
     * It is called only from appendLog during addLog, under the class lock.
     */
    private static long nextLogId(Context context) {
        long sequence = TrackingPreferences.getEventLogSequence(context) + 1;
        TrackingPreferences.setEventLogSequence(context, sequence);
        return sequence;
    }

}
