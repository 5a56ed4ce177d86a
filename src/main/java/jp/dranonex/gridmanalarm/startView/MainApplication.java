/*
 * Process-wide setup. On creation it starts Flurry (only when no session is active), Fabric with
 * the Answers kit, and MobileInsight with credentials from string resources, then re-registers
 * every timer and alarm. finalize closes the shared Realm if it is still open.
 */
package jp.dranonex.gridmanalarm.startView;

import android.app.Application;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.VariableClass;

public class MainApplication extends Application {


    @Override
    protected void finalize() throws Throwable {
        // The Realm is closed in finally, so it happens even if super.finalize throws.
        try {
            super.finalize();
        } finally {
            // Realmを閉じる
            if (!VariableClass.getRealm(getApplicationContext()).isClosed()) {
                VariableClass.getRealm(getApplicationContext()).close();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Flurryのセッションが開始されていない場合のみ初期化する
        if (!com.flurry.android.FlurryAgent.isSessionActive()) {
            // Logging is enabled, and the API key comes from R.string.flurry_jp. The listener logs
            // basic device info each time a session starts.
            new com.flurry.android.FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withListener(new com.flurry.android.FlurryAgentListener() {
                        @Override
                        public void onSessionStarted() {
                            VariableClass.logBasicInfo(MainApplication.this.getApplicationContext());
                        }
                    })
                    .build(this, getString(R.string.flurry_jp));
        }
        final Kit kit = new com.crashlytics.android.answers.Answers();
        // Answers is the only Fabric kit, with debug mode off.
        io.fabric.sdk.android.Fabric.with(new io.fabric.sdk.android.Fabric.Builder(this).kits(new Kit[]{kit}).debuggable(false).build());

        // The app id and secret are read from string resources, and debug output is then switched
        // off.
        MobileInsight.init(this, getString(R.string.mobile_insight_app_id),
                getString(R.string.mobile_insight_app_secret));
        MobileInsight.setDebug(false);

        // タイマー - アラームを全て再登録する
        VariableClass.rescheduleAllAlarms(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("注意","main applicationでメモリ不足発生");
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
