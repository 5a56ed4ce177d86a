package jp.co.weltalin.android.mobileinsight.util;

/**
 * Helper class for String text value format.
 */
public class TextUtil {
    public static final int STRING_MAX_LENGTH = 255;
    public static final int STRING_DEFAULT_LENGTH = 64;
    public static final int LEAST_LENGTH = 10;

    /**
     * Truncate length of string to default length(64 letters)
     * @param value
     * @return
     */
    public static String truncateToDefaultLength(String value) {
        return truncate(value, STRING_DEFAULT_LENGTH);
    }

    /**
     * Truncate length of string to max length (255 letters).
     * @param value
     * @return
     */
    public static String truncateToMaxLength(String value) {
        return truncate(value, STRING_MAX_LENGTH);
    }

    public static boolean isLongEnough(int value) {
        // The bound is inclusive: 10 passes, 9 does not.
        return isAtLeast(value, LEAST_LENGTH);
    }

    private static String truncate(String value, int maxLength) {
        // Length counts UTF-16 chars. A 300-char value keeps its first 255, and a 64-char value
        // comes back unchanged for the default length.
        return isAtLeast(value.length(), maxLength) ? value.substring(0, maxLength) : value;
    }

    private static boolean isAtLeast(int value, int lowerBound) {
        return value >= lowerBound;
    }
}
