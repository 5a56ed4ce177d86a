package jp.co.weltalin.android.mobileinsight.util;

public class ActivityLifecycleManager implements android.arch.lifecycle.f {
    public interface Callback {
        void onForeground();

        void onBackground();
    }

    /**
     * Set once by start and never cleared, so the first callback stays in use.
     */
    private static ActivityLifecycleManager instance;
    private Callback callback = null;

    private ActivityLifecycleManager(Callback callback) {
        this.callback = callback;
    }

    /**
     * Only the first call registers an observer. Later calls log a warning and return without
     * replacing the callback.
     */
    public static synchronized void start(final Callback callback) {
        if (instance != null) {
            Logger.warn("ActivityLifecycleManager has already been started.");
            return;
        }
        instance = new ActivityLifecycleManager(callback);
        android.arch.lifecycle.o.get().getLifecycle().addObserver(instance);
    }

    /**
     * A resume is reported as foreground and a pause as background. The other lifecycle events are
     * ignored.
     */
    @android.arch.lifecycle.n(value = android.arch.lifecycle.d.Event.ON_RESUME)
    void onResume() {
        callback.onForeground();
    }

    @android.arch.lifecycle.n(value = android.arch.lifecycle.d.Event.ON_PAUSE)
    void onPause() {
        callback.onBackground();
    }

    @android.arch.lifecycle.n(value = android.arch.lifecycle.d.Event.ON_CREATE)
    void onCreate() {
    }

    @android.arch.lifecycle.n(value = android.arch.lifecycle.d.Event.ON_START)
    void onStart() {
    }

    @android.arch.lifecycle.n(value = android.arch.lifecycle.d.Event.ON_STOP)
    void onStop() {
    }

    @android.arch.lifecycle.n(value = android.arch.lifecycle.d.Event.ON_DESTROY)
    void onDestroy() {
    }
}
