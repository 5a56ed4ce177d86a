/*
 * Turns a BaseEvent into the JSON object that is sent to the server, choosing the path by the
 * event's type string. System events go straight to a JSONObject constructor. Default events go to
 * the same constructor on KitKat and later, or through a recursive map and list conversion on
 * older releases. They then get a "previous_event" array that lists the recent event codes newest
 * first. JSON errors and unknown types are logged and return null instead of throwing.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.event.SystemEvent;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventJsonBuilder {

    /**
     * Converts nested Maps and Lists recursively so that the array holds JSON containers instead
     * of raw collections. Other values, null included, are put as they are. Example: [1, {"a":
     * [2]}] becomes a JSONArray holding 1 and a JSONObject whose "a" is the JSONArray [2].
     */
    private static JSONArray toJsonArray(List<Object> list) {
        JSONArray array = new JSONArray();
        for (Object value : list) {
            Object adapted = null;
            if (value instanceof Map) {
                adapted = EventJsonBuilder.toJsonObject((Map)value);
            } else if (value instanceof List) {
                adapted = EventJsonBuilder.toJsonArray((List)value);
            } else {
                adapted = value;
            }
            array.put(adapted);
        }
        return array;
    }

    /**
     * Fills a separate HashMap, so the caller's map is not changed here. Each value is converted
     * the same way as in toJsonArray.
     */
    private static JSONObject toJsonObject(Map<String, Object> map) {
        Map<String, Object> adaptedMap = new HashMap<String, Object>();
        for (String key: map.keySet()) {
            Object value = map.get(key);
            Object adapted = null;
            if (value instanceof Map) {
                adapted = EventJsonBuilder.toJsonObject((Map)value);
            } else if (value instanceof List) {
                adapted = EventJsonBuilder.toJsonArray((List)value);
            } else {
                adapted = value;
            }
            adaptedMap.put(key, adapted);
        }
        return new JSONObject(adaptedMap);
    }

    /**
     * Callers must handle null, which comes back both for an unknown type and for a JSONException
     * while building.
     */
    public static JSONObject buildEventJson(BaseEvent event) {
        try {
            // The cast must match the type string: "system" must come with a SystemEvent, and
            // "default" with a DefaultEvent.
            if ("system".equals(event.getType())) {
                return buildSystemEvent((SystemEvent)event);
            } else if ("default".equals(event.getType())) {
                return buildDefaultEvent((DefaultEvent)event); 
            } else {
                Logger.error(String.format("Unknown event type [%s].", event.getType()));
                return null;
            }
        } catch (JSONException e) {
            Logger.info(String.format("Error occurred to create event JSON. %s", event.getEvent()), e);
            return null;
        }
    }

    private static JSONObject buildDefaultEvent(DefaultEvent event) throws JSONException {
        JSONObject json = null;
        // Below KitKat, the collections inside the event are converted explicitly before the
        // JSONObject is built. From KitKat on, the event map is handed to the JSONObject
        // constructor directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.verbose(String.format("JSON generation method for OS version less than %s. current %s.", Build.VERSION_CODES.KITKAT, Build.VERSION.SDK_INT));
            json = EventJsonBuilder.toJsonObject(event);
        } else {
            json = new JSONObject(event);
        }
        // RecentEventLogs appends each new code at the end, so reversing puts the latest code
        // first. Stored [3, 7, 9] is sent as [9, 7, 3]. If reverseArray fails it returns null, and
        // putting null removes the key, so "previous_event" is then absent.
        json.put("previous_event", EventStorage.reverseArray(RecentEventLogs.loadRecentEvents(SdkContext.getInstance().getContext())));
        return json;
    }

    private static JSONObject buildSystemEvent(SystemEvent event) {
        return new JSONObject(event);
    }

}
