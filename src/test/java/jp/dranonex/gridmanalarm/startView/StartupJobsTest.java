/*
 * Robolectric tests of the app's start-up and home screen. They check that a first launch seeds
 * the Realm catalogue once, that an OBB file found on disk is mounted and leads to MainActivity,
 * and that a missing OBB leads to the downloader. They also check the home page's taps, buttons
 * and wallpaper. Before each test, device prepares the fake device, and settle runs after each
 * launch so that posted frames and tasks complete. Tests that need the home screen go through
 * home, which must place the OBB file before AllInitilizedActivity runs, because that activity
 * chooses the next screen by it.
 */
package jp.dranonex.gridmanalarm.startView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.realm.Realm;
import jp.dranonex.gridmanalarm.AlbumActivity;
import jp.dranonex.gridmanalarm.CallFromAlarmActivity;
import jp.dranonex.gridmanalarm.CallFromTimerActivity;
import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.SettingActivity;
import jp.dranonex.gridmanalarm.ShadowObbStorageManager;
import jp.dranonex.gridmanalarm.ShopActivity;
import jp.dranonex.gridmanalarm.TopCropImageView;
import jp.dranonex.gridmanalarm.etc.ObbDownloaderActivity;
import jp.dranonex.gridmanalarm.etc.ObbDownloaderService;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowObbStorageManager.class)
public class StartupJobsTest {
    /**
     * RuntimeEnvironment.getApplication gives the application Robolectric made for the current
     * test, and JUnit builds a new test instance per method, so each test starts with its own.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        device(app);
    }

    /** What a device gives a start that Robolectric lacks: a signed install, the tone decoded; tasks run in turn and frames come only as time passes. */
    static void device(Application app) {
        // Gives the installed package one one-byte signature, so code that reads the package's
        // signatures finds one instead of an empty array.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(new byte[]{1})};
        // AsyncTask work runs at once on the thread that executes it rather than on a pool, so its
        // outcome depends only on how far the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the choreographer paused, frame callbacks wait until the main looper's clock is
        // moved on, which is the job of settle.
        ShadowChoreographer.setPaused(true);
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no prepare delay.
        // Without it, ShadowMediaPlayer rejects a data source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Frames come only as time passes: the main thread runs ten frames' time, each frame letting the work held behind it through. */
    static void settle() {
        // Ten passes of 17 ms move the clock 170 ms in all. Each idleFor runs what has become due,
        // so work posted from one frame still runs in a later pass.
        for (int frame = 0; frame < 10; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** The OBB file as a licensed download leaves it. */
    static void obbInPlace(Application app) throws Exception {
        // Name and folder come from Helpers with mainFile true, e.g. main.<obb_ver>.<package>.obb
        // under Android/obb/<package> on external storage.
        File obb = new File(Helpers.getSaveFilePath(app), Helpers.getExpansionAPKFileName(app, true, app.getResources().getInteger(R.integer.obb_ver)));
        // The folder does not exist on a fresh test filesystem, and RandomAccessFile throws rather
        // than create missing parent folders.
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // Only the length is set, to the obb_filesize resource, so a size check such as
            // Helpers.doesFileExist passes while no real content is written.
            file.setLength(Long.parseLong(app.getString(R.string.obb_filesize)));
        }
    }

    /**
     * Runs the activity through create, start, resume and visible, then lets posted work run. It
     * returns the next activity started, or null if none was.
     */
    private Intent launch(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Puts the OBB file in place first. Without it, AllInitilizedActivity starts
     * ObbDownloaderActivity instead, and the MainActivity check below fails.
     */
    private ActivityController<MainActivity> home() throws Exception {
        obbInPlace(app);
        Intent main = launch(AllInitilizedActivity.class, null);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, main).setup();
        settle();
        return activity;
    }

    @Test
    public void firstStartSeedsTheCatalogueOnce() {
        // No OBB is in place, and only the seeding matters here, so the screen this launch starts
        // is ignored.
        launch(AllInitilizedActivity.class, null);
        Realm realm = VariableClass.getRealm(app);
        int voices = realm.where(VoiceData.class).findAll().size();
        // The voice whose id is the system_get_stamp_illust_chara2 resource must be among the
        // seeded rows.
        assertNotNull(realm.where(VoiceData.class).equalTo("id", app.getResources().getInteger(R.integer.system_get_stamp_illust_chara2)).findFirst());
        // A second start on the same Realm must add nothing: the voice count stays the same, with
        // one MainSetting row and 14 IllustData rows.
        launch(AllInitilizedActivity.class, null);
        assertEquals(voices, realm.where(VoiceData.class).findAll().size());
        assertEquals(1, realm.where(MainSetting.class).findAll().size());
        assertEquals(14, realm.where(IllustData.class).findAll().size());
    }

    @Test
    public void obbInPlaceIsMountedAndTheHomePageShows() throws Exception {
        MainActivity main = home().get();
        assertFalse(VariableClass.getMountPath().isEmpty());
        // The pager must open on index 1, the page held by HomeFragment.
        assertEquals(1, main.viewPager.getCurrentItem());
        // Every page in pagerAdapter.pages must have a view after settle, including the pages off
        // screen.
        for (Fragment page : main.pagerAdapter.pages) assertNotNull(page.getView());
        // The clock shows two digits, a colon and two digits, e.g. 07:05.
        assertTrue(((TextView) main.findViewById(R.id.home_time_outline)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(app.getString(R.string.home_next_alarm_no_set_text),
                ((TextView) main.findViewById(R.id.fragment_home_next_text)).getText().toString());
    }

    @Test
    public void withoutTheObbTheDownloadEndsUnlicensed() {
        // The service is created by hand, because Robolectric does not create services for bind or
        // start calls on its own.
        ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create().get();
        // A bindService for ObbDownloaderService now connects to this binder, so the downloader
        // client receives a Messenger to this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class), service.onBind(null));
        Intent download = launch(AllInitilizedActivity.class, null);
        assertEquals(ObbDownloaderActivity.class.getName(), download.getComponent().getClassName());
        Activity downloader = Robolectric.buildActivity(ObbDownloaderActivity.class, download).setup().get();
        // The first started service is skipped; the download service is expected as the second.
        shadowOf(app).getNextStartedService();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start intent, so onStartCommand is called directly, with
        // start id 1.
        service.onStartCommand(start, 0, 1);
        settle();
        String log = ((TextView) downloader.findViewById(R.id.log_id)).getText().toString();
        // The log text is the failure message, so a failing run shows what the screen wrote.
        assertTrue(log, log.endsWith("2f"));
    }

    @Test
    public void tappingTheHomePagePlaysAVoice() throws Exception {
        MainActivity main = home().get();
        ((View) main.findViewById(R.id.fragment_home_background).getParent()).performClick();
        // playerPrimary is private to VoicePlayer, so it is read by reflection; renaming that
        // field breaks this test.
        Field primary = VoicePlayer.class.getDeclaredField("playerPrimary");
        primary.setAccessible(true);
        // isPlaying can turn true only because device gives every source a duration and no prepare
        // delay.
        assertTrue(((MediaPlayer) primary.get(VoicePlayer.getInstance(app))).isPlaying());
    }

    @Test
    public void randomWallpaperByCharacterLeavesOutItsLevelTwoIllustrations() throws Exception {
        ActivityController<MainActivity> home = home();
        Realm realm = VariableClass.getRealm(app);
        // Realm accepts writes only inside a transaction; the changes reach the home screen after
        // commit.
        realm.beginTransaction();
        // Turns on random wallpaper with ROLE_TYPE_1, written through the realmSet$ accessor.
        realm.where(MainSetting.class).findFirst().realmSet$randomTopWallpaperFlag(MainSetting.ROLE_TYPE_1);
        realm.where(IllustData.class).equalTo("illustNo", 0).findFirst().setUnlockFlag(false);
        // Illustration 2 is unlocked, but at level 2, which the random pick must leave out.
        IllustData levelTwo = realm.where(IllustData.class).equalTo("illustNo", 2).findFirst();
        levelTwo.setUnlockFlag(true);
        levelTwo.setUnlockLevel(2);
        realm.commitTransaction();
        // Pause and resume make the home screen read the new settings and pick its wallpaper
        // again.
        home.pause().resume();
        settle();
        assertNotEquals(2, ((HomeFragment) home.get().pagerAdapter.pages.get(1)).illustId);
    }

    @Test
    public void homePageWithoutStoredSettingsShowsAndTakesTaps() throws Exception {
        obbInPlace(app);
        // AllInitilizedActivity seeds the MainSetting row; the next lines delete it before
        // MainActivity is built.
        Intent main = launch(AllInitilizedActivity.class, null);
        Realm realm = VariableClass.getRealm(app);
        realm.beginTransaction();
        realm.where(MainSetting.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        // This test has no assertions: it passes if setup, settle and the click run without
        // throwing.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle();
        ((View) home.findViewById(R.id.fragment_home_background).getParent()).performClick();
    }

    @Test
    public void homeWallpaperFitsEachImageItIsGiven() {
        TopCropImageView wallpaper = new TopCropImageView(app, null);
        wallpaper.setImageBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        wallpaper.layout(0, 0, 300, 300);
        // The view is laid out once per image, so the matrix read below belongs to this 100 × 400
        // bitmap.
        wallpaper.setImageBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        wallpaper.layout(0, 0, 300, 300);
        float[] matrix = new float[9];
        wallpaper.getImageMatrix().getValues(matrix);
        // A 100 px wide image in a 300 px wide view: 300 / 100 = 3 on the x axis.
        assertEquals(3, matrix[Matrix.MSCALE_X], 0.001);
        assertEquals(0, wallpaper.getPaddingLeft());
    }

    @Test
    public void homeButtonsOpenTheirScreensAndSleepStaysLocked() throws Exception {
        ActivityController<MainActivity> home = home();
        int[] buttons = {R.id.settingButton, R.id.shopButton, R.id.albumButton};
        Class<?>[] screens = {SettingActivity.class, ShopActivity.class, AlbumActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.get().findViewById(buttons[i]).performClick();
            // Each getNextStartedActivity takes its intent off the queue, so no intent from these
            // three buttons is left afterwards.
            assertEquals(screens[i].getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
            // Brings the home screen back to its resumed state before the next button is tried.
            home.pause().resume();
        }
        home.get().findViewById(R.id.sleepButton).performClick();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.popup_relative).getVisibility());
        // Null means sleep started no screen, since the three earlier intents were already taken.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void obbMountActivityRoutesAnAlarmAndATimer() {
        // Clears the mount path held in memory, so the path saved in preferences is its only
        // source.
        VariableClass.setMountPath("", app);
        app.getSharedPreferences(app.getString(R.string.shared_preferences_main_key), 0).edit()
                .putString(app.getString(R.string.shared_preferences_obb_mount_path), "/mnt/obb/main").commit();
        Intent alarm = launch(ObbMountActivity.class, new Intent("android.intent.action.FROM_ALARM").putExtra(app.getString(R.string.alarm_setting_no), 70));
        assertEquals(CallFromAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        // The alarm number 70 passes through unchanged to CallFromAlarmActivity.
        assertEquals(70, alarm.getIntExtra(app.getString(R.string.alarm_setting_no), 0));
        // The path saved in preferences becomes the mount path again.
        assertEquals("/mnt/obb/main", VariableClass.getMountPath());
        // ACTION_MAIN with intent_timer_receiver set to true takes the timer route instead.
        Intent timer = launch(ObbMountActivity.class, new Intent(Intent.ACTION_MAIN).putExtra(app.getString(R.string.intent_timer_receiver), true));
        assertEquals(CallFromTimerActivity.class.getName(), timer.getComponent().getClassName());
    }
}
