package jp.dranonex.gridmanalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.b.a.b;
import com.b.a.c;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.VariableClass;

/**
 * Registers the alarms again after a reboot, because AlarmManager alarms are cleared when the
 * device restarts.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {

		// If the context or the intent is null, the call returns without doing anything.
		if (context != null && intent != null) {
			// ブートコンプリートのチェック
			if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
				VariableClass.rescheduleAllAlarms(context);
				//flurry 解析
				if(!b.b()){
					new b.a()
							.a(true)
							.a(new c() {
								@Override
								public void a() {
								}
							})
							.a(context, context.getString(R.string.flurry_jp));
				}
			}
		}
	}
}
