/*
 * Null-tolerant wrappers around Android SharedPreferences. getSharedPreferences opens a private
 * preference file by name and returns null when the context is null; the get and put helpers
 * accept that null and fall back to a default or do nothing, so callers can chain them without
 * checks. Each put opens its own editor and commits synchronously. copyAll replaces the whole
 * content of one file with the supported entries of another.
 */
package jp.co.weltalin.android.mobileinsight.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public class PreferenceHelper {
    public static SharedPreferences getSharedPreferences(final Context context, final String name) {
        // With no context there is no file to open; a warning is logged and null is returned,
        // which the getters and setters below accept.
        if (context == null) {
            Logger.warn("Failed to get SharedPreferences");
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(final SharedPreferences preferences, final String key) {
        if (preferences == null) {
            return null;
        }
        // Null both for a null preference object and for a missing key.
        return preferences.getString(key, null);
    }

    public static void copyAll(final SharedPreferences from, final SharedPreferences to){
        // Clearing and putting go through one editor and are committed together, so the target
        // ends up holding only the copied entries and anything it had before is dropped. Only
        // Boolean, Float, Integer, Long and String values are written; values of other types are
        // left out of the target.
        final SharedPreferences.Editor to_editor = to.edit();
        to_editor.clear();
        for(final Map.Entry<String,?> entry : from.getAll().entrySet()) {
            Logger.debug("copying value:" + entry.getKey());
            final Object v = entry.getValue();
            final String key = entry.getKey();

            if(v instanceof Boolean)
                to_editor.putBoolean(key, ((Boolean) v).booleanValue());
            else if(v instanceof Float)
                to_editor.putFloat(key, ((Float) v).floatValue());
            else if(v instanceof Integer)
                to_editor.putInt(key, ((Integer) v).intValue());
            else if(v instanceof Long)
                to_editor.putLong(key, ((Long) v).longValue());
            else if(v instanceof String)
                to_editor.putString(key, ((String)v));
        }
        to_editor.commit();
    }

    //-------------------------------------------------------------------------------------
    // setter
    //-------------------------------------------------------------------------------------

    public static void putInt(final SharedPreferences preferences, final String key, final int value) {
        // A null preference object makes each setter a silent no-op; commit writes before
        // returning, and its result is not checked.
        if (preferences == null) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(final SharedPreferences preferences, final String key, final long value) {
        if (preferences == null) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(final SharedPreferences preferences, final String key, final String value) {
        if (preferences == null) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        // A null value removes the key, because SharedPreferences treats putString with null like
        // remove.
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(final SharedPreferences preferences, final String key, final boolean value) {
        if (preferences == null) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void remove(final SharedPreferences preferences, final String key) {
        if (preferences == null) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    //-------------------------------------------------------------------------------------
    // getter
    //-------------------------------------------------------------------------------------

    public static long getLong(final SharedPreferences preferences, final String key) {
        if (preferences == null) {
            // Zero stands for both a null preference object and a missing key, so a stored 0
            // cannot be told apart from nothing stored; getInt below behaves the same.
            return 0;
        }

        return preferences.getLong(key, 0);
    }

    public static int getInt(final SharedPreferences preferences, final String key) {
        if (preferences == null) {
            return 0;
        }

        return preferences.getInt(key, 0);
    }

    public static boolean getBoolean(final SharedPreferences preferences, final String key) {
        if (preferences == null) {
            // The defaults differ by case: false when the preference object is null, but true when
            // it exists and the key is missing, so an unset flag reads as true.
            return false;
        }

        return preferences.getBoolean(key, true);
    }
}
