/*
 * Tracker whose four methods do no work beyond writing a debug log line, so init, track, onResume
 * and onPause leave storage, config and sending untouched.
 */
package jp.co.weltalin.android.mobileinsight.core;

import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class NoOpTracker implements Tracker {
    @Override
    public void init() {
        Logger.debug("init skipped");
    }

    @Override
    public void track(DefaultEvent loggable) {
        Logger.debug("onPause skipped");
    }

    @Override
    public void onResume() {
        Logger.debug("onResume skipped");
    }

    @Override
    public void onPause() {
        Logger.debug("onPause skipped");
    }
}
