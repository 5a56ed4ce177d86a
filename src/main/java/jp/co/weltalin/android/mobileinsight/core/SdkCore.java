/*
 * Wires the SDK parts together behind Tracker. init prepares preferences, user data, a temporary
 * UUID, a ConfigManager and an AppTracking, and logs an update event when the app version changed.
 * It must run before onResume, onPause or track, which use the objects it creates. onResume starts
 * a session, queues the EventSendController start and asks ConfigManager to reload. onConfigLoaded
 * stores the resulting config, may request an FBeacon seed, and then releases queued tasks to
 * background threads, so sending begins only after a config result arrives.
 */
package jp.co.weltalin.android.mobileinsight.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;

import jp.co.weltalin.android.mobileinsight.event.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.event.UserInfo;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.config.ServerConfig;
import jp.co.weltalin.android.mobileinsight.config.CookieSync;
import jp.co.weltalin.android.mobileinsight.fbeacon.FBeaconCallback;
import jp.co.weltalin.android.mobileinsight.fbeacon.FBeaconRequester;
import jp.co.weltalin.android.mobileinsight.eventpost.EventValidator;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.co.weltalin.android.mobileinsight.eventpost.UserDataManager;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.internal.setup.SdkSetup;
import jp.co.weltalin.android.mobileinsight.util.SystemInfo;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;
import jp.co.weltalin.android.mobileinsight.util.ValidationUtil;

/**
 * Core logic class.
 */
public class SdkCore implements ConfigManager.ConfigLoadListener, Tracker {
    private SdkContext sdkContext;
    /**
     * Null until the first onConfigLoaded. startEventSendController reads it and runs only from
     * queued tasks, which are released after this is set.
     */
    private ServerConfig serverConfig;
    private ConfigManager configManager;
    private EventSendController eventSendController;

    // tasks waiting for the config load to finish
    private Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private ArrayList<Uri> pendingDeeplinks = new ArrayList<>();
    private AppTracking appTracking;

    public SdkCore(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Drains the queue under this object's monitor, handing each task to a background thread. The
     * tasks run after the loop and in no guaranteed order.
     */
    private void runPendingTasks() {
        synchronized (this) {
            Logger.verbose("Check pending tasks");
            Runnable task;
            while (true) {
                task = pendingTasks.poll();
                if (task == null) {
                    break;
                }
                // run pending task in worker thread
                Logger.verbose("Running pending task:" + task.toString());
                ThreadUtil.runInBackground(task);
            }
        }
    }

    /**
     * Prepare execution.
     */
    @Override
    public void init() {
        // Any exception stops the remaining steps and is logged only at debug level.
        // createConfigManager and initAppTracking come before checkAppVersion because
        // sendUpdateEvent needs appTracking.
        try {
            // Creation log
            logSdkVersion();
            applySetup();
            migrateLegacyPreferences();
            // ユーザーデータを設定する。
            applyUserInfo();
            // TempUUIDを生成する。
            ensureTemporaryUuid();

            createConfigManager();
            initAppTracking();
            checkAppVersion();
        } catch (Exception e) {
            Logger.debug("init error.", e);
        }
    }

    /**
     * Requests FBeacon.
     * @param context App context
     * @param fpUrl FBeacon URL
     * @param callback Callback listener
     */
    protected void requestFBeacon(Context context, String fpUrl, FBeaconCallback callback) {
        Logger.verbose("This is first session");
        // Protected, so a subclass can replace how the beacon is requested.
        FBeaconRequester.request(context, fpUrl, callback);
    }

    @Override
    public void onConfigLoaded(ConfigManager.ConfigLoadListener.LoadStatus status, ServerConfig config) {
        // SdkCore always passes itself as the listener, so the load already running will report
        // here later. This call is dropped without releasing pending tasks.
        if (status == ConfigManager.ConfigLoadListener.LoadStatus.CANCELLED_ON_OTHER_LOADING) {
            // Just skip
            Logger.verbose("Skipped onConfigLoadFinished");
            return;
        }
        // On failure, the cached config from CookieSync is used. For CANCELLED_ON_REUSE and
        // LOAD_SUCCESS, the config passed in is used.
        if (status == ConfigManager.ConfigLoadListener.LoadStatus.LOAD_FAILED) {
            // config was not loaded, use last config
            Logger.verbose("Config load failed, use last config");
            config = CookieSync.getInstance().loadConfig(sdkContext.getContext());
        }

        // Dereferenced just below, so it must be non-null from here on.
        serverConfig = config;

        // Set max size
        appTracking.setMaxSize(serverConfig.getPreviousEventNum());

        // Request FBeacon
        String fpUrl = serverConfig.getFpUrl();
        // Both beacon outcomes release pending tasks, so a failed request still lets sending
        // start, just without a stored seed.
        if (shouldRequestFBeacon(sdkContext.getContext(), fpUrl)) {
            requestFBeacon(sdkContext.getContext(), fpUrl, new FBeaconCallback() {
                @Override
                public void onSuccess(String seed) {
                    Logger.verbose("FBeacon onSuccess");
                    // Save seed paramater
                    TrackingPreferences.setFbeacon(sdkContext.getContext(), seed);

                    // run event send tasks
                    runPendingTasks();
                }

                @Override
                public void onFailure(String error) {
                    Logger.warn(error);
                    runPendingTasks();
                }
            });
        } else {
            runPendingTasks();
        }
    }

    @Override
    public void track(DefaultEvent loggable) {
        // Invalid events are dropped without a log. Valid ones get their time overwritten inside
        // addEvent.
        if (!EventValidator.isValidEvent(loggable)) {
            return;
        }

        appTracking.addEvent(loggable);
    }

    /**
     * ユーザーデータ設定
     */
    public void setUserData(UserInfo userData) {
        // Invalid data is rejected with a warning and nothing is stored.
        if (ValidationUtil.isInvalid(userData)) {
            Logger.warn("setUserData method argument is invalid");
            return;
        }
        UserDataManager.getInstance(sdkContext.getContext()).setUserData(userData);
    }

    /**
     * Requests a beacon only when a URL exists and no seed is stored. A URL of "" returns false, a
     * URL with a stored seed returns false, and a URL with a null or "" seed returns true.
     */
    protected boolean shouldRequestFBeacon(Context context, String fpUrl) {
        if (fpUrl == null || fpUrl.equals("")) {
            return false;
        }

        String seed = TrackingPreferences.getFbeacon(context);
        if (seed != null && !seed.equals("")) {
            return false;
        }

        return true;
    }


    /**
     * トラッキング開始処理
     */
    @Override
    public void onResume() {
        // checkAndReload runs here and again inside scheduleEventSendController. If the first load
        // is still running, the second reports CANCELLED_ON_OTHER_LOADING and is ignored. The
        // first load's result then releases the start task queued in between.
        try {
            // start tracking
            appTracking.startTracking();
            configManager.checkAndReload(this);
            scheduleEventSendController();
        } catch (Exception e) {
            Logger.debug("TrackingStart error.", e);
        }
    }

    /**
     * トラッキング終了処理
     */
    @Override
    public void onPause() {
        // Ends the session and stops the send timer. The controller is kept, so the start task
        // queued by the next onResume finds it and skips.
        try {
            appTracking.finishTracking();
            eventSendController.stop();
        } catch (Exception e) {
            Logger.verbose("TrackingFinish error.", e);
        }
    }

    protected void logSdkVersion() {
        // Creation log
        Logger.info("SDK version: 3.8.4 OS version: " + Build.VERSION.RELEASE + " PackageID: " + sdkContext.getApplication().getPackageName());
    }

    protected void applyUserInfo() {
        if (sdkContext.getUserInfo() != null) {
            setUserData(sdkContext.getUserInfo());
        }
    }

    /**
     * Queues the start of the event send controller and loads config.
     */
    protected void scheduleEventSendController() {
        // Every onResume queues another start task. The null check in startEventSendController
        // makes the extra tasks no-ops.
        pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                Logger.verbose("running pending task : startEventSendController");
                startEventSendController();
            }
        });

        // Load config
        configManager.checkAndReload(this);
    }

    protected void createConfigManager() {
        configManager = new ConfigManager(sdkContext);
    }

    protected void applySetup() {
        SdkSetup.apply(sdkContext.getSetupOptions());
    }

    /**
     * Sends an update event when the app version has changed.
     */
    protected void checkAppVersion() {
        // Check App Version
        if (SystemInfo.isAppVersionChanged(sdkContext.getContext(), SystemInfo.getAppVersion(sdkContext.getContext()))) {
            // The version is saved after this comparison, so the next init reports an update only
            // if the version changes again.
            appTracking.sendUpdateEvent();
        }

        // For update notice
        // ローカルに新バージョンを保存
        SystemInfo.saveAppVersion(sdkContext.getContext(), SystemInfo.getAppVersion(sdkContext.getContext()));
    }

    protected void initAppTracking() {
        // During init serverConfig is still null, so the cached CookieSync config sets the
        // recent-event limit. onConfigLoaded replaces the limit later.
        appTracking = new AppTracking(sdkContext.getContext());

        ServerConfig config = serverConfig;
        if (config == null) {
            config = CookieSync.getInstance().loadConfig(sdkContext.getContext());
        }
        appTracking.setMaxSize(config.getPreviousEventNum());
    }

    protected void migrateLegacyPreferences() {
        TrackingPreferences.migrateFromLegacyPreferences(sdkContext.getContext());
    }

    protected void ensureTemporaryUuid() {
        // Generated only when none is stored, so the UUID persists across inits.
        if (TextUtils.isEmpty(TrackingPreferences.getTemporaryUuid(sdkContext.getContext()))) {
            TrackingPreferences.setTemporaryUuid(sdkContext.getContext(), UUID.randomUUID().toString());
        }
        Logger.verbose("TemporaryUUID: " + TrackingPreferences.getTemporaryUuid(sdkContext.getContext()));
    }

    protected void startEventSendController() {
        // Makes repeated queued start tasks harmless. Only the first creates a controller and
        // registers it with EventLogStore.
        if (eventSendController != null) {
            Logger.verbose("startEventSendController ahready created: skip");
            return;
        }

        //EventSendController(送信周り)を開始する
        eventSendController = new EventSendController(sdkContext, serverConfig);

        //ログ追加をEventSendControllerに通知する
        EventLogStore.setListener(eventSendController);
    }
}
