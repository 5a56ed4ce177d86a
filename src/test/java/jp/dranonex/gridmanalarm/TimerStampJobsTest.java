/*
 * Drives the timer page and the stamp card through real screens on the first-run seed, checking
 * what is scheduled, stored, shown and heard. Setup replaces each voice file's bytes with its id
 * text and records what the player is handed, so a test compares played ids. idle moves the shared
 * clock in 100 ms steps. The helpers open MainActivity, start a one-minute timer, or ring and stop
 * alarm 1 to reach the stamp card.
 */
package jp.dranonex.gridmanalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import jp.dranonex.gridmanalarm.Receiver.AlarmReceiver;
import jp.dranonex.gridmanalarm.Receiver.TimerReceiver;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.StampData;
import jp.dranonex.gridmanalarm.model.TimerSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;
import jp.dranonex.gridmanalarm.startView.MainActivity;
import jp.dranonex.gridmanalarm.startView.ObbMountActivity;

/** Timer page and stamp card driven through the screens, on the first-run seed. */
@RunWith(RobolectricTestRunner.class)
// the app's clock (System.currentTimeMillis) follows the looper's, as the timer's end time and its countdown share one clock
@Config(instrumentedPackages = "jp.dranonex.gridmanalarm")
public class TimerStampJobsTest {
    private Application app;
    private Realm realm;
    /**
     * Shadow of the system AlarmManager, read to see which broadcast is scheduled next and when.
     */
    private ShadowAlarmManager alarms;
    /** Contents of the voice files handed to the player, in order. */
    private final List<String> played = new ArrayList<>();

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VariableClass.initAnalytics(app);
        realm = VariableClass.getRealm(app);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        VariableClass.saveSystemVoice(app.getString(R.string.system_voice_chara1), app);
        // the card keeps turning, so frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        // Each source the player opens is read to a string, and that string is returned as the
        // source's key; since voiceFile writes the id as the content, voice 10011 shows up in
        // played as "10011".
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                played.add(new String(new FileInputStream(fd).readAllBytes()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return played.get(played.size() - 1);
        });
        // Every source lasts 500 ms with no preparation delay, so a queued voice ends and the next
        // one starts within a few idle steps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The device's expansion file of a voice: its own bytes, the voice id. */
    private void voiceFile(int id) throws IOException {
        File dir = new File(app.getFilesDir(), "obb/voice");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, id + ".ogg"))) {
            out.write(String.valueOf(id).getBytes());
        }
        // The mount path is files/obb, the parent of the voice directory, and the row below is
        // switched to read its fileName from there.
        VariableClass.setMountPath(dir.getParent(), app);
        realm.beginTransaction();
        // Precondition: the id must be a seeded VoiceData row, or findFirst gives null and
        // setObbFlag throws.
        VoiceData voice = realm.where(VoiceData.class).equalTo("id", id).findFirst();
        voice.setObbFlag(true);
        voice.setFileName(id + ".ogg");
        realm.commitTransaction();
    }

    private void idle(int millis) {
        // Stepping 100 ms at a time runs whatever each step posts before the clock moves on; the
        // time is rounded up to whole steps, so 250 gives three steps, or 300 ms.
        for (int t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(300);
        return main;
    }

    /** A one-minute timer started on the timer page. */
    private MainActivity startTimer() {
        MainActivity main = open(null);
        // Page 2 is the timer page, the one the timer broadcast test expects MainActivity to land
        // on.
        main.viewPager.setCurrentItem(2);
        idle(300);
        TimePicker picker = main.findViewById(R.id.timer_timePicker);
        // 0 h 1 min gives the 60000 ms the first test finds between now and the scheduled trigger.
        picker.setHour(0);
        picker.setMinute(1);
        main.findViewById(R.id.timer_startButton).performClick();
        return main;
    }

    private String shown(MainActivity main, int page, int id) {
        // Looked up inside the given page's view because ids such as popup_message occur on more
        // than one page.
        return ((TextView) main.pagerAdapter.pages.get(page).getView().findViewById(id)).getText().toString();
    }

    private TimerSetting timer() {
        // The seed holds one TimerSetting and one StampData, so findFirst returns that row.
        return realm.where(TimerSetting.class).findFirst();
    }

    private StampData stamp() {
        return realm.where(StampData.class).findFirst();
    }

    /** The main screen as the ringing alarm's stop button opens it. */
    private MainActivity stopAlarm() {
        AlarmReceiver.lastReceiveTime = 0;
        // Alarm number 1 matches the AlarmSetting that alarmSet creates. The back button starts
        // MainActivity, which is opened from that intent and given 3 s for the stamp popup and its
        // voice.
        CallFromAlarmActivity ringing = Robolectric.buildActivity(CallFromAlarmActivity.class,
                new Intent().putExtra(app.getString(R.string.alarm_setting_no), 1)).setup().get();
        ringing.findViewById(R.id.call_from_alarm_back_button).performClick();
        MainActivity main = open(shadowOf(app).getNextStartedActivity());
        idle(3000);
        return main;
    }

    private void alarmSet() {
        realm.beginTransaction();
        // Primary key 1 may exist only once, so a second call in the same test throws on the
        // duplicate key.
        realm.createObject(AlarmSetting.class, 1).setVoice1No(10011);
        realm.commitTransaction();
    }

    @Test
    public void startedTimerSchedulesItsBroadcastAndCountsDown() throws IOException {
        voiceFile(app.getResources().getInteger(R.integer.system_voice_timer_start_chara1));
        MainActivity main = startTimer();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger is exactly one minute after the start press, and its PendingIntent targets
        // TimerReceiver.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.triggerAtTime);
        assertEquals(TimerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        idle(2500);
        // 2500 ms after the start, 57.5 s remain, which shows as 00:00:57.
        assertEquals("00:00:57", shown(main, 2, R.id.timer_mainTimeTextview));
        // voiceFile wrote the start voice's file, so its id text is the first thing played.
        assertEquals(String.valueOf(app.getResources().getInteger(R.integer.system_voice_timer_start_chara1)), played.get(0));
    }

    @Test
    public void pauseKeepsTheRemainingTimeAndCancelClearsIt() {
        MainActivity main = startTimer();
        idle(10000);
        main.findViewById(R.id.timer_startButton).performClick();
        // Ten seconds of the minute ran, so 60000 − 10000 = 50000 ms is stored and the broadcast
        // is withdrawn.
        assertEquals(50000, timer().getLeftTime());
        assertNull(alarms.peekNextScheduledAlarm());
        idle(5000);
        main.findViewById(R.id.timer_startButton).performClick();
        // The 5 s spent paused do not count: the resumed trigger is still 50000 ms ahead.
        assertEquals(ShadowSystem.currentTimeMillis() + 50000, alarms.peekNextScheduledAlarm().triggerAtTime);
        main.findViewById(R.id.timer_cancelButton).performClick();
        assertEquals(0, timer().getLeftTime());
        assertEquals(0, timer().getEndUnixTime());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(View.VISIBLE, main.findViewById(R.id.timer_timePicker).getVisibility());
    }

    @Test
    public void timerBroadcastLandsOnTheTimerPageWithItsVoice() throws IOException {
        for (int id : new int[]{10011, 20011, 30011}) voiceFile(id);
        realm.beginTransaction();
        timer().writeTimerVoice1No(10011);
        timer().writeTimerVoice2No(20011);
        timer().writeTimerVoice3No(30011);
        realm.commitTransaction();
        // From here on, scheduled alarms fire when the clock passes them; 60100 ms takes the clock
        // 100 ms past the trigger.
        ShadowAlarmManager.setAutoSchedule(true);
        startTimer();
        idle(60100);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The broadcast's chain is followed by hand: each activity is built from the intent the
        // previous one started, ending in MainActivity.
        Robolectric.buildActivity(ObbMountActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Robolectric.buildActivity(CallFromTimerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(100);
        // Earlier sounds are dropped so that only what plays on the timer page is compared.
        played.clear();
        MainActivity main = open(shadowOf(app).getNextStartedActivity());
        assertEquals(2, main.getCurrentPage());
        assertEquals(1, VariableClass.getTimerLog(app));
        assertEquals(app.getString(R.string.dialog_timer_end), shown(main, 2, R.id.popup_message));
        assertFalse(timer().readOnOff());
        idle(2000);
        // Three voices of 500 ms each fit within the 2 s idle, and they play in the order of voice
        // slots 1 to 3.
        assertEquals(Arrays.asList("10011", "20011", "30011"), played);
    }

    @Test
    public void stoppedAlarmGivesOneStampThatDayAndNotASecond() throws IOException {
        int voice = app.getResources().getInteger(R.integer.system_get_stamp_chara1);
        voiceFile(voice);
        alarmSet();
        MainActivity main = stopAlarm();
        assertEquals(0, main.getCurrentPage());
        // A first stop that day moves progress from 0 to 1 and plays the stamp voice last.
        assertEquals(1, stamp().readProgress());
        assertEquals(app.getString(R.string.stamp_get_stamp_message), shown(main, 0, R.id.popup_message));
        assertEquals(String.valueOf(voice), played.get(played.size() - 1));
        stopAlarm();
        assertEquals(1, stamp().readProgress());
    }

    @Test
    public void fifthStampUnlocksTheRewardIllustration() throws IOException {
        int voice = app.getResources().getInteger(R.integer.system_get_stamp_illust_chara1);
        voiceFile(voice);
        alarmSet();
        realm.beginTransaction();
        // Progress 4 makes the next stamp the fifth: it wraps progress to 0, counts one
        // achievement and unlocks reward 1 only.
        stamp().writeProgress(4);
        realm.commitTransaction();
        MainActivity main = stopAlarm();
        assertEquals(0, stamp().readProgress());
        assertEquals(1, stamp().readArchivementCount());
        assertTrue(realm.where(IllustData.class).equalTo("illustNo", stamp().readReward1()).findFirst().unLockFlagIsEnabled(app));
        assertFalse(realm.where(IllustData.class).equalTo("illustNo", stamp().readReward2()).findFirst().unLockFlagIsEnabled(app));
        assertEquals(app.getString(R.string.stamp_get_illust_message), shown(main, 0, R.id.popup_message));
        assertEquals(String.valueOf(voice), played.get(played.size() - 1));
        // OK slides the card out and the next reward's card in
        main.pagerAdapter.pages.get(0).getView().findViewById(R.id.dialog_ok_buttonOK).performClick();
        idle(3000);
        // After the 3 s slide the popup is left INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.pagerAdapter.pages.get(0).getView().findViewById(R.id.popup_relative).getVisibility());
    }
}
