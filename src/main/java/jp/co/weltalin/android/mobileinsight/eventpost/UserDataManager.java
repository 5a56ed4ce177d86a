/*
 * Loads and stores the user profile (gender, customer id, birth, attribute and attribute map,
 * extra info) through UserPreferences behind one process-wide instance. loadUserData builds a
 * fresh UserInfo from storage on every call. setUserData and clearUserData write every field back.
 * All three lock on the instance, so a load and a save through this class never interleave.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import jp.co.weltalin.android.mobileinsight.event.UserInfo;
import jp.co.weltalin.android.mobileinsight.storage.UserPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

    private static UserDataManager instance;

    /**
     * The Context of the first call is kept for the life of the process, and contexts passed later
     * are ignored.
     */
    public static synchronized UserDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataManager(context);
        }
        return instance;
    }

    private Context context;

    private UserDataManager(Context context) {
        this.context = context;
    }

    /**
     * Not locked itself; it is reached only through setUserData and clearUserData, which hold the
     * instance lock.
     */
    private void saveUserData(UserInfo userData) {
        UserPreferences.setGender(context, userData.getGender());
        UserPreferences.setCustomerId(context, userData.getCustomerId());
        UserPreferences.setBirth(context, userData.getFormattedBirth());
        UserPreferences.setAttribute(context, userData.getAttribute());
        UserPreferences.setAttributes(context, userData.getAttributes());
        UserPreferences.setEncodedMailAddress(context, userData.getExtraInfo());
    }

    public UserInfo loadUserData() {
        synchronized (this) {
            UserInfo loadedUserInfo = new UserInfo();
            loadedUserInfo.setGender(UserPreferences.getGender(context));
            loadedUserInfo.setCustomerId(UserPreferences.getCustomerId(context));
            try {
                // Birth is saved in its formatted form and read back as an int year: "1990"
                // becomes 1990. A non-numeric value is logged and leaves birth unset.
                String birth = UserPreferences.getBirth(context);
                if (!TextUtils.isEmpty(birth)) {
                    loadedUserInfo.setBirthYear(Integer.parseInt(birth));
                }
            } catch (NumberFormatException e) {
                Logger.verbose("Invalid format.", e);
            }
            loadedUserInfo.setAttribute(UserPreferences.getAttribute(context));
            try {
                // Attributes are kept as JSON object text and each value is read as a string. A
                // parse error stops the copying but keeps the keys already added.
                if (!UserPreferences.getAttributes(context).isEmpty()) {
                    JSONObject attrs = new JSONObject(UserPreferences.getAttributes(context));
                    Iterator<String> keys = attrs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = attrs.getString(key);
                        loadedUserInfo.addAttribute(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loadedUserInfo.setExtraInfo(UserPreferences.getEncodedMailAddress(context));
            return loadedUserInfo;
        }
    }

    public synchronized void setUserData(UserInfo userInfo) {
        if (userInfo != null) {
            saveUserData(userInfo);
            Logger.debug("Set UserData");
        } else {
          clearUserData();
        }
    }

    /**
     * Clearing writes the fields of a new UserInfo rather than removing the preferences.
     */
    public synchronized void clearUserData() {
        UserInfo newUser = new UserInfo();
        saveUserData(newUser);
        Logger.debug("Clear UserData");
    }

}
