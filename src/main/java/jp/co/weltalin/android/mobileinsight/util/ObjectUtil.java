/*
 * equalsSafe treats two nulls as equal and a null left side as unequal to any non-null value. hash
 * combines the values in order through Arrays.hashCode.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.util.Arrays;

/**
 * Helper class for Object class
 */
public class ObjectUtil {

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static boolean equalsSafe(Object lhs, Object rhs) {
        return lhs == rhs || (lhs != null && lhs.equals(rhs));
    }
}
