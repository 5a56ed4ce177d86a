/*
 * Decides when stored event logs are uploaded. Each send runs an EventPostTask on a background
 * thread with the shared EventPoster. Sends happen on construction, when an added log is a listed
 * system event or the saved log count reaches the configured threshold, and on a repeating timer
 * that stops itself once the raw log store is empty. As the poster's listener, it saves received
 * deeplinks and attribution in AttributionStore and passes only changed values to the app's
 * callbacks on the main thread.
 */
package jp.co.weltalin.android.mobileinsight.core;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.mobileinsight.Event;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.config.ServerConfig;
import jp.co.weltalin.android.mobileinsight.eventpost.AttributionStore;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.co.weltalin.android.mobileinsight.eventpost.EventPoster;
import jp.co.weltalin.android.mobileinsight.util.ObjectUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

public class EventSendController implements EventPoster.Listener, EventLogStore.LogListener {
    /**
     * Consulted only for events whose type is "system". A non-system event named session_start
     * gets no immediate send from this list.
     */
    public static final List<String> IMMEDIATE_SEND_EVENTS = Arrays.asList(
            "session_start",
            "referrer",
            "deeplink_open"
    );

    private SdkContext sdkContext;
    private ServerConfig config;
    private Timer sendTimer;
    /**
     * Kept in the same unit as the send interval, which is multiplied by 1000 for Timer
     * milliseconds.
     */
    private long lastSendTime = 0;
    private EventPoster poster;
    private AttributionStore attributionStore;

    public EventSendController(SdkContext sdkContext, ServerConfig config) {
        Logger.verbose("EventSendController initializing");
        this.sdkContext = sdkContext;
        this.config = config;
        poster = new EventPoster();
        poster.setListener(this);
        attributionStore = new AttributionStore(sdkContext.getContext());
        // The immediate send sets lastSendTime to now before startTimer runs, so the first timer
        // delay comes out as the full interval.
        sendNow();
        startTimer();
    }

    /**
     * Start timer if the send timer is used.
     */
    private synchronized void startTimer() {
        Logger.verbose("checkAndStartTimer");
        if (!config.isUseTimer()) {
            Logger.verbose("Send timer is not used");
            return;
        }
        final int timerInterval = config.getSendInterval();
        // Only one timer exists at a time. A non-positive interval disables the timer even when
        // the config enables it.
        if (sendTimer == null && timerInterval > 0) {
            Logger.verbose("checkAndStartTimer");
            sendTimer = new Timer();
            // Delays the first tick until one interval after the last send, clamped to the range 0
            // to interval. With interval 60 and last send 100: now 130 gives 30, now 200 gives -40
            // then 0, and now 20 gives 140 then 60.
            long delay = lastSendTime + timerInterval - TimeUtil.now();
            if (delay < 0) {
                delay = 0;
            }
            if (delay > timerInterval) {
                delay = timerInterval;
            }
            sendTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTimerTick();
                }
            }, delay * 1000, timerInterval * 1000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared to let
     * startTimer build a new one.
     */
    private synchronized void stopTimer() {
        if (sendTimer != null) {
            Logger.verbose("stopTimer");
            sendTimer.cancel();
            sendTimer.purge();
            sendTimer = null;
        }
    }

    private synchronized void onTimerTick() {
        // The timer stops itself once nothing is pending. onLogAdded starts it again when a log
        // arrives. startTimer waits on the same lock, so it never skips a timer about to stop.
        if (TextUtils.isEmpty(EventLogStore.loadRawLogs(sdkContext.getContext()))) {
            // No more data to send
            Logger.verbose("No data to send, stop timer");
            stopTimer();
            return;
        }
        // Pending logs remain, so another upload is queued on this tick.
        sendNow();
    }

    /**
     * Records when the task was queued, not when the upload finished. Not synchronized:
     * onTimerTick calls it under the lock, but onLogAdded and the constructor do not.
     */
    private void sendNow() {
        ThreadUtil.runInBackground(new EventPostTask(sdkContext, poster));
        lastSendTime = TimeUtil.now();
    }

    /**
     * Only stops the timer. Queued posts still run, and a later onLogAdded starts the timer again.
     */
    public void stop() {
        stopTimer();
    }

    /**
     * Delivers the link only when the app set a callback and the URI string differs from the
     * stored one. Storing it first means the same link arriving twice fires once. On the main
     * thread the callback runs directly and its exceptions propagate; otherwise it is posted and
     * exceptions are printed.
     */
    @Override
    public void onDeeplinkReceived(final Uri uri) {
        String message;
        if (uri != null) {
            String deeplink = uri.toString();
            final MobileInsight.UriCallback callback = sdkContext.getRequestCallback();
            if (callback != null) {
                if (!ObjectUtil.equalsSafe(attributionStore.getDeeplink(), deeplink)) {
                    attributionStore.setDeeplink(deeplink);
                    if (ThreadUtil.isMainThread(sdkContext.getContext())) {
                        callback.onUri(uri);
                    } else {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onUri(uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Returning here skips the log line, which is written only when nothing was
                    // delivered.
                    return;
                }
                message = "deeplink not changed";
            } else {
                message = "DeepLinkListener is null";
            }
        } else {
            message = "deeplink null";
        }
        Logger.verbose(message);
    }

    @Override
    public void onAttributionReceived(final Event attribution) {
        final MobileInsight.EventCallback callback = sdkContext.getEventCallback();
        if (callback != null) {
            Event old = attributionStore.getAttribution();
            if (ObjectUtil.equalsSafe(old, attribution)) {
                Logger.verbose("Attribution not changed");
                return;
            }

            Logger.verbose("old attribution: netowrk_id=" + old.getCount() + ";network_name=" + old.getLabel() +
                    "; campaign_id=" + old.getLevel() + ";campaign_name=" + old.getTag() +
                    ";adgroup_id=" + old.getDuration() + ";adgroup_name=" + old.getMessage());

            Logger.verbose("new attribution: netowrk_id=" + attribution.getCount() + ";network_name=" + attribution.getLabel() +
                    "; campaign_id=" + attribution.getLevel() + ";campaign_name=" + attribution.getTag() +
                    ";adgroup_id=" + attribution.getDuration() + ";adgroup_name=" + attribution.getMessage());

            // Saved before the callback runs, so a callback that throws does not cause the same
            // attribution to be delivered again.
            attributionStore.setAttribution(attribution);

            //AttributionLlistenerをメインスレッドで実行する
            if (ThreadUtil.isMainThread(sdkContext.getContext())) {
                callback.onEvent(attribution);
            } else {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onEvent(attribution);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            Logger.verbose("AttributionListener is null");
        }
    }

    /**
     * Callback for event log added.
     */
    @Override
    public void onLogAdded(BaseEvent eventLog) {
        Logger.debug("onAddEvent:" + eventLog.getEvent() + " type:" + eventLog.getType());

        if (shouldSendImmediately(eventLog)) {
            Logger.verbose("execEventLogRequestTask");
            sendNow();
        }

        startTimer();
    }

    /**
     * Checks if we should send logs immediately
     */
    public boolean shouldSendImmediately(BaseEvent eventLog) {
        // Listed system events are sent immediately
        if ("system".equals(eventLog.getType())) {
            if (IMMEDIATE_SEND_EVENTS.contains(eventLog.getEvent())) {
                return true;
            }
        }

        // Check count limit
        int limit = config.getStoredEventThreshold();
        long currentCount = EventLogStore.countSavedLogs(sdkContext.getContext());
        if (currentCount >= limit) {
            return true;
        }

        return false;
    }
}
