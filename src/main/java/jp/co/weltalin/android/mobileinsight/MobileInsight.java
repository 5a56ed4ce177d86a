/*
 * Static public entry point that forwards each call to the shared Core instance; the
 * three-argument init leaves customData null.
 */
package jp.co.weltalin.android.mobileinsight;

import android.app.Application;
import android.net.Uri;

public final class MobileInsight {

    private static Core getInstance() {
        return Core.getInstance();
    }

    public static void init(Application application, String appId, String appSecret) {
        getInstance().init(application, appId, appSecret);
    }

    public static void addEvent(jp.co.weltalin.android.mobileinsight.event2.Event event) {
        getInstance().addEvent(event);
    }

    public static void setDebug(boolean isDebug) {
        getInstance().setDebug(isDebug);
    }

    public static void setRequestCallback(UriCallback callback) {
        getInstance().setRequestCallback(callback);
    }

    public static void setEventCallback(EventCallback callback) {
        getInstance().setEventCallback(callback);
    }

    /**
     * Both callback interfaces are passed through Core's setRequestCallback and setEventCallback
     * into SdkContext.
     */
    public interface UriCallback {
        void onUri(Uri uri);
    }

    public interface EventCallback {
        void onEvent(Event event);
    }
}
