/*
 * When the app's own package has been replaced by an update, calls
 * VariableClass.rescheduleAllAlarms and then starts a Flurry session if none is active. Other
 * actions, or a null context or intent, do nothing.
 */
package jp.dranonex.gridmanalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.VariableClass;

public class UpdateBroadcastReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(final Context context, Intent intent) {

        /*アップデートのリスナ*/
		if (context != null && intent != null) {
			String action = intent.getAction();
			String dataStr = intent.getDataString();
			// アップデートされたときに呼ばれるBroadcast
			if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {

                /*アップデート後の処理*/
				VariableClass.rescheduleAllAlarms(context);

                /*flurry解析*/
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
