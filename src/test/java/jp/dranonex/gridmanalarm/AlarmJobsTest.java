/*
 * Drives the alarm screens under Robolectric and checks the results in Realm, AlarmManager, the
 * started intents, the vibrator and a MediaPlayer play count. Helpers build the settings list and
 * edit screens, fake the voice picker's result, fire the next scheduled PendingIntent and follow
 * the started intents through ObbMountActivity to the ringing screen. next computes the expected
 * trigger time for an alarm, and the tests compare it with what was scheduled.
 */
package jp.dranonex.gridmanalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.startView.MainActivity;
import jp.dranonex.gridmanalarm.startView.ObbMountActivity;

/** Alarm jobs driven through the screens: list, edit, schedule, ring, snooze, stop, boot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /**
     * The voice number returned as the picker's result in tuesdayAndThursday.
     */
    private static final int VOICE = 10011;
    private Application app;
    private ShadowAlarmManager alarmManager;
    /**
     * Counts each source the media info provider is asked about. ring sets it back to zero.
     */
    private int played;
    private ActivityController<CallFromAlarmActivity> ringing;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VariableClass.initAnalytics(app);
        // and the start-up may have scheduled the last test's alarms
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
        // The shadow is taken after cancelAll, so its scheduled list starts empty.
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the device holds the voice files; each one plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played++;
            // Duration 1000 ms, preparation delay 0, so each voice is ready at once and finishes
            // one clock second later.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /**
     * Runs only the main-looper tasks already due. The clock does not advance.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Realm realm() {
        return VariableClass.getRealm(RuntimeEnvironment.getApplication());
    }

    private SettingActivity settings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Moves the clock 2 seconds ahead so delayed start-up work on the list screen has run
        // before the test clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return settings;
    }

    private AlarmSetting add(SettingActivity settings) {
        settings.findViewById(R.id.setting_alarm_listview_addFloatingButton).performClick();
        idle();
        List<AlarmSetting> alarms = realm().where(AlarmSetting.class).findAll();
        // Takes the last stored alarm as the new one, so the test depends on findAll returning it
        // last.
        return alarms.get(alarms.size() - 1);
    }

    /** The first time after now at the alarm's hour and minute on one of the days. */
    private static long next(AlarmSetting alarm, Integer... days) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        time.set(Calendar.MINUTE, alarm.getMinute());
        time.set(Calendar.SECOND, 0);
        while (time.getTimeInMillis() <= System.currentTimeMillis() || !Arrays.asList(days).contains(time.get(Calendar.DAY_OF_WEEK))) {
            time.add(Calendar.DATE, 1);
        }
        return time.getTimeInMillis() / 1000;
    }

    /**
     * Collects the weekday of every scheduled trigger into a set, so several alarms on the same
     * weekday count once.
     */
    private TreeSet<Integer> scheduledDays() {
        TreeSet<Integer> days = new TreeSet<>();
        for (ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            days.add(time.get(Calendar.DAY_OF_WEEK));
        }
        return days;
    }

    private long nextScheduled() {
        // Needs an alarm set as an alarm clock, because getNextAlarmClock returns null when there
        // is none.
        return ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock().getTriggerTime() / 1000;
    }

    private SettingAlarmSetActivity edit(SettingActivity settings) {
        ListView list = settings.findViewById(R.id.setting_alarm_listview);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // peek leaves the intent queued, so back can still take it with getNextStartedActivity.
        return Robolectric.buildActivity(SettingAlarmSetActivity.class, shadowOf(settings).peekNextStartedActivity()).setup().get();
    }

    private void back(SettingActivity settings, SettingAlarmSetActivity edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Delivers a cancelled result for the edit screen's intent, as returning to the list
        // would. This also takes the intent off the queue.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
    }

    /** An alarm set through the screens for Tuesday and Thursday with one voice. */
    private AlarmSetting tuesdayAndThursday() {
        SettingActivity settings = settings();
        AlarmSetting alarm = add(settings);
        SettingAlarmSetActivity edit = edit(settings);
        ListView rows = edit.findViewById(R.id.setting_alarm_set_listview);
        // A new alarm repeats Monday to Friday, so turning Monday, Wednesday and Friday off on row
        // 4 leaves only Tuesday and Thursday.
        for (int day : new int[]{R.id.custom_listview_repeat_toggle_mon, R.id.custom_listview_repeat_toggle_wed, R.id.custom_listview_repeat_toggle_fri}) {
            rows.getChildAt(4).findViewById(day).performClick();
        }
        // Row 7 opens the voice picker. The picker's answer is faked below with the app's result
        // code and VOICE.
        rows.performItemClick(rows.getChildAt(7), 7, 0);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), app.getResources().getInteger(R.integer.result_code_alarm_setting),
                new Intent().putExtra(app.getString(R.string.intent_setting_alarm), VOICE));
        back(settings, edit);
        return alarm;
    }

    /** Fires the next scheduled alarm and follows it to the ringing screen. */
    private CallFromAlarmActivity ring() throws Exception {
        played = 0;
        // Sends the earliest scheduled PendingIntent, as the system would at trigger time.
        alarmManager.getNextScheduledAlarm().operation.send();
        idle();
        // The receiver starts ObbMountActivity, which starts the ringing screen. started checks
        // each screen in turn.
        Robolectric.buildActivity(ObbMountActivity.class, started(ObbMountActivity.class)).setup();
        ringing = Robolectric.buildActivity(CallFromAlarmActivity.class, started(CallFromAlarmActivity.class)).setup();
        return ringing.get();
    }

    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails if the next started screen is a different one, and takes that intent off the
        // queue.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @After
    public void stopRinging() {
        // Pausing, stopping and destroying the ringing screen keeps its playback and timers out of
        // the next test.
        if (ringing != null) ringing.pause().stop().destroy();
    }

    @Test
    public void addedAlarmIsStoredAndScheduledForItsNextTime() {
        AlarmSetting alarm = add(settings());

        assertEquals(1, realm().where(AlarmSetting.class).findAll().size());
        assertTrue(alarm.getAlarmOn());
        // A new alarm must be on, repeat on weekdays and be scheduled for its next weekday time.
        assertEquals(next(alarm, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY), nextScheduled());
        Intent fired = shadowOf(alarmManager.peekNextScheduledAlarm().operation).getSavedIntent();
        // The fired intent must carry the alarm's id, which is how the ringing path finds its
        // settings.
        assertEquals(alarm.getId(), fired.getIntExtra(app.getString(R.string.alarm_setting_no), 0));
    }

    @Test
    public void editedWeekdaysAreTheOnlyDaysScheduled() {
        AlarmSetting alarm = tuesdayAndThursday();

        assertEquals(new TreeSet<>(Arrays.asList(Calendar.TUESDAY, Calendar.THURSDAY)), scheduledDays());
        assertEquals(next(alarm, Calendar.TUESDAY, Calendar.THURSDAY), nextScheduled());
    }

    @Test
    public void editsLeftWithTheHomeKeyAreStored() throws Exception {
        SettingActivity settings = settings();
        AlarmSetting alarm = add(settings);
        ListView list = settings.findViewById(R.id.setting_alarm_listview);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ActivityController<SettingAlarmSetActivity> edit = Robolectric.buildActivity(SettingAlarmSetActivity.class, shadowOf(settings).peekNextStartedActivity()).setup();
        ((ListView) edit.get().findViewById(R.id.setting_alarm_set_listview)).getChildAt(4).findViewById(R.id.custom_listview_repeat_toggle_sun).performClick();
        // Only pause and stop are run, without the back key, as when the user leaves with the home
        // key. The edit must be saved by then.
        edit.pause().stop();

        File copy = new File(app.getFilesDir(), "restart.realm");
        Files.copy(new File(app.getFilesDir(), app.getString(R.string.realmName)).toPath(), copy.toPath());
        // Opening a copy of the realm file checks what was written to disk, not just what the live
        // Realm holds.
        Realm restarted = Realm.getInstance(new RealmConfiguration.Builder().name(copy.getName()).build());
        assertTrue(restarted.where(AlarmSetting.class).equalTo("id", alarm.getId()).findFirst().getIsSunday());
    }

    @Test
    public void recreatedListStillDeletesTheLongPressedAlarm() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        add(controller.get());
        // Recreating the list screen checks that the long-press handler works on the new
        // instance's list.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = controller.get().findViewById(R.id.setting_alarm_listview);
        // The listener is called directly. The OK button on the confirmation dialog then does the
        // delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        idle();

        assertEquals(0, realm().where(AlarmSetting.class).findAll().size());
    }

    @Test
    public void switchingAnAlarmOffCancelsIt() {
        SettingActivity settings = settings();
        AlarmSetting alarm = add(settings);
        ListView list = settings.findViewById(R.id.setting_alarm_listview);
        list.getChildAt(0).findViewById(R.id.cell_alarm_switch).performClick();

        assertFalse(alarm.getAlarmOn());
        // This was the only alarm, so switching it off must leave nothing scheduled.
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmBroadcastOpensTheRingingScreenAndPlaysTheVoiceLoopCountTimes() throws Exception {
        tuesdayAndThursday();
        ring();
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Each play takes one clock second, so 10 seconds leaves room for every loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(app.getResources().getInteger(R.integer.alarm_loop_count), played);
    }

    @Test
    public void randomVoicesFromACategoryOfTwoStillRing() throws Exception {
        AlarmSetting alarm = tuesdayAndThursday();
        // Realm needs a write transaction to change a managed object.
        realm().beginTransaction();
        // the second category has 10021 and 10022 until a pack is bought
        alarm.setVoiceRandomFlag(AlarmSetting.TWO);
        realm().commitTransaction();
        ring();
        // 30 seconds of clock leaves room for every play counted below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals(3 * app.getResources().getInteger(R.integer.alarm_loop_count), played);
    }

    @Test
    public void ringingScreenStartedInLandscapeTurnsToPortraitAndCloses() throws Exception {
        tuesdayAndThursday();
        // Switched to landscape before the ringing screen starts, so the test checks the
        // orientation it requests when started sideways.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ring().getRequestedOrientation());
        ringing.pause().stop().destroy();
        // Already torn down here, so it is cleared to stop the @After method from destroying it
        // twice.
        ringing = null;
    }

    @Test
    public void stopLandsOnMainActivity() throws Exception {
        tuesdayAndThursday();
        ring().findViewById(R.id.call_from_alarm_back_button).performClick();

        // Stopping the alarm must open MainActivity with intent_alarm_receiver set to true.
        assertTrue(started(MainActivity.class).getBooleanExtra(app.getString(R.string.intent_alarm_receiver), false));
    }

    @Test
    public void snoozeReplaysTheAlarmAfterTheSnoozeMinutes() throws Exception {
        AlarmSetting alarm = tuesdayAndThursday();
        ring();
        // The 10 seconds let the first ring finish before the count is cleared. Example with a
        // 5-minute snooze: 10 s plus 289 s makes 299 s since the ring, with nothing played yet; 2
        // more seconds make 301 s, by which point the replay must have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        played = 0;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(alarm.getSnooze()).minusSeconds(11));
        assertEquals(0, played);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(played > 0);
    }

    @Test
    public void bootAndUpdateRescheduleTheStoredWeeklyAndOneShotAlarms() {
        Realm realm = realm();
        realm.beginTransaction();
        // Primary keys 10 and 20. One alarm repeats on Saturday at 6; the other is a one-shot
        // alarm at its next 7 o'clock, stored in milliseconds.
        AlarmSetting weekly = realm.createObject(AlarmSetting.class, 10);
        weekly.setHour(6);
        weekly.setIsSaturday(true);
        weekly.setAlarmOn(true);
        AlarmSetting once = realm.createObject(AlarmSetting.class, 20);
        once.setHour(7);
        once.setOnceAlarmTime(next(once, 1, 2, 3, 4, 5, 6, 7) * 1000);
        once.setAlarmOn(true);
        realm.commitTransaction();

        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
            app.sendBroadcast(new Intent(action));
            idle();
            TreeSet<Long> times = new TreeSet<>();
            for (ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) times.add(alarm.getTriggerAtMs() / 1000);
            // The action is the failure message, so a failure shows which broadcast missed the
            // alarm.
            assertTrue(action, times.contains(next(weekly, Calendar.SATURDAY)));
            assertTrue(action, times.contains(next(once, 1, 2, 3, 4, 5, 6, 7)));
        }
    }

    @Test
    public void addingPastTheMaximumIsRefused() {
        SettingActivity settings = settings();
        int max = app.getResources().getInteger(R.integer.max_alarm_setting);
        // The loop adds one alarm more than the maximum. That last add must be refused, with a
        // dialog instead of a new row.
        for (int i = 0; i <= max; i++) add(settings);

        assertEquals(max, realm().where(AlarmSetting.class).findAll().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
