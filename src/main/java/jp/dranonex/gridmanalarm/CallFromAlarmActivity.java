/*
 * Shows a full-screen alarm screen over the lock screen for the stored alarm setting whose id
 * arrives in the launching intent. It plays that setting's voices through the shared VoicePlayer
 * and can also vibrate. onCreate loads the setting and picks an illustration. It schedules the
 * first playback 500 ms later and starts up to three repeating jobs: a one-second clock refresh
 * posted to the main thread, a vibration cutoff timer, and, when snooze minutes are positive, a
 * main-thread replay loop. The back key, the home button and the stop button each halt playback,
 * vibration and the pending replay; only the stop button also marks the instance dismissed and
 * opens MainActivity.
 */
package jp.dranonex.gridmanalarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import io.realm.RealmResults;
import jp.dranonex.gridmanalarm.etc.MagicTextView;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.VoiceData;
import jp.dranonex.gridmanalarm.startView.MainActivity;

/**
 * アラームを受け取った際に起動するActivity
 */
public class CallFromAlarmActivity extends AppCompatActivity implements VoicePlayer.AlarmListener {

    /**
     * The stored setting for this alarm, read once in onCreate; its voice ids, illustration group,
     * vibration switch and snooze minutes drive the rest of the screen.
     */
    private AlarmSetting alarm;
    /**
     * Player obtained from VoicePlayer.getInstance; this activity registers itself as its listener
     * and asks it to play and to stop.
     */
    private VoicePlayer alarmController;
    /**
     * Fires every second off the main thread; each tick only posts the date and time refresh to
     * the main looper.
     */
    private Timer clockTimer;
    /**
     * Fires after the configured vibration minutes and turns vibration off through
     * onVibrateFinished.
     */
    private Timer vibrateTimer;
    /**
     * Each shown value is drawn by two views, a plain one and an outline one, and both receive the
     * same string.
     */
    private MagicTextView dateText;
    private MagicTextView dateOutlineText;
    private MagicTextView timeText;
    private MagicTextView timeOutlineText;
    private Typeface heavyFont;
    /**
     * Set once the vibration cutoff fires; from then on startVibration does nothing, so snooze
     * replays no longer vibrate.
     */
    private boolean vibrationStopped = false;
    /**
     * Keeps the per-voice analytics to the first playback of this instance.
     */
    private boolean analyticsLogged = false;
    /**
     * Used with repeat index 0: wait 1000 ms, vibrate 1000 ms, wait 1000 ms, then loop from the
     * start until the vibrator is cancelled.
     */
    private long[] vibratePattern = {1000, 1000, 1000};
    /**
     * Set only by the stop button; it turns logAlarmAnalytics into a no-op, so no later call can
     * start the voice again.
     */
    private boolean dismissed = false;

    Vibrator vibrator;

    /**
     * Replaced by a new main-looper handler on each clock tick; onDestroy removes the last posted
     * refresh and clears it.
     */
    public static Handler clockHandler;
    private Runnable clockRunnable;
    /**
     * Main-looper handler that owns the repeating snooze replay; cancelSnoozeTimer and onDestroy
     * remove snoozeRunnable from it.
     */
    public static Handler snoozeHandler;
    private Runnable snoozeRunnable;

    /**
     * Removes the pending replay so no further restartAlarm runs while the activity stays open;
     * does nothing when the handler was never created.
     */
    private void cancelSnoozeTimer() {
        if (snoozeHandler != null) {
            snoozeHandler.removeCallbacks(snoozeRunnable);
        }
    }

    private void updateDateText() {
        // Formats the current moment with the dateFormatHome pattern in the default locale and
        // writes one string to both views; views missing from the layout are skipped.
        SimpleDateFormat dateFormatDisplay = new SimpleDateFormat(this.getString(R.string.dateFormatHome), Locale.getDefault());
        String rightNowDate = dateFormatDisplay.format(Calendar.getInstance().getTime());
        if (dateOutlineText != null) {
            dateOutlineText.setText(rightNowDate);
        }
        if (dateText != null) {
            dateText.setText(rightNowDate);
        }
    }

    private void updateTimeText() {
        // Works like updateDateText but uses the timeFormat pattern, and this formatter is built
        // without an explicit locale.
        SimpleDateFormat timeFormatDisplay = new SimpleDateFormat(this.getString(R.string.timeFormat));
        String rightNowTime = timeFormatDisplay.format(Calendar.getInstance().getTime());
        if (timeOutlineText != null) {
            timeOutlineText.setText(rightNowTime);
        }
        if (timeText != null) {
            timeText.setText(rightNowTime);
        }
    }

    /**
     * Runs on each snooze tick: re-registers this activity as the player's listener and replays
     * the voices through logAlarmAnalytics. It then restarts vibration if the setting has it on
     * and the cutoff has not fired.
     */
    private void restartAlarm() {
        if (alarmController != null) {
            alarmController.setAlarmListener(this);
        }
        logAlarmAnalytics();
        if (alarm.getVibration()) {
            startVibration();
        }
    }

    /**
     * Besides logging, this is what starts playback. Voice events are sent only once per activity
     * instance, so later snooze replays skip straight to playAlarmVoice.
     */
    private void logAlarmAnalytics() {
        // After the stop button, neither the delayed first call nor a snooze tick plays anything.
        if (dismissed) return;
        if (!analyticsLogged) {
            VariableClass.getCurrentHour();
            VariableClass.getWeekdayName(this.getApplicationContext());
            VoiceData analyticsVoice;
            // Looks up the first voice by voice1No; its name and script feed four events: name,
            // script, script by weekday and script by hour.
            analyticsVoice = VariableClass.getRealm(this.getApplicationContext())
                    .where(VoiceData.class)
                    .equalTo("id", alarm.getVoice1No())
                    .findFirst();
            VariableClass.logSimpleEvent(this.getApplicationContext(),
                    this.getString(R.string.flurry_alarmVoicePlay),
                    this.getString(R.string.flurry_alarm_voice),
                    analyticsVoice.getName());
            VariableClass.logSimpleEvent(this.getApplicationContext(),
                    this.getString(R.string.flurry_alarmVoicePlay),
                    this.getString(R.string.flurry_alarm_voice_detail),
                    analyticsVoice.getScript());

            VariableClass.logSimpleEvent(this.getApplicationContext(),
                    this.getString(R.string.flurry_analysis_week),
                    VariableClass.getWeekdayName(this.getApplicationContext()),
                    analyticsVoice.getScript());
            VariableClass.logSimpleEvent(this.getApplicationContext(),
                    this.getString(R.string.flurry_analysis_hour),
                    VariableClass.getCurrentHour() + "時",
                    analyticsVoice.getScript());

            // As playAlarmVoice queues them, the second voice is logged only when it is set, and the
            // third only when it is set too.
            if (!VariableClass.isLessThan1000(alarm.getVoice2No())) {
                // The same four events for the second voice, keyed by voice2No.
                analyticsVoice = VariableClass.getRealm(this.getApplicationContext())
                        .where(VoiceData.class)
                        .equalTo("id", alarm.getVoice2No())
                        .findFirst();
                VariableClass.logSimpleEvent(this.getApplicationContext(),
                        this.getString(R.string.flurry_alarmVoicePlay),
                        this.getString(R.string.flurry_alarm_voice),
                        analyticsVoice.getName());
                VariableClass.logSimpleEvent(this.getApplicationContext(),
                        this.getString(R.string.flurry_alarmVoicePlay),
                        this.getString(R.string.flurry_alarm_voice_detail),
                        analyticsVoice.getScript());

                VariableClass.logSimpleEvent(this.getApplicationContext(),
                        this.getString(R.string.flurry_analysis_week),
                        VariableClass.getWeekdayName(this.getApplicationContext()),
                        analyticsVoice.getScript());
                VariableClass.logSimpleEvent(this.getApplicationContext(),
                        this.getString(R.string.flurry_analysis_hour),
                        VariableClass.getCurrentHour() + "時",
                        analyticsVoice.getScript());

                // The third voice is checked only inside the second-voice branch, so a set third
                // voice with an unset second one is not logged.
                if (!VariableClass.isLessThan1000(alarm.getVoice3No())) {
                    analyticsVoice = VariableClass.getRealm(this.getApplicationContext())
                            .where(VoiceData.class)
                            .equalTo("id", alarm.getVoice3No())
                            .findFirst();
                    VariableClass.logSimpleEvent(this.getApplicationContext(),
                            this.getString(R.string.flurry_alarmVoicePlay),
                            this.getString(R.string.flurry_alarm_voice),
                            analyticsVoice.getName());
                    VariableClass.logSimpleEvent(this.getApplicationContext(),
                            this.getString(R.string.flurry_alarmVoicePlay),
                            this.getString(R.string.flurry_alarm_voice_detail),
                            analyticsVoice.getScript());

                    VariableClass.logSimpleEvent(this.getApplicationContext(),
                            this.getString(R.string.flurry_analysis_week),
                            VariableClass.getWeekdayName(this.getApplicationContext()),
                            analyticsVoice.getScript());
                    VariableClass.logSimpleEvent(this.getApplicationContext(),
                            this.getString(R.string.flurry_analysis_hour),
                            VariableClass.getCurrentHour() + "時",
                            analyticsVoice.getScript());
                }
            }
            // Set after every lookup has run, so this block runs once per activity instance.
            analyticsLogged = true;
        }

        // Playback is requested on every call, first play and replay alike, whenever the player
        // was obtained.
        if (alarmController != null) {
            alarmController.playAlarmVoice(alarm);
        }
    }

    /**
     * Picks the picture shown behind the clock. With no group set, it shows the setting's own
     * illustration by illustNo; with a group, it draws at random among unlocked illustrations.
     */
    private void setAlarmIllust() {
        IllustData image = null;
        if (alarm.getAlarmGroup() != AlarmSetting.UNSET) {
            RealmResults<IllustData> resultList = VariableClass.getRealm(this.getApplicationContext())
                    .where(IllustData.class)
                    .equalTo("unlockFlag", true)
                    .findAll();

            // Each of ONE to FOUR narrows the unlocked list to its own five consecutive category
            // ids; any other group value keeps every unlocked illustration.
            if (alarm.getAlarmGroup() == AlarmSetting.ONE) {
                resultList = resultList.where()
                        .equalTo("illustCategory", 1002)
                        .or()
                        .equalTo("illustCategory", 1003)
                        .or()
                        .equalTo("illustCategory", 1004)
                        .or()
                        .equalTo("illustCategory", 1005)
                        .or()
                        .equalTo("illustCategory", 1006)
                        .findAll();
            } else if (alarm.getAlarmGroup() == AlarmSetting.TWO) {
                resultList = resultList.where()
                        .equalTo("illustCategory", 1007)
                        .or()
                        .equalTo("illustCategory", 1008)
                        .or()
                        .equalTo("illustCategory", 1009)
                        .or()
                        .equalTo("illustCategory", 1010)
                        .or()
                        .equalTo("illustCategory", 1011)
                        .findAll();
            } else if (alarm.getAlarmGroup() == AlarmSetting.THREE) {
                resultList = resultList.where()
                        .equalTo("illustCategory", 1012)
                        .or()
                        .equalTo("illustCategory", 1013)
                        .or()
                        .equalTo("illustCategory", 1014)
                        .or()
                        .equalTo("illustCategory", 1015)
                        .or()
                        .equalTo("illustCategory", 1016)
                        .findAll();
            } else if (alarm.getAlarmGroup() == AlarmSetting.FOUR) {
                resultList = resultList.where()
                        .equalTo("illustCategory", 1017)
                        .or()
                        .equalTo("illustCategory", 1018)
                        .or()
                        .equalTo("illustCategory", 1019)
                        .or()
                        .equalTo("illustCategory", 1020)
                        .or()
                        .equalTo("illustCategory", 1021)
                        .findAll();
            }
            // nextInt(size) yields an index from 0 to size-1; with three matches, for example, it
            // picks index 0, 1 or 2 with equal chance.
            image = resultList.get(new Random().nextInt(resultList.size()));
            ImageView imageView = (ImageView) findViewById(R.id.call_from_alarm_image);
            // The old drawable is cleared first so the view lets go of the previous bitmap before
            // the new one is decoded.
            imageView.setImageDrawable(null);

            byte[] bytes = VariableClass.readResourceBytes(image, false, this);
            // When no bytes are returned, the view is left empty instead of decoding.
            imageView.setImageBitmap(bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null);
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.call_from_alarm_image);
            imageView.setImageDrawable(null);
            image = VariableClass.getRealm(this.getApplicationContext())
                    .where(IllustData.class)
                    .equalTo("illustNo", alarm.getIllustNo())
                    .findFirst();
            byte[] bytes = VariableClass.readResourceBytes(image, false, this);
            imageView.setImageBitmap(bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null);
            // Only this fixed-illustration branch logs which picture was shown.
            VariableClass.logSimpleEvent(this.getApplicationContext(),
                    this.getString(R.string.flurry_alarm),
                    this.getString(R.string.flurry_alarm_illust),
                    image.getName());
        }
    }

    /**
     * Runs on the vibrateTimer thread: it cancels the current vibration and blocks any later
     * restart.
     */
    private void onVibrateFinished() {
        stopVibration();
        vibrationStopped = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only a back key press is intercepted; other keys and all key releases go to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (alarmController != null) {
                        // Back silences the alarm and moves the task behind others instead of
                        // finishing. Unlike the stop button, it neither sets dismissed nor opens
                        // MainActivity.
                        alarmController.stopPlayback(VoicePlayer.PlayState.ALL, this.getClass().getName());
                    }
                    stopVibration();
                    cancelSnoozeTimer();
                    moveTaskToBack(true);
                    // Returning true consumes the press, so the default back handling, which would
                    // finish the activity, does not run.
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void startVibration() {
        if (vibrationStopped) return;

            // The service handle is kept so stopVibration can cancel it later from the cutoff, the
            // listener or onDestroy.
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(vibratePattern, 0);

    }

    public void stopVibration() {
        // Does nothing until startVibration has obtained the service.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Listener callback from VoicePlayer: vibration stops when it reports the alarm finished, so
     * vibration does not outlast the voice.
     */
    @Override
    public void onAlarmFinished() {
        stopVibration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isLandscape = false;
        // Only the landscape case changes anything; the other branches just log.
        switch (getApplicationContext().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                Log.d("alarm receive ", "PORTRAIT");
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                Log.d("alarm receive ", "LANDSCAPE");
                isLandscape = true;
                break;
            }
            case Configuration.ORIENTATION_UNDEFINED: {
                Log.d("alarm receive ", "UNDEFINED");
                break;
            }
            default: {
                Log.d("alarm receive ", "DEFAULT");
                break;
            }
        }
        // Portrait is requested in every case; a landscape start returns right after, so nothing
        // below, including setContentView, runs in that instance.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (isLandscape) return;


        // Storage and the database are prepared before any query below.
        VariableClass.restoreMountPath(this.getApplicationContext());
        VariableClass.getRealm(this.getApplicationContext());

        heavyFont = Typeface.createFromAsset(this.getApplicationContext().getAssets(), this.getApplicationContext().getString(R.string.font_heavy));

        // レイアウト全画面化
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ロック画面にのせる
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);


        // Together with show-when-locked, this lets the alarm screen appear over a lock screen and
        // dismiss it when it is not secure.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        // Keeps the display on for as long as this window is visible, independent of the wake lock
        // below.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call_from_alarm);

        PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Acquiring this lock turns the screen on; ON_AFTER_RELEASE keeps it lit for a while after
        // release.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");
        // power_on_time is in seconds, so a value of 30 gives a 30000 ms timeout.
        int POWER_ON_TIME = getResources().getInteger(R.integer.power_on_time) * 1000;
        wl.acquire(POWER_ON_TIME);

        alarmController = VoicePlayer.getInstance(this.getApplicationContext());
        // The setting id comes from the intent extra named by alarm_setting_no, defaulting to 0
        // when absent; the first matching row is used.
        alarm = VariableClass.getRealm(this.getApplicationContext())
                .where(AlarmSetting.class)
                .equalTo("id", getIntent().getIntExtra(this.getString(R.string.alarm_setting_no), 0))
                .findAll()
                .get(0);

        setAlarmIllust();

        ImageButton button = (ImageButton) findViewById(R.id.call_from_alarm_back_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alarmController != null) {
                        // Inside the listener, this is the anonymous OnClickListener, so the class
                        // name passed here differs from the activity name passed on the back and
                        // home paths.
                        alarmController.stopPlayback(VoicePlayer.PlayState.ALL, this.getClass().getName());
                    }
                    stopVibration();
                    cancelSnoozeTimer();
                    // Marks the instance so any later logAlarmAnalytics call returns at once.
                    dismissed = true;

                    // Returns to MainActivity with the alarm-receiver extra set. NEW_TASK is
                    // needed because the start goes through the application context, and CLEAR_TOP
                    // drops any activities above an existing MainActivity.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra(getApplicationContext().getString(R.string.intent_alarm_receiver), true);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
                    // PendingIntent with request code 0.
                    PendingIntent pending = PendingIntent.getActivity(
                            getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    try {
                        // A failed send is only logged; by this point the alarm is already
                        // silenced.
                        pending.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        TextView textView = (TextView) findViewById(R.id.call_from_alarm_back_button_text);
        if (textView != null) {
            textView.setText(this.getString(R.string.call_from_alarm_stop_button_title));
        }

        // The listener is registered before the first playAlarmVoice, so onAlarmFinished is always
        // delivered to this instance.
        if (alarmController != null) {
            alarmController.setAlarmListener(this);
        }

        // The first playback and the once-only analytics run 500 ms later on the main thread,
        // after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                logAlarmAnalytics();
            }
        }, 500);

        //バイブレーションの設定
        if (alarm.getVibration()) {
            // Vibration starts right away, ahead of the delayed voice; the on or off choice is
            // logged either way.
            startVibration();
            VariableClass.logSimpleEvent(this.getApplicationContext(),
                    this.getString(R.string.flurry_alarm),
                    this.getString(R.string.flurry_alarm_vibration),
                    this.getString(R.string.flurry_on));
        } else {
            VariableClass.logSimpleEvent(this.getApplicationContext(),
                    this.getString(R.string.flurry_alarm),
                    this.getString(R.string.flurry_alarm_vibration),
                    this.getString(R.string.flurry_off));
        }

        ContextCompat.getColor(this.getApplicationContext(), R.color.white);
        ContextCompat.getColor(this.getApplicationContext(), R.color.sg_time_red_shadow);

        // Both date views get the heavy font in bold and receive their text at once, before the
        // first clock tick.
        dateOutlineText = (MagicTextView) findViewById(R.id.rightDateOutline);
        if (dateOutlineText != null) {
            dateOutlineText.setTypeface(heavyFont, Typeface.BOLD);
        }
        dateText = (MagicTextView) findViewById(R.id.rightDate);
        if (dateText != null) {
            dateText.setTypeface(heavyFont, Typeface.BOLD);
        }
        updateDateText();

        // 時刻表示を1秒ごとに現在時刻で更新
        timeOutlineText = (MagicTextView) findViewById(R.id.rightTimeOutlie);
        if (timeOutlineText != null) {
            timeOutlineText.setTypeface(heavyFont, Typeface.BOLD);
        }
        timeText = (MagicTextView) findViewById(R.id.rightTime);
        if (timeText != null) {
            timeText.setTypeface(heavyFont, Typeface.BOLD);
        }
        updateTimeText();

        if (clockTimer != null) {
            clockTimer = null;
        }
        // The first refresh comes after 1000 ms, then every 1000 ms; the timer thread only posts
        // work, because views may be touched only on the main thread.
        clockTimer = new Timer();
        clockTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A new handler and runnable are made on each tick, so onDestroy can remove only
                // the most recent one.
                clockHandler = new Handler(Looper.getMainLooper());
                clockHandler.post(clockRunnable = new Runnable() {
                    public void run() {
                        updateDateText();
                        updateTimeText();
                    }
                });
            }
        }, 1000, 1000);


        //バイブ止める
        if (vibrateTimer != null) {
            vibrateTimer = null;
        }
        // alarm_vibe_finish_time is in minutes: a value of 5 gives 300000 ms before the first
        // cutoff, which then repeats at that period while the timer runs.
        vibrateTimer = new Timer();
        vibrateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                onVibrateFinished();
            }
        }, getResources().getInteger(R.integer.alarm_vibe_finish_time) * 60 * 1000, getResources().getInteger(R.integer.alarm_vibe_finish_time) * 60 * 1000);

        // スヌーズ間隔ごとにアラームを再開する
        // With 0 or fewer snooze minutes nothing is posted and the alarm plays once. With 10
        // minutes it replays every 600000 ms.
        if (alarm.getSnooze() > 0) {
            snoozeHandler = new Handler(Looper.getMainLooper());
            snoozeHandler.postDelayed(snoozeRunnable = new Runnable() {
                public void run() {
                    restartAlarm();
                    // Re-posting itself with the same delay keeps the cycle going until its
                    // callbacks are removed.
                    snoozeHandler.postDelayed(this, alarm.getSnooze() * 60 * 1000);
                }
            }, alarm.getSnooze() * 60 * 1000);
        }

        // The snooze minutes are logged even when no snooze is scheduled.
        VariableClass.logSimpleEvent(this.getApplicationContext(),
                this.getString(R.string.flurry_alarm),
                this.getString(R.string.flurry_alarm_snooze),
                String.valueOf(alarm.getSnooze()));

        // The lock covers only setup; after this, the window's keep-screen-on flag holds the
        // display.
        wl.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the bitmap reference so the decoded image can be reclaimed. A landscape instance
        // set no layout, so it has no image view.
        ImageView imageView = (ImageView) findViewById(R.id.call_from_alarm_image);
        if (imageView != null) imageView.setImageDrawable(null);

        // Vibration is cancelled before the service handle is dropped.
        stopVibration();
        if (vibrator != null) {
            vibrator = null;
        }

        if (clockTimer != null) {
            // The timers are cancelled so no further tick posts work once the pending posts below
            // are removed.
            clockTimer.cancel();
            clockTimer = null;
        }

        if (clockHandler != null) {
            if (clockRunnable != null) {
                clockHandler.removeCallbacks(clockRunnable);
                clockRunnable = null;
            }
            clockHandler = null;
        }

        if (vibrateTimer != null) {
            vibrateTimer.cancel();
            vibrateTimer = null;
        }

        if (snoozeHandler != null) {
            if (snoozeRunnable != null) {
                // Removing the replay here stops snooze restarts after the screen is gone.
                snoozeHandler.removeCallbacks(snoozeRunnable);
                snoozeRunnable = null;
            }
            snoozeHandler = null;
        }

        if (dateOutlineText != null) {
            dateOutlineText = null;
        }
        if (dateText != null) {
            dateText = null;
        }
        if (timeOutlineText != null) {
            timeOutlineText = null;
        }
        if (timeText != null) {
            timeText = null;
        }

        if (alarm != null) {
            alarm = null;
        }

        if (heavyFont != null) {
            heavyFont = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // Silences the alarm without finishing the activity or setting dismissed.
        super.onUserLeaveHint();
        //ホームボタンで来ます
        if (alarmController != null) {
            alarmController.stopPlayback(VoicePlayer.PlayState.ALL, this.getClass().getName());
        }
        stopVibration();
        cancelSnoozeTimer();
    }
}
