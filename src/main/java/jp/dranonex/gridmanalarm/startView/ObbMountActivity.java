/*
 * Relay screen started after an alarm or timer goes off. When the stored mount path is empty, as
 * it is in a fresh process, it restores the path first. It then opens the timer or alarm screen
 * with all the incoming extras and closes itself with no animation.
 */
package jp.dranonex.gridmanalarm.startView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jp.dranonex.gridmanalarm.CallFromAlarmActivity;
import jp.dranonex.gridmanalarm.CallFromTimerActivity;
import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.VariableClass;

/**
 * アラーム・タイマーの受信後に起動される. 新しいプロセスでは OBB の mount パスを復元してから
 * 鳴動画面(アラームは設定番号を引き継ぐ)またはタイマー画面へ移動する.
 */
public class ObbMountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore happens only when the path is empty, so a process that already holds a path
        // keeps it.
        if (VariableClass.getMountPath().isEmpty()) {
            VariableClass.restoreMountPath(getApplicationContext());
        }
        // A missing extra counts as false, so the alarm screen is the default target.
        boolean fromTimer = getIntent().getBooleanExtra(getString(R.string.intent_timer_receiver), false);
        Intent intent = new Intent(getApplicationContext(),
                fromTimer ? CallFromTimerActivity.class : CallFromAlarmActivity.class);
        // Copying every extra passes the alarm setting number, and anything else the broadcast
        // added, to the next screen.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Turning the transition animation off and calling finish keeps this relay screen
        // invisible and off the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
