/*
 * Turns each push message that has a notification part into a status-bar notification that opens
 * MainActivity, and records its text and the current hour as an analytics event. onMessageReceived
 * logs the message fields and passes the notification body to showNotification, which builds the
 * notification, makes sure the "push" channel exists on Android 8.0 and later, and then posts it.
 */
package jp.dranonex.gridmanalarm.etc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.startView.MainActivity;

public class AlarmFirebaseMessagingService
        extends FirebaseMessagingService {

    /**
     * Notification表示
     *
     * @param text notificationに表示するtext
     */
    private void showNotification(final String text) {
        // Tapping the notification opens MainActivity, and CLEAR_TOP removes any activities
        // stacked above an existing MainActivity in the task.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id "push" must match the channel created below, because on Android 8.0 and
        // later a notification that names a missing channel is not shown.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "push");

        notificationBuilder
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.android_notice_icon_large))
                .setSmallIcon(R.drawable.android_notice_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setBadgeIconType(R.drawable.android_notice_icon)
                .setColorized(true)
                .setColor(getResources().getColor(R.color.push_icon))
                .setDefaults(6);

        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists makes no duplicate, so this can run on
            // every message.
            mgr.createNotificationChannel(new NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 0 makes each new push replace the one shown before instead of stacking. The
        // analytics event then adds 時 to the hour, so hour 9 is logged as "9時".
        mgr.notify(0, notificationBuilder.build());

        //Flurry push通知受信記録
        VariableClass.logEvent(
                getApplicationContext(),
                getString(R.string.flurry_push),
                text,
                (String.valueOf(VariableClass.getHourOfDay(getApplicationContext())) + "時")
        );
    }

    /**
     * プッシュメッセージを受信時に呼ばれる
     *
     * @param message プッシュメッセージ
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // This line runs before the null check, so the sender is logged even for messages that are
        // then dropped.
        Log.d("Push通知情報", "From: " + message.getFrom());
        // A data-only push has no notification part, so there is nothing to show.
        if (message.getNotification() == null) return;
        Log.d("Push通知情報", "Notification Message Body: " + message.getNotification().getBody());
        Log.d("Push通知情報", "getCollapseKey: " + message.getCollapseKey());
        Log.d("Push通知情報", "getData: " + message.getData().toString());
        Log.d("Push通知情報", "getFrom: " + message.getFrom());
        Log.d("Push通知情報", "getMessageId: " + message.getMessageId());
        Log.d("Push通知情報", "getMessageType: " + message.getMessageType());
        Log.d("Push通知情報", "getNotification: " + message.getNotification().toString());
        Log.d("Push通知情報", "getSentTime: " + message.getSentTime());
        Log.d("Push通知情報", "getTo: " + message.getTo());
        Log.d("Push通知情報", "getTtl: " + message.getTtl());
        // The body is both the notification text and the value sent to analytics.
        showNotification(message.getNotification().getBody());
    }
}
