/*
 * Writes library messages to the Android log under the tag "MobileInsight". Every public level
 * method goes through logWithLevel to logIfEnabled, which drops messages below minLevel and
 * returns -1. Messages that pass go to dispatchToLog, which picks the Log call for their level.
 * minLevel starts at INFO, and setDebugEnabled(true) lowers it to DEBUG, so verbose messages stay
 * hidden either way.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.util.Log;

public final class Logger {

    /**
     * This is a constant false, so errorAndCrash only logs and skips its crash branch.
     */
    private static final boolean crashOnError = false;
    /**
     * Log priorities rise as VERBOSE 2, DEBUG 3, INFO 4, WARN 5 and ERROR 6, and a message is
     * written only when its level is at least this value.
     */
    private static int minLevel = Log.INFO;

    private static int logWithLevel(final int level, final String message) {
        return logIfEnabled(level, message);
    }

    private static int logWithLevel(final int level, final String message, final Throwable throwable) {
        return logIfEnabled(level, message, throwable);
    }

    public static int verbose(final String message) {
        return logWithLevel(Log.VERBOSE, message);
    }

    public static int verbose(final String message, final Throwable throwable) {
        return logWithLevel(Log.VERBOSE, message, throwable);
    }

    public static int debug(final String message) {
        return logWithLevel(Log.DEBUG, message, null);
    }

    public static int debug(final String message, final Throwable throwable) {
        return logWithLevel(Log.DEBUG, message, throwable);
    }

    public static int info(final String message) {
        return logWithLevel(Log.INFO, message, null);
    }

    public static int info(final String message, final Throwable throwable) {
        return logWithLevel(Log.INFO, message, throwable);
    }

    public static int warn(final String message) {
        return logWithLevel(Log.WARN, message, null);
    }

    public static int warn(final String message, final Throwable throwable) {
        return logWithLevel(Log.WARN, message, throwable);
    }

    public static int error(final String message) {
        return logWithLevel(Log.ERROR, message, null);
    }

    public static int error(final String message, final Throwable throwable) {
        return logWithLevel(Log.ERROR, message, throwable);
    }

    public static int errorAndCrash(final String message, final Throwable throwable) {
        int logLength = logWithLevel(Log.ERROR, message, throwable);
        if (crashOnError) {
            // When the flag is set, a new Throwable is handed to the default uncaught-exception
            // handler as if the current thread had died.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new Throwable());
        }
        return logLength;
    }

    /**
     * To enable or disable debug
     * When debug is set to true, it will enable logs for debug level
     *
     * @param debug
     */
    public static synchronized void setDebugEnabled(final boolean debug) {
        if (debug) {
            minLevel = Log.DEBUG;
        } else {
            minLevel = Log.INFO;
        }
    }

    private static int logIfEnabled(final int logLevel, final String message) {
        return logIfEnabled(logLevel, message, null);
    }

    private static int logIfEnabled(final int logLevel, final String message, final Throwable throwable) {
        // For example, with minLevel INFO (4) a debug call (3) returns -1 and never reaches Log.
        // With debug enabled, minLevel is 3 and the same call is written.
        if (logLevel < minLevel) {
            return -1;
        }
        // The value returned is the count that the Log call reports as written.
        return dispatchToLog(logLevel, message, throwable);
    }

    private static int dispatchToLog(final int logLevel, final String message, final Throwable throwable) {
        int writeLength;

        switch (logLevel) {
            case Log.DEBUG:
                writeLength = Log.d("MobileInsight", message, throwable);
                break;
            case Log.INFO:
                writeLength = Log.i("MobileInsight", message, throwable);
                break;
            case Log.WARN:
                writeLength = Log.w("MobileInsight", message, throwable);
                break;
            case Log.VERBOSE:
                writeLength = Log.v("MobileInsight", message, throwable);
                break;
            case Log.ERROR:
                writeLength = Log.e("MobileInsight", message, throwable);
                break;
            // This branch is reached only for a level outside the five Log priorities. It logs the
            // bad level at error priority and returns -1.
            default:
                Log.e("MobileInsight", "Not valid parameter kind : " + logLevel);
                writeLength = -1;
                break;
        }
        return writeLength;
    }

}
