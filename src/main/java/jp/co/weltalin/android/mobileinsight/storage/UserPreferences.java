/*
 * Stores user profile values (encoded mail address, customer id, gender, birth, attribute and an
 * attributes map) in the private preference file "YJ_APPTRACKING_USER_PREFERENCE". Each setter
 * commits synchronously and each getter supplies its own default, so the string getters return an
 * empty string rather than null when nothing is stored. The attributes map is kept as a single
 * JSON text value.
 */
package jp.co.weltalin.android.mobileinsight.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONObject;

public class UserPreferences {

    private static SharedPreferences getPreferences(final Context context) {
        return PreferenceHelper.getSharedPreferences(context, "YJ_APPTRACKING_USER_PREFERENCE");
    }

    //-------------------------------------------------------------------------------------
    // encoded mailaddress
    //-------------------------------------------------------------------------------------

    public static void setEncodedMailAddress(final Context context, final String encodedMail) {
        // There is no null check here: a null address removes the key, and the getter then returns
        // an empty string.
        getPreferences(context).edit().putString("ENCODED_MAIL_ADDRESS", encodedMail).commit();
    }

    public static String getEncodedMailAddress(final Context context) {
        return getPreferences(context).getString("ENCODED_MAIL_ADDRESS", "");
    }

    //-------------------------------------------------------------------------------------
    // customer id
    //-------------------------------------------------------------------------------------

    public static void setCustomerId(final Context context, final String customerId) {
        // Null is stored as an empty string, so an unset id and a cleared id read back the same.
        final String id = customerId != null ? customerId : "";
        getPreferences(context).edit().putString("CUSTOMER_ID", id).commit();
    }

    public static String getCustomerId(final Context context) {
        return getPreferences(context).getString("CUSTOMER_ID", "");
    }

    //-------------------------------------------------------------------------------------
    // gender
    //-------------------------------------------------------------------------------------

    public static void setGender(final Context context, final int gender) {
        getPreferences(context).edit().putInt("GENDER", gender).commit();
    }

    public static int getGender(final Context context) {
        // Returns 2 when no gender has been stored.
        return getPreferences(context).getInt("GENDER", 2);
    }

    //-------------------------------------------------------------------------------------
    // birth
    //-------------------------------------------------------------------------------------

    public static void setBirth(final Context context, final String birth) {
        // Same null-to-empty rule as the customer id.
        final String b = birth != null ? birth : "";
        getPreferences(context).edit().putString("BIRTH", b).commit();
    }

    public static String getBirth(final Context context) {
        return getPreferences(context).getString("BIRTH", "");
    }

    //-------------------------------------------------------------------------------------
    // attribute
    //-------------------------------------------------------------------------------------

    public static void setAttribute(final Context context, final String attribute) {
        // Same null-to-empty rule; this single attribute is stored apart from the ATTRIBUTES map.
        final String a = attribute != null ? attribute : "";
        getPreferences(context).edit().putString("ATTRIBUTE", a).commit();
    }

    public static String getAttribute(final Context context) {
        return getPreferences(context).getString("ATTRIBUTE", "");
    }

    //-------------------------------------------------------------------------------------
    // attributes
    //-------------------------------------------------------------------------------------

    public static void setAttributes(final Context context, final Map<String, String> attributes) {
        // attributes must be non-null. It is stored as JSON text, for example {"a":"1"}, which
        // UserDataManager parses back.
        final String a = new JSONObject(attributes).toString();
        // Each call replaces the stored map as a whole; keys missing from the new map are not
        // kept.
        getPreferences(context).edit().putString("ATTRIBUTES", a).commit();
    }

    public static String getAttributes(final Context context) {
        // Returns an empty string, not "{}", when no map has been stored, so a parser of this
        // value has to handle both.
        return getPreferences(context).getString("ATTRIBUTES", "");
    }
}
