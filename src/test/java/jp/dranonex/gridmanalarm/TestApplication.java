/*
 * Prepares each test's application the way a fresh process on a device would find it, then runs
 * MainApplication's own start-up; everything here happens before super.onCreate so that start-up
 * sees it.
 */
package jp.dranonex.gridmanalarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.lang.reflect.Field;

import jp.co.weltalin.android.mobileinsight.endpoint.Endpoints;
import jp.dranonex.gridmanalarm.Receiver.AlarmReceiver;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.startView.MainApplication;

/**
 * MainApplication as a new process on a device: the package carries its signing certificate (start-up logs it),
 * statics start afresh (tests share one JVM), and the SDK is pointed at this machine before it starts (nothing
 * listens there unless a test starts the tracking-server stand-in).
 */
public class TestApplication extends MainApplication {
    public static final String LOCAL_BASE_URL = "http://127.0.0.1:9/v2";

    @Override
    public void onCreate() {
        // Written into the shadow's mutable package info, so package lookups made during start-up
        // return it.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[]{new Signature("00")};
        AlarmReceiver.lastReceiveTime = 0;
        try {
            // The player singleton is cleared through reflection because the field is private; a
            // renamed field stops start-up at once rather than leaving the previous test's player
            // in place.
            Field player = VoicePlayer.class.getDeclaredField("instance");
            player.setAccessible(true);
            player.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Endpoints.setBaseUrl(LOCAL_BASE_URL);
        super.onCreate();
    }

    /** Tests make an Application each; a collected one must not close the shared Realm of the next (a device has one). */
    @Override
    protected void finalize() {
    }
}
