package jp.co.weltalin.android.mobileinsight.core;

import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.internal.log.LogSender;

/**
 * Sends stored logs through the given LogSender with the app id and key. It is run on a background
 * thread.
 */
public class ConfigFetchTask implements Runnable {
    private SdkContext sdkContext;
    private LogSender poster;

    public ConfigFetchTask(SdkContext sdkContext, LogSender poster) {
        this.sdkContext = sdkContext;
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.send(sdkContext.getContext(), sdkContext.getAppId(), sdkContext.getAppKey());
    }
}
