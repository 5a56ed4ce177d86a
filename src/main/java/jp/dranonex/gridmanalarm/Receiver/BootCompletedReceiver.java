/*
 * On the boot-completed broadcast only, calls VariableClass.rescheduleAllAlarms and then starts a
 * Flurry session if none is active. A null context or intent, or any other action, does nothing.
 */
package jp.dranonex.gridmanalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.VariableClass;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {

		if (context != null && intent != null) {
			// ブートコンプリートのチェック
			if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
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
			}
		}
	}
}
