package jp.dranonex.gridmanalarm.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.dranonex.gridmanalarm.startView.AllInitilizedActivity;

/**
 * Opens the splash screen (AllInitilizedActivity) as a main launch. The received intent is reused, so its extras come along.
 */
public class SettingReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {

		intent.setClass(context, AllInitilizedActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent sender = PendingIntent.getActivity(
				context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			// Any exception from send() is logged and then dropped, so this receiver never throws.
			sender.send();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
