package jp.dranonex.gridmanalarm.etc;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.dranonex.gridmanalarm.startView.SplashActivity;

/**
 * Each token refresh from Firebase Instance ID leads here, which starts SplashActivity after the
 * base handling.
 */
public class AlarmFirebaseInstanceIdService
        extends FirebaseInstanceIdService {

    private void startSplashActivity() {
        Intent splashIntent = new Intent(this, SplashActivity.class);
        startService(splashIntent);
    }

    /**
     * トークン更新時に呼ばれる
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        startSplashActivity();
    }
}
