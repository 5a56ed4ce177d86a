/*
 * Delegates to TimeUtil, so both methods return the same whole-second Unix time.
 */
package jp.co.weltalin.android.mobileinsight.util;

public class Clock {

    public static long currentUnixTime() {
        return TimeUtil.now();
    }

    public static long now() {
        return TimeUtil.now();
    }
}
