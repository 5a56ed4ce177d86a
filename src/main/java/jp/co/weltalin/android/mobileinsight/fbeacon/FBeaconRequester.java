/*
 * Fetches an fBeacon URL asynchronously and reports the outcome to the caller's FBeaconCallback.
 * request checks the URL on a background thread, builds an FBeaconLoader whose listener comes from
 * createListener, starts the load through ThreadUtil.runOnMainThread and arms a 10-second timeout
 * on a main-looper Handler. Whichever arrives first, the loader's answer or the timeout, shuts off
 * the other: the listener removes the pending timeout, and the timeout detaches the listener. Both
 * paths end in notifySuccess or notifyFailure, which release the loader before calling the
 * caller's callback.
 */
package jp.co.weltalin.android.mobileinsight.fbeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;
import jp.co.weltalin.android.mobileinsight.util.beacon.FBeaconLoader;

public class FBeaconRequester {

    /**
     * The lock is held only while the task is handed to the background, so concurrent requests
     * still run their own loads and timeouts, each with its own Handler.
     */
    public static synchronized void request(final Context context, final String fpUrl, final FBeaconCallback callback) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                Logger.verbose("[FBEACON REQUEST]");

                // A null or empty URL fails at once with a null loader, so notifyFailure has
                // nothing to release and only forwards the message.
                if (fpUrl == null) {
                    final String message = "Failed to get fBeacon. fp_url is null";
                    notifyFailure(null, callback, message);

                    return;
                }

                if (fpUrl.equals("")) {
                    final String message = "Failed to get fBeacon. fp_url is null string";
                    notifyFailure(null, callback, message);

                    return;
                }

                final FBeaconLoader loader = new FBeaconLoader(context, fpUrl, "yjmobileinsight", "yjmobileinsight", "error");

                // A new Handler per request means removeCallbacksAndMessages(null) in the listener
                // clears only this request's timeout.
                final Handler handler = new Handler(Looper.getMainLooper());
                loader.setListener(createListener(handler, loader, callback));

                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loader.load();
                        } catch (Exception e) {
                            // An exception from load is only printed and no failure is reported
                            // here, so the caller hears back through the timeout after 10 seconds.
                            e.printStackTrace();
                        }
                    }
                });

                // Give up when the loader has not answered within 10 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final String message = "Failed to get fBeacon. Request timeout.";
                        Logger.warn(message);

                        // The listener is cleared before notifyFailure releases the loader; the
                        // caller receives the short text "Request timeout", while the longer
                        // message goes only to the log.
                        loader.setListener(null);
                        FBeaconRequester.notifyFailure(loader, callback, "Request timeout");
                    }
                }, 10000L);
            }
        });
    }

    /**
     * Either loader result first cancels the pending timeout on handler, then releases the loader
     * and forwards the result.
     */
    private static FBeaconCallback createListener(final Handler handler, final FBeaconLoader loader, final FBeaconCallback callback) {
        return new FBeaconCallback() {
            @Override
            public void onSuccess(String loadUrl) {
                Logger.verbose("SUCCESS : " + loadUrl);

                handler.removeCallbacksAndMessages(null);
                notifySuccess(loader, callback, loadUrl);
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.verbose("FAILED : " + errorMessage);

                handler.removeCallbacksAndMessages(null);
                notifyFailure(loader, callback, errorMessage);
            }
        };
    }

    /**
     * Release comes before the callback; if release throws, the exception is caught and logged at
     * debug level and the callback is not called. A null callback is skipped.
     */
    private static void notifySuccess(final FBeaconLoader loader, final FBeaconCallback callback, final String loadUrl) {
        try {
            if (loader != null) {
                loader.release();
            }

            if (callback != null) {
                callback.onSuccess(loadUrl);
            }
        } catch (Exception e) {
            Logger.debug("Error FBeaconRequester onSuccess: ", e);
        }
    }

    /**
     * Same order and exception handling as notifySuccess, and also used with a null loader by the
     * early URL checks.
     */
    private static void notifyFailure(final FBeaconLoader loader, final FBeaconCallback callback, final String errorMessage) {
        try {
            if (loader != null) {
                loader.release();
            }

            if (callback != null) {
                callback.onFailure(errorMessage);
            }
        } catch (Exception e) {
            Logger.debug("Error FBeaconRequester onFailed: ", e);
        }
    }
}
