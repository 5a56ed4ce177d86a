/*
 * Replaces StorageManager's OBB calls with a static map from raw path to mount folder. mountObb
 * records a new temp folder only when the path is an existing file. It then posts MOUNTED or
 * ERROR_COULD_NOT_MOUNT to the listener on the main looper. unmountObb drops the entry and posts
 * UNMOUNTED, and the two queries read the map. Listeners run only when the main looper is idled,
 * so callers see the result after the call returns.
 */
package jp.dranonex.gridmanalarm;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStorageManager;

/** The device's OBB mounting, which Robolectric lacks: an existing OBB file is reported mounted at a folder, the result posted to the main thread. */
@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
    /**
     * Static, so it is shared by every StorageManager. The resetter clears it between tests.
     */
    private static final Map<String, String> MOUNTED = new HashMap<>();

    @Resetter
    public static void reset() {
        ShadowStorageManager.reset();
        MOUNTED.clear();
    }

    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        boolean mounted = new File(rawPath).isFile();
        // Each mount creates a new folder, so mounting the same path again replaces its entry.
        if (mounted) MOUNTED.put(rawPath, RuntimeEnvironment.getTempDirectory().create("obb-mount").toString());
        new Handler(Looper.getMainLooper()).post(() -> listener.onObbStateChange(rawPath,
                mounted ? OnObbStateChangeListener.MOUNTED : OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT));
        // Returns true even when the file is missing; failure is reported only through the
        // listener.
        return true;
    }

    @Implementation
    protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
        MOUNTED.remove(rawPath);
        new Handler(Looper.getMainLooper()).post(() -> listener.onObbStateChange(rawPath, OnObbStateChangeListener.UNMOUNTED));
        return true;
    }

    @Implementation
    protected boolean isObbMounted(String rawPath) {
        return MOUNTED.containsKey(rawPath);
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        return MOUNTED.get(rawPath);
    }
}
