package jp.co.weltalin.android.mobileinsight.util;

/**
 * Helper class which provides mehods for String validation.
 */
public class StringUtil {

    /**
     * Returns true if val is null or empty string, otherwise false.
     *
     * @param val string value
     * @return Returns true if val is null or empty string, otherwise false.
     */
    public static boolean isNullOrEmpty(String val) {
        // Whitespace-only strings such as " " do not count as empty.
        return val == null || val.isEmpty();
    }
}
