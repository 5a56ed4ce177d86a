/*
 * Runs on the IntentService worker thread for each intent it receives: it reads the current
 * Firebase instance-id token, logs only whether one exists, and passes it, possibly null, to
 * handleToken.
 */
package jp.dranonex.gridmanalarm.etc;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class AlarmIntentService extends IntentService {
    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("###", "token received = " + (token != null));
        handleToken(token);
    }

    private void handleToken(String token){

    }
}
