/*
 * Coordinates the SDK through one process-wide object whose sender starts as a NoOpTracker and is
 * replaced by an SdkCore built from the shared SdkContext when init succeeds. After the swap, init
 * queues the sender's start and lifecycle registration on the background executor. addEvent and
 * the foreground and background callbacks also queue their sender calls there, reading the sender
 * when each task runs rather than when it is queued. Exceptions thrown by these entry points are
 * passed to Logger.errorAndCrash.
 */
package jp.co.weltalin.android.mobileinsight;

import android.app.Application;

import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.event2.EventHelper;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.core.NoOpTracker;
import jp.co.weltalin.android.mobileinsight.core.SdkCore;
import jp.co.weltalin.android.mobileinsight.core.Tracker;
import jp.co.weltalin.android.mobileinsight.util.ActivityLifecycleManager;
import jp.co.weltalin.android.mobileinsight.util.BackgroundExecutor;
import jp.co.weltalin.android.mobileinsight.util.CompatibilityChecker;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ValidationUtil;

public class Core implements ActivityLifecycleManager.Callback {

    /**
     * Created eagerly at class load, so every caller of getInstance, including the MobileInsight
     * facade, shares this one object and its sender.
     */
    private static Core instance = new Core();

    static Core getInstance() {
        return instance;
    }

    /**
     * Starts as a NoOpTracker; canInit treats the sender being an SdkCore as the sign that init
     * has already succeeded.
     */
    private Tracker sender = new NoOpTracker();
    private SdkContext config = SdkContext.getInstance();
    private BackgroundExecutor executor = new BackgroundExecutor();

    Tracker getSender() {
        return sender;
    }


    public void init(Application context, String appId, String appSecret) {
        // Passes null as customData, which createSender writes into the config unchanged.
        init(context, appId, appSecret, null);
    }

    public void init(final Application context, final String appId, final String appSecret, final String customData) {
        if (ValidationUtil.isInvalidInitArgs(context, appId, appSecret)) {
            Logger.warn("init method argument is invalid");
            return;
        }
        try {
            // The lock makes the canInit check and the sender swap one step, so two concurrent
            // init calls cannot both create an SdkCore.
            synchronized (this) {
                if (!canInit(context)) {
                    return;
                }
                sender = createSender(context, appId, appSecret, customData);
            }
            // Queued only after the sender is swapped, so start calls init on the new SdkCore
            // rather than on the NoOpTracker.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    start();
                    registerLifecycle();
                }
            });
        } catch (Exception e) {
            Logger.errorAndCrash("init error.", e);
        }
    }

    public void addEvent(final jp.co.weltalin.android.mobileinsight.event2.Event event) {
        try {
            if (ValidationUtil.isInvalidEvent(event)) {
                Logger.warn("addEvent method argument is invalid");
                return;
            }
            // Conversion and tracking happen on the executor, and getSender is read when the task
            // runs, so an event queued before init swaps the sender goes to the NoOpTracker.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    DefaultEvent eventParams = EventHelper.getParams(event);
                    getSender().track(eventParams);
                }
            });
        } catch (Exception e) {
            Logger.errorAndCrash("addEvent error.", e);
        }
    }

    public void setDebug(boolean isDebug) {
        if (ValidationUtil.isInvalidDebugFlag(isDebug)) {
            Logger.warn("setDebug method argument is invalid");
            return;
        }
        try {
            Logger.setDebugEnabled(isDebug);
        } catch (Exception e) {
            Logger.errorAndCrash("setDebug error.", e);
        }
    }

    public void setRequestCallback(MobileInsight.UriCallback callback) {
        config.setRequestCallback(callback);
    }

    public void setEventCallback(MobileInsight.EventCallback callback) {
        config.setEventCallback(callback);
    }

    /**
     * A second call (sender already an SdkCore) or an unsupported device yields false with a
     * warning; the repeat check comes first, so a repeat call on an unsupported device logs only
     * the repeat message.
     */
    protected boolean canInit(Application context) {
        String message = null;
        if (getSender() instanceof SdkCore) {
            message = "init should be called once";
        } else if (!CompatibilityChecker.isSupportedEnvironment(context)) {
            message = "This device is not supported";
        } else {
            return true;
        }
        Logger.warn(message);
        return false;
    }

    protected SdkCore createSender(Application context, String appId, String appSecret, String customData) {
        // Writes into the process-wide SdkContext so these values are in place before the SdkCore
        // is constructed from it.
        config.setApplication(context);
        config.setAppId(appId);
        config.setAppSecret(appSecret);
        config.setCustomData(customData);
        return new SdkCore(config);
    }

    protected void start() {
        getSender().init();
    }

    protected void registerLifecycle() {
        // Registers this object so onForeground and onBackground get invoked; it is reached only
        // from the task queued by init.
        ActivityLifecycleManager.start(this);
    }

    @Override
    public void onForeground() {
        try {
            // The sender's onResume runs on the executor against whichever sender is current at
            // that moment; onBackground does the same with onPause.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    getSender().onResume();
                }
            });
        } catch (Exception e) {
            Logger.errorAndCrash("onResume error.", e);
        }
    }

    @Override
    public void onBackground() {
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    getSender().onPause();
                }
            });
        } catch (Exception e) {
            Logger.errorAndCrash("onPause error.", e);
        }
    }
}
