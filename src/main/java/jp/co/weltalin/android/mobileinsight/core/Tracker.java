/*
 * Methods an SDK tracker exposes: setup, event recording, resume and pause hooks.
 */
package jp.co.weltalin.android.mobileinsight.core;

import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;

public interface Tracker {
    void init();
    void track(DefaultEvent eventLog);
    void onResume();
    void onPause();
}
