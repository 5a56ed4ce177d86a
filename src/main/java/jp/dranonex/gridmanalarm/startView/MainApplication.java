package jp.dranonex.gridmanalarm.startView;

import android.app.Application;
import android.util.Log;

import io.a.a.a.i;

import jp.co.weltalin.android.mobileinsight.c_2;
import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.VariableClass;

public class MainApplication extends Application {


    @Override
    protected void finalize() throws Throwable {
        // Java does not guarantee that finalizers run, so nothing else can count on this close.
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
        // This runs on every process start, before any activity, service or receiver, so the alarm
        // rescheduling at the end runs even when no screen is opened.
        super.onCreate();

        // Flurryのセッションが開始されていない場合のみ初期化する
        if (!com.b.a.b.b()) {
            new com.b.a.b.a()
                    .a(true)
                    .a(new com.b.a.c() {
                        @Override
                        public void a() {
                            VariableClass.logBasicInfo(MainApplication.this.getApplicationContext());
                        }
                    })
                    .a(this, getString(R.string.flurry_jp));
        }
        final i kit = new com.crashlytics.android.a.b();
        io.a.a.a.c.a(new io.a.a.a.c.a(this).a(new i[]{kit}).a(false).a());

        c_2.a(this, getString(R.string.mobile_insight_app_id),
                getString(R.string.mobile_insight_app_secret));
        c_2.a(false);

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
