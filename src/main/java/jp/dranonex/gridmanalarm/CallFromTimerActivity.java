/*
 * Wakes and unlocks the screen when a timer fires, shows its own layout, and hands off right away
 * to MainActivity with the timer-receiver extra set.
 */
package jp.dranonex.gridmanalarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.startView.MainActivity;

/**
 * タイマーを受け取った際に起動するActivity
 */
public class CallFromTimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The window flags are set before super.onCreate and setContentView, so they apply when
        // the window is first shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager pm = (PowerManager)this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|
                PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");
        // power_on_time in seconds times 1000 gives the lock timeout; the lock is released at the
        // end of onCreate anyway.
        int POWER_ON_TIME = getResources().getInteger(R.integer.power_on_time) * 1000;
        wl.acquire(POWER_ON_TIME);

        // Storage and the database are prepared before MainActivity is started.
        VariableClass.restoreMountPath(this.getApplicationContext());
        VariableClass.getRealm(this.getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_from_timer);

        // post runs this after onCreate returns, so the wake lock is already released when
        // MainActivity is launched; CLEAR_TOP removes any activities above an existing
        // MainActivity.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra(getApplicationContext().getString(R.string.intent_timer_receiver),true);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pending = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    pending.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        });

        wl.release();
    }

}
