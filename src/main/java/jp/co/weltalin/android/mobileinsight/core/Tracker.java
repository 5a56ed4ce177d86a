package jp.co.weltalin.android.mobileinsight.core;

import jp.co.weltalin.android.mobileinsight.event.PurchaseEvent;

/**
 * Entry points for setup, event logging and resume/pause, implemented by SdkCore and NoOpTracker.
 */
public interface Tracker {
    void init();
    void track(PurchaseEvent eventLog);
    void onResume();
    void onPause();
}
