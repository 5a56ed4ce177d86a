package jp.co.weltalin.android.mobileinsight.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json convenient methods
 */
public class JsonUtil {

    /**
     * Returns JSONObject as String for dump
     *
     * @return JSONObject.toString with 4 indend space
     */
    public static String toPrettyString(JSONObject json) {
        return toIndentedString(json, 4);
    }

    public static String toIndentedString(JSONObject json, int indentSpaces) {
        // Falls back to compact output if indenting fails.
        try {
            return json.toString(indentSpaces);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * Returns the value mapped by name if it exists, coercing it if
     * necessary. Returns null if no such mapping exists.
     */
    public static String getStringOrNull(JSONObject json, String key) throws JSONException {
        // A missing key and an explicit JSON null are both treated as absent. getString coerces
        // other types, e.g. 5 becomes "5".
        if (json.has(key) && !json.isNull(key)) {
            return json.getString(key);
        } else {
            return null;
        }
    }

    /**
     * Returns the value mapped by name if it exists, coercing it if
     * necessary. Returns -1 if no such mapping exists.
     */
    public static int getIntOrDefault(JSONObject json, String key) throws JSONException {
        // -1 can also be a stored value, so callers cannot tell it apart from absence. A
        // non-numeric value throws JSONException.
        if (json.has(key) && !json.isNull(key)) {
            return json.getInt(key);
        } else {
            return -1;
        }
    }

    public static boolean getBooleanOrFalse(JSONObject json, String key) throws JSONException {
        // An absent key and a stored false both give false.
        if (json.has(key) && !json.isNull(key)) {
            return json.getBoolean(key);
        }
        return false;
    }

    public static JSONObject getJsonObjectOrNull(JSONObject json, String key) throws JSONException {
        if (json.has(key) && !json.isNull(key)) {
            return json.getJSONObject(key);
        }
        return null;
    }
}
