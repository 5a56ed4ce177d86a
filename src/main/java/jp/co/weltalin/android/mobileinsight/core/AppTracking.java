/*
 * Records session boundaries and app events in the event log store, using a stored last session
 * end time as a heartbeat. startTracking closes the previous session with a session_end stamped at
 * that heartbeat, writes a session_start, then refreshes the heartbeat. addEvent, finishTracking
 * and sendUpdateEvent each refresh it as well. A per-instance started flag, checked under a static
 * lock, turns repeated start or finish calls into no-ops instead of duplicate session records.
 */
package jp.co.weltalin.android.mobileinsight.core;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.event.SystemEvent;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.co.weltalin.android.mobileinsight.eventpost.EventStorage;
import jp.co.weltalin.android.mobileinsight.eventpost.RecentEventLogs;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

/**
 * Handles tracking sessions and event logs.
 */
public class AppTracking {
    /**
     * Static, so start and finish calls on every instance serialize with each other, although each
     * instance has its own started flag.
     */
    private static final Object LOCK = new Object();
    private Context context;
    private boolean started;

    public AppTracking(Context context) {
        this.context = context;
    }

    /**
     * Stamps session_end with the given time rather than now, so a session closed at the next
     * start records when the app was last active. Errors are swallowed so startTracking still
     * reaches startSession.
     */
    private void endSession(long timestamp) {
        try {
            Logger.info("[END] session");
            SystemEvent eventLog = new SystemEvent("session_end");
            eventLog.setTime(timestamp);
            EventLogStore.addLog(context, eventLog);
        } catch (Exception e) {
            Logger.debug("YJAppTracking.addLogToArray error.", e);
        }
    }

    private void startSession() {
        try {
            Logger.info("[START] session");
            long now = TimeUtil.now();
            SystemEvent eventLog = new SystemEvent("session_start");
            eventLog.setTime(now);
            EventLogStore.addLog(context, eventLog);
            // Uses the same now value as the session_start event, so the stored start time matches
            // that event's time exactly.
            EventStorage.setLastSessionStartTime(context, now);
        } catch (Exception e) {
            Logger.debug("YJAppTracking.addLogToArray error.", e);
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
     * Each activity overwrites this value with the current time. Whatever value remains when the
     * app stops becomes the next session's session_end time.
     */
    private void updateLastSessionEndTime() {
        long now = TimeUtil.now();
        EventStorage.setLastSessionEndTime(context, now);
    }
    /**
     * Start tracking.
     */
    public void startTracking() {
        synchronized (LOCK) {
            Logger.info("[APPTRACKING START]");

            if (isStarted()) {
                Logger.info("TrackingStart is canceled. Already executed.");
                return ;
            }

            markStarted();

            // Zero means no heartbeat was ever written, so no session is closed. For example, a
            // stored 1000 produces a session_end with time 1000 before the new session_start.
            long lastUse = EventStorage.getLastSessionEndTime(context);
            if (lastUse == 0) {
                // First use
                Logger.verbose("This is first session");
            } else {
                Logger.verbose("This is new session.");
                // End last session
                endSession(lastUse);
            }

            // Start current session
            startSession();

            // update current time
            updateLastSessionEndTime();
        }
    }

    /**
     * Static call on RecentEventLogs, so the limit is not tied to this instance.
     */
    public void setMaxSize(int maxLogCount) {
        RecentEventLogs.setMaxSize(maxLogCount);
    }

    /**
     * Overwrites any time already on the event with the current time, stores it, records its
     * default id among recent events and refreshes the heartbeat. It takes no lock and ignores the
     * started flag, so events are kept even outside a session. Failures are logged and swallowed.
     */
    public void addEvent(DefaultEvent eventLog) {
        try {
            // 現在の時刻セット
            eventLog.setTime(TimeUtil.now());
            // ログ追加
            EventLogStore.addLog(context, eventLog);
            RecentEventLogs.addRecentEvent(context, eventLog.getDefaultEventId());
            updateLastSessionEndTime();
            Logger.debug("Add EventLog: " + eventLog.getEvent());
        } catch (Exception e) {
            Logger.info("YJAppTracking.addLogToArray error.", e);
        }
    }

    /**
     * Finish tracking.
     */
    public void finishTracking() {
        synchronized (LOCK) {
            Logger.info("[APPTRACKING FINISH]");

            if (!isStarted()) {
                Logger.warn("YJAppTrackingFinish is canceled. Already executed.");
                return;
            }

            // Clearing the flag lets the next startTracking open a session. The heartbeat written
            // here becomes that session_end time unless a later event or update refreshes it.
            markStopped();
            updateLastSessionEndTime();
        }
    }

    /**
     * Setup for update event dispatch
     */
    public void sendUpdateEvent() {
        // Runs outside LOCK and outside any try, so an exception from EventLogStore reaches the caller.
        Logger.info("setting send app update event");

        // Writes an update system event stamped now, then refreshes the heartbeat like any other
        // activity.
        long now = TimeUtil.now();
        SystemEvent eventLog = new SystemEvent("update");
        eventLog.setTime(now);

        EventLogStore.addLog(context, eventLog);
        Logger.info("add log update event");

        updateLastSessionEndTime();
    }
}
