package jp.dranonex.gridmanalarm.etc;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.dranonex.gridmanalarm.startView.AllInitilizedActivity;

/**
 * Each token refresh from Firebase Instance ID leads here, which starts the splash screen (AllInitilizedActivity) after the
 * base handling.
 */
public class AlarmFirebaseInstanceIdService
        extends FirebaseInstanceIdService {

    private void startSplashActivity() {
        Intent splashIntent = new Intent(this, AllInitilizedActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(splashIntent);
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
