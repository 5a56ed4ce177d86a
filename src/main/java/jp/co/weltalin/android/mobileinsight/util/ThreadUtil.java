/*
 * runOnMainThread posts work to a Handler on the main looper, and runInBackground hands it to one
 * static BackgroundExecutor created when the class loads. isMainThread compares the current thread
 * with the thread of the context's main looper.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static BackgroundExecutor backgroundExecutor = new BackgroundExecutor();

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isMainThread(Context context) {
        return Thread.currentThread().equals(context.getMainLooper().getThread());
    }

    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.submit(runnable);
    }
}
