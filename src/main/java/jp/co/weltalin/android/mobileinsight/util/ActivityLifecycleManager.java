/*
 * Registers one process-wide observer with ProcessLifecycleOwner and turns its resume and pause
 * events into foreground and background callbacks. start must run before any callback can arrive.
 * It is synchronized, and a second call only logs a warning and keeps the first callback. The
 * create, start, stop and destroy handlers do nothing.
 */
package jp.co.weltalin.android.mobileinsight.util;

public class ActivityLifecycleManager implements android.arch.lifecycle.LifecycleObserver {
    public interface Callback {
        void onForeground();

        void onBackground();
    }

    private static ActivityLifecycleManager instance;
    private Callback callback = null;

    private ActivityLifecycleManager(Callback callback) {
        this.callback = callback;
    }

    public static synchronized void start(final Callback callback) {
        if (instance != null) {
            Logger.warn("ActivityLifecycleManager has already been started.");
            // The callback passed on this later call is dropped, and the first one stays in
            // effect.
            return;
        }
        instance = new ActivityLifecycleManager(callback);
        android.arch.lifecycle.ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
    }

    @android.arch.lifecycle.OnLifecycleEvent(value = android.arch.lifecycle.Lifecycle.Event.ON_RESUME)
    void onResume() {
        // There is no null check, so start must be given a non-null callback.
        callback.onForeground();
    }

    @android.arch.lifecycle.OnLifecycleEvent(value = android.arch.lifecycle.Lifecycle.Event.ON_PAUSE)
    void onPause() {
        callback.onBackground();
    }

    @android.arch.lifecycle.OnLifecycleEvent(value = android.arch.lifecycle.Lifecycle.Event.ON_CREATE)
    void onCreate() {
    }

    @android.arch.lifecycle.OnLifecycleEvent(value = android.arch.lifecycle.Lifecycle.Event.ON_START)
    void onStart() {
    }

    @android.arch.lifecycle.OnLifecycleEvent(value = android.arch.lifecycle.Lifecycle.Event.ON_STOP)
    void onStop() {
    }

    @android.arch.lifecycle.OnLifecycleEvent(value = android.arch.lifecycle.Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
    }
}
