/*
 * Handles an alarm broadcast. It drops the broadcast if another accepted alarm or timer broadcast
 * arrived within 10 seconds. Otherwise it runs the VariableClass analytics and reschedule calls
 * and starts a Flurry session if none is active. It then reuses the incoming intent, extras
 * included, to launch ObbMountActivity through a PendingIntent.
 */
package jp.dranonex.gridmanalarm.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.Calendar;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.startView.ObbMountActivity;

public class AlarmReceiver extends BroadcastReceiver{

	private final int defaultId = -1;

	/**
	 * TimerReceiver shares this timestamp. It starts at 0, so the first broadcast after the
	 * process starts always passes the check.
	 */
	public static long lastReceiveTime = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {

		long tempTime = Calendar.getInstance().getTimeInMillis();
		if(tempTime - lastReceiveTime < 10000) return;  //10秒以上経っている時だけしか反応しない
		// Only accepted broadcasts move the window. For example, after one accepted at 100000 ms,
		// a broadcast at 105000 is dropped and one at 110000 passes, because 10000 is not below
		// 10000.
		lastReceiveTime = tempTime;

		VariableClass.initAnalytics(context);

		VariableClass.logScreenOpen(context);

		VariableClass.rescheduleAllAlarms(context);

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
		// This custom action sets alarm launches apart from TimerReceiver's, which use ACTION_MAIN
		// plus a boolean extra.
		intent.setAction("android.intent.action.FROM_ALARM");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent sender = PendingIntent.getActivity(
				context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			sender.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
