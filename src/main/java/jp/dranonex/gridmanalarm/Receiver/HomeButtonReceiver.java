/*
 * On each broadcast it gets, stops every VoicePlayer playback state, tagged with this receiver's
 * class name, and cancels any ongoing vibration.
 */
package jp.dranonex.gridmanalarm.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import jp.dranonex.gridmanalarm.etc.VoicePlayer;

public class HomeButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("homebutton", "ホームボタンが押されました。");
		VoicePlayer.getInstance(context).stopPlayback(VoicePlayer.PlayState.ALL, this.getClass().getName());

		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}
}
