package jp.dranonex.gridmanalarm;

import jp.co.weltalin.android.mobileinsight.endpoint.Endpoints;
import jp.dranonex.gridmanalarm.startView.MainApplication;

/** MainApplication with the SDK pointed at this machine before it starts (nothing listens there unless a test starts the tracking-server stand-in). */
public class TestApplication extends MainApplication {
    public static final String LOCAL_BASE_URL = "http://127.0.0.1:9/v2";

    @Override
    public void onCreate() {
        Endpoints.setBaseUrl(LOCAL_BASE_URL);
        super.onCreate();
    }

    /** A device never finalizes the live process's Application; here an earlier test's would close the current Realm. */
    @Override
    protected void finalize() {
    }
}
