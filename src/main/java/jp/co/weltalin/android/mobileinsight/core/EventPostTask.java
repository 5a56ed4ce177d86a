/*
 * Runnable that hands the SDK's Android context, app id and app secret to an EventPoster, which
 * does the actual posting. All three values are read from the SdkContext only when run executes,
 * so values changed after the task is built but before it runs are the ones posted.
 */
package jp.co.weltalin.android.mobileinsight.core;

import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.eventpost.EventPoster;

/**
 * Sends stored logs through the given EventPoster with the app id and secret. It is run on a
 * background thread.
 */
public class EventPostTask implements Runnable {
    private SdkContext sdkContext;
    private EventPoster poster;

    public EventPostTask(SdkContext sdkContext, EventPoster poster) {
        this.sdkContext = sdkContext;
        this.poster = poster;
    }

    @Override
    public void run() {
        poster.postEvent(sdkContext.getContext(), sdkContext.getAppId(), sdkContext.getAppSecret());
    }
}
