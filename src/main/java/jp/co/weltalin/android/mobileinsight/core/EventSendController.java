package jp.co.weltalin.android.mobileinsight.core;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.mobileinsight.Attribution;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.event.Loggable;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.internal.config.Config;
import jp.co.weltalin.android.mobileinsight.eventpost.AttributionStore;
import jp.co.weltalin.android.mobileinsight.internal.log.LogSender;
import jp.co.weltalin.android.mobileinsight.internal.log.LogStore;
import jp.co.weltalin.android.mobileinsight.util.ObjectUtil;
import jp.co.weltalin.android.mobileinsight.util.SdkLog;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

/**
 * Decides when stored logs are sent: immediately for listed events or at the count threshold,
 * otherwise on a repeating timer that stops when nothing is pending. It also passes deeplinks and
 * attribution to app listeners, but only when they change.
 */
public class EventSendController implements LogSender.Listener, LogStore.Listener {
    /**
     * System event names that trigger a send as soon as they are logged.
     */
    public static final List<String> IMMEDIATE_SEND_EVENTS = Arrays.asList(
            "session_start",
            "referrer",
            "deeplink_open"
    );

    private SdkContext sdkContext;
    private Config config;
    private Timer sendTimer;
    /**
     * Compared with the send interval. Both are multiplied by 1000 before reaching Timer, so they
     * are taken as seconds.
     */
    private long lastSendTime = 0;
    private LogSender poster;
    private AttributionStore attributionStore;

    public EventSendController(SdkContext sdkContext, Config config) {
        SdkLog.verbose("EventSendController initializing");
        this.sdkContext = sdkContext;
        this.config = config;
        poster = new LogSender();
        poster.setListener(this);
        attributionStore = new AttributionStore(sdkContext.getContext());
        // Sends once on construction. Later sends come from the timer or from immediate triggers.
        sendNow();
        startTimer();
    }

    /**
     * Start timer if the send timer is used.
     */
    private synchronized void startTimer() {
        SdkLog.verbose("checkAndStartTimer");
        if (!config.isSendTimerEnabled()) {
            SdkLog.verbose("Send timer is not used");
            return;
        }
        final int timerInterval = config.getSendInterval();
        // At most one timer exists at a time. An interval of zero or less never starts one.
        if (sendTimer == null && timerInterval > 0) {
            SdkLog.verbose("checkAndStartTimer");
            sendTimer = new Timer();
            // Delay is clamped to 0..interval. With interval 60 and the last send 20 earlier, the
            // first tick comes in 40. With no send yet (lastSendTime 0), delay is negative and
            // becomes 0.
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

    private synchronized void stopTimer() {
        if (sendTimer != null) {
            SdkLog.verbose("stopTimer");
            sendTimer.cancel();
            // Purge drops the cancelled task. Clearing the field lets the next startTimer create a
            // new timer.
            sendTimer.purge();
            sendTimer = null;
        }
    }

    private void onTimerTick() {
        // The timer stops itself once nothing is pending. onLogAdded starts it again when a log
        // arrives.
        if (TextUtils.isEmpty(LogStore.getLogsToSend(sdkContext.getContext()))) {
            // No more data to send
            SdkLog.verbose("No data to send, stop timer");
            stopTimer();
            return;
        }
        sendNow();
    }

    private void sendNow() {
        ThreadUtil.runInBackground(new ConfigFetchTask(sdkContext, poster));
        // Recorded when the send is queued, not when it completes.
        lastSendTime = TimeUtil.now();
    }

    public void stop() {
        stopTimer();
    }

    @Override
    public void onDeeplinkReceived(final Uri uri) {
        String message;
        if (uri != null) {
            String deeplink = uri.toString();
            final MobileInsight.DeepLinkListener callback = sdkContext.getDeepLinkListener();
            if (callback != null) {
                // A deeplink equal to the stored one is not delivered again. It is stored before
                // the callback runs.
                if (!ObjectUtil.isEqual(attributionStore.getDeeplink(), deeplink)) {
                    attributionStore.setDeeplink(deeplink);
                    // The callback always runs on the main thread. Posted calls catch its
                    // exceptions; direct calls let them reach the caller.
                    if (ThreadUtil.isMainThread(sdkContext.getContext())) {
                        callback.onDeepLinkReceived(uri);
                    } else {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onDeepLinkReceived(uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    return;
                }
                message = "deeplink not changed";
            } else {
                message = "DeepLinkListener is null";
            }
        } else {
            message = "deeplink null";
        }
        SdkLog.verbose(message);
    }

    @Override
    public void onAttributionReceived(final Attribution attribution) {
        final MobileInsight.AttributionListener callback = sdkContext.getAttributionListener();
        if (callback != null) {
            Attribution old = attributionStore.getAttribution();
            // Only a changed attribution is stored and delivered. With no listener set, nothing is
            // stored.
            if (ObjectUtil.isEqual(old, attribution)) {
                SdkLog.verbose("Attribution not changed");
                return;
            }

            SdkLog.verbose("old attribution: netowrk_id=" + old.getNetworkId() + ";network_name=" + old.getNetworkName() +
                    "; campaign_id=" + old.getCampaignId() + ";campaign_name=" + old.getCampaignName() +
                    ";adgroup_id=" + old.getAdgroupId() + ";adgroup_name=" + old.getAdgroupName());

            SdkLog.verbose("new attribution: netowrk_id=" + attribution.getNetworkId() + ";network_name=" + attribution.getNetworkName() +
                    "; campaign_id=" + attribution.getCampaignId() + ";campaign_name=" + attribution.getCampaignName() +
                    ";adgroup_id=" + attribution.getAdgroupId() + ";adgroup_name=" + attribution.getAdgroupName());

            attributionStore.setAttribution(attribution);

            //AttributionLlistenerをメインスレッドで実行する
            if (ThreadUtil.isMainThread(sdkContext.getContext())) {
                callback.onAttributionReceived(attribution);
            } else {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onAttributionReceived(attribution);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            SdkLog.verbose("AttributionListener is null");
        }
    }

    /**
     * Callback for event log added.
     */
    @Override
    public void onLogAdded(Loggable eventLog) {
        SdkLog.debug("onAddEvent:" + eventLog.getName() + " type:" + eventLog.getType());

        if (shouldSendImmediately(eventLog)) {
            SdkLog.verbose("execEventLogRequestTask");
            sendNow();
        }

        // Every added log starts the timer if none is running, so a timer stopped for lack of data
        // resumes.
        startTimer();
    }

    /**
     * Checks if we should send logs immediately
     */
    public boolean shouldSendImmediately(Loggable eventLog) {
        // Listed system events are sent immediately
        if ("system".equals(eventLog.getType())) {
            if (IMMEDIATE_SEND_EVENTS.contains(eventLog.getName())) {
                return true;
            }
        }

        // Check count limit
        int limit = config.getSendThreshold();
        // Counts all stored logs. With a threshold of 10, the tenth stored log triggers a send.
        long currentCount = LogStore.count(sdkContext.getContext());
        if (currentCount >= limit) {
            return true;
        }

        return false;
    }
}
