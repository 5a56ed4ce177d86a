/*
 * Base for the SDK tests under Robolectric. Before each test it puts the previous Core in the
 * background, replaces the SDK singletons and the process lifecycle registry through reflection,
 * clears callbacks and user info, and points the base URL at a closed loopback port. The init,
 * lifecycle, await and logged helpers let tests drive the SDK and poll its stored event log.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import jp.co.weltalin.android.mobileinsight.config.CookieSync;
import jp.co.weltalin.android.mobileinsight.endpoint.Endpoints;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.co.weltalin.android.mobileinsight.eventpost.UserDataManager;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.ActivityLifecycleManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fresh SDK singletons per test (the previous SDK paused); the base URL points at a loopback port
 * nothing listens on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTestBase {
    static final String SECRET = "local-secret";
    Application app;

    @Before
    public void resetSdk() throws Exception {
        // Runs on the old Core before it is replaced, so work started by the previous test is sent
        // to the background first.
        Core.getInstance().onBackground();
        app = RuntimeEnvironment.getApplication();
        // Granted so any permission check on INTERNET in the SDK sees it as allowed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Static fields are set by name. If any of these fields is renamed, the tests fail at this
        // line.
        ReflectionHelpers.setStaticField(Core.class, "instance", new Core());
        ReflectionHelpers.setStaticField(ActivityLifecycleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CookieSync.class, "INSTANCE", new CookieSync());
        ReflectionHelpers.setStaticField(UserDataManager.class, "instance", null);
        EventLogStore.setListener(null);
        MobileInsight.setEventCallback(null);
        MobileInsight.setRequestCallback(null);
        SdkContext.getInstance().setUserInfo(null);
        // A fresh registry drops the previous test's observers and lifecycle state, so lifecycle
        // events reach only the SDK started in this test.
        ReflectionHelpers.setField(ProcessLifecycleOwner.get(), "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
        // Port 0 lets the OS pick a free port. The socket closes at the end of the try block, so
        // nothing listens there and requests fail quickly.
        try (ServerSocket closed = new ServerSocket(0)) {
            Endpoints.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/v2");
        }
    }

    void init(String secret) throws Exception {
        MobileInsight.init(app, "123", secret);
        // init registers its lifecycle observer asynchronously. Waiting for it stops a following
        // lifecycle call from being missed.
        await(() -> registry().getObserverCount() > 0);
    }

    static LifecycleRegistry registry() {
        return (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    }

    static void lifecycle(Lifecycle.Event event) {
        registry().handleLifecycleEvent(event);
    }

    /**
     * Up to 500 rounds of running due main-looper tasks and then sleeping 20 ms, so about 10
     * seconds in all. The condition is checked once more at the end, so a timeout fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The first entry of the SDK's event log with this name, or null. */
    JSONObject logged(String name) {
        try {
            String raw = TrackingPreferences.getEventLog(app);
            // A missing or empty log is treated as an empty JSON array, so the result is null
            // rather than an exception.
            JSONArray log = new JSONArray(raw == null || raw.isEmpty() ? "[]" : raw);
            for (int i = 0; i < log.length(); i++) {
                if (name.equals(log.getJSONObject(i).getString("event"))) {
                    return log.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            // JSON errors become AssertionError so this can be called inside await lambdas.
            throw new AssertionError(e);
        }
    }
}
