/*
 * Handles a timer broadcast much like AlarmReceiver, with the same shared 10-second debounce,
 * analytics calls and Flurry start. It also holds a full wake lock for power_on_time seconds and
 * logs the package's first listed activity. It launches ObbMountActivity with ACTION_MAIN and a
 * true boolean extra under the intent_timer_receiver key. Unlike AlarmReceiver, it does not call
 * rescheduleAllAlarms.
 */
package jp.dranonex.gridmanalarm.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.Calendar;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.startView.ObbMountActivity;

public class TimerReceiver extends BroadcastReceiver{

	@Override public void onReceive(Context context, Intent intent) {

		long tempTime = Calendar.getInstance().getTimeInMillis();
		// Reads and writes AlarmReceiver's static timestamp, so an alarm and a timer less than 10
		// seconds apart suppress whichever comes second.
		if(tempTime - AlarmReceiver.lastReceiveTime < 10000) {
			Log.d("qwe", "too short");
			return;  //10秒以上経っている時だけしか反応しない
		}
		AlarmReceiver.lastReceiveTime = tempTime;

		VariableClass.initAnalytics(context);

		VariableClass.logScreenOpen(context);

		//スクリーンを点灯指定秒数間点灯し続ける
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
		// ON_AFTER_RELEASE keeps it on a short while after the timeout lapses.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE , "MyWakelockTag");
		// power_on_time is in seconds. For example, 30 becomes a 30,000 ms timeout, after which
		// the lock lapses; that timeout is its release.
		wakeLock.acquire(context.getResources().getInteger(R.integer.power_on_time)*1000);

		final String className;
		// ***** パッケージの先頭Activity名をログ出力 *****
		try {
			// This name is only written to the log.
			className = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							context.getPackageManager().GET_ACTIVITIES).activities[0].name;
			Log.d("TimerReceiver Activity", className);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		//flurry 解析
		if(!FlurryAgent.isSessionActive()){
			new FlurryAgent.Builder()
					.withLogEnabled(true)
					.withListener(new FlurryAgentListener() {
						@Override
						public void onSessionStarted() {
						}
					})
					.build(context, context.getString(R.string.flurry_jp));
		}

		intent.setClass(context, ObbMountActivity.class);
		// The launched activity can read this true flag to tell a timer launch from an alarm
		// launch, which instead carries the FROM_ALARM action.
		intent.putExtra(context.getString(R.string.intent_timer_receiver), true);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent sender = PendingIntent.getActivity(
				context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			sender.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
