package jp.co.weltalin.android.mobileinsight.core;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.event.EventLog;
import jp.co.weltalin.android.mobileinsight.event.SystemEventLog;
import jp.co.weltalin.android.mobileinsight.internal.log.LogCounter;
import jp.co.weltalin.android.mobileinsight.internal.log.LogStore;
import jp.co.weltalin.android.mobileinsight.internal.log.SessionStore;
import jp.co.weltalin.android.mobileinsight.util.SdkLog;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

/**
 * Handles tracking sessions and event logs.
 */
public class AppTracking {
    /**
     * Static, so start and finish are serialized across every instance, not only this one.
     */
    private static final Object LOCK = new Object();
    private Context context;
    /**
     * Stops duplicate start or finish calls. In the code here it is only read or written while
     * holding LOCK.
     */
    private boolean started;

    public AppTracking(Context context) {
        this.context = context;
    }

    /**
     * Stamped with the given time rather than now, so the previous session ends at its last
     * recorded activity. Errors are logged and swallowed.
     */
    private void endSession(long timestamp) {
        try {
            SdkLog.info("[END] session");
            SystemEventLog eventLog = new SystemEventLog("session_end");
            eventLog.setTime(timestamp);
            LogStore.add(context, eventLog);
        } catch (Exception e) {
            SdkLog.debug("YJAppTracking.addLogToArray error.", e);
        }
    }

    private void startSession() {
        try {
            SdkLog.info("[START] session");
            long now = TimeUtil.now();
            SystemEventLog eventLog = new SystemEventLog("session_start");
            eventLog.setTime(now);
            LogStore.add(context, eventLog);
            // Uses the same timestamp as the session_start event.
            SessionStore.setSessionStartTime(context, now);
        } catch (Exception e) {
            SdkLog.debug("YJAppTracking.addLogToArray error.", e);
        }
    }

    private void markStarted() {
        started = true;
    }

    private void markStopped() {
        started = false;
    }

    private boolean isStarted() {
        return started;
    }

    /**
     * Stores now as the last active time. The next startTracking uses it as the end time of this
     * session.
     */
    private void updatePostCount() {
        long now = TimeUtil.now();
        SessionStore.setLastActiveTime(context, now);
    }
    /**
     * Start tracking.
     */
    public void startTracking() {
        synchronized (LOCK) {
            SdkLog.info("[APPTRACKING START]");

            if (isStarted()) {
                SdkLog.info("TrackingStart is canceled. Already executed.");
                return ;
            }

            markStarted();

            // Zero means no activity was ever recorded, so there is no earlier session to close.
            long lastUse = SessionStore.getLastActiveTime(context);
            if (lastUse == 0) {
                // First use
                SdkLog.verbose("This is first session");
            } else {
                // Each start first closes the previous session at its last active time, then opens
                // a new one.
                SdkLog.verbose("This is new session.");
                // End last session
                endSession(lastUse);
            }

            // Start current session
            startSession();

            // update current time
            updatePostCount();
        }
    }

    public void setMaxSize(int maxLogCount) {
        LogCounter.setMaxSize(maxLogCount);
    }

    /**
     * Replaces any time already set on the event with now. Failures are logged and never reach the
     * caller.
     */
    public void addEvent(EventLog eventLog) {
        try {
            // 現在の時刻セット
            eventLog.setTime(TimeUtil.now());
            // ログ追加
            LogStore.add(context, eventLog);
            LogCounter.add(context, eventLog.getCount());
            updatePostCount();
            SdkLog.debug("Add EventLog: " + eventLog.getName());
        } catch (Exception e) {
            SdkLog.info("YJAppTracking.addLogToArray error.", e);
        }
    }

    /**
     * Finish tracking.
     */
    public void finishTracking() {
        synchronized (LOCK) {
            SdkLog.info("[APPTRACKING FINISH]");

            if (!isStarted()) {
                SdkLog.warn("YJAppTrackingFinish is canceled. Already executed.");
                return;
            }

            // Writes no session_end event. It only records the last active time, which the next
            // startTracking turns into the end event.
            markStopped();
            updatePostCount();
        }
    }

    /**
     * Setup for update event dispatch
     */
    public void sendUpdateEvent() {
        // Runs outside LOCK and outside any try, so an exception from LogStore reaches the caller.
        SdkLog.info("setting send app update event");

        long now = TimeUtil.now();
        SystemEventLog eventLog = new SystemEventLog("update");
        eventLog.setTime(now);

        LogStore.add(context, eventLog);
        SdkLog.info("add log update event");

        updatePostCount();
    }
}
