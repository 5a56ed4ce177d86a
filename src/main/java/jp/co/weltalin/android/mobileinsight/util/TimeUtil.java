/*
 * Gives the current Unix time in whole seconds, based on the system clock.
 */
package jp.co.weltalin.android.mobileinsight.util;

public class TimeUtil {

    /**
     * @return the current Unix time in seconds
     */
    public static long now() {
        // Integer division drops the milliseconds: for example, 1700000000999 ms gives 1700000000,
        // not a rounded-up value.
        return System.currentTimeMillis() / 1000;
    }
}
