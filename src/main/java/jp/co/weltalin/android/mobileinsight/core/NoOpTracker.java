package jp.co.weltalin.android.mobileinsight.core;

import jp.co.weltalin.android.mobileinsight.event.EventLog;
import jp.co.weltalin.android.mobileinsight.util.SdkLog;

/**
 * Tracker whose every method only writes a debug log. No event is stored or sent.
 */
public class NoOpTracker implements Tracker {
    @Override
    public void init() {
        SdkLog.debug("init skipped");
    }

    @Override
    public void track(EventLog loggable) {
        SdkLog.debug("onPause skipped");
    }

    @Override
    public void onResume() {
        SdkLog.debug("onResume skipped");
    }

    @Override
    public void onPause() {
        SdkLog.debug("onPause skipped");
    }
}
