/*
 * Drives the voice picker, the album and the wallpaper picker through their screens on the
 * first-run seed. The tests check that locked voices and illustrations lead to the shop or to
 * nothing, while unlocked ones preview, play or are returned. Sound is counted rather than heard:
 * the media info provider bumps played once per source handed to a player. Realm is fetched
 * through the current application on every call, and idle runs only what is already due.
 */
package jp.dranonex.gridmanalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.TimerSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

@RunWith(RobolectricTestRunner.class)
public class VoiceIllustJobsTest {

    // MainApplication.finalize closes the shared realm: the apps of earlier tests must not be collected
    private static final List<Application> APPS = new ArrayList<>();
    private Application app;
    /**
     * Number of sources the player has been handed in this test; it starts at 0 because each test
     * gets a new instance.
     */
    private int played;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Holding the application in the static list keeps it reachable for the whole run.
        APPS.add(app);
        VariableClass.initAnalytics(app);
        // only the voices under test sound
        VariableClass.saveSystemVoice(app.getString(R.string.system_voice_off), app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played++;
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @Test
    public void pickerPreviewsAndReturnsTheChosenVoiceToTheAlarmEditor() {
        realm().beginTransaction();
        // Alarm 1 with voice 10011 is what the editor opens at position 1 and what the picker's
        // choice replaces.
        realm().createObject(AlarmSetting.class, 1).setVoice1No(10011);
        realm().commitTransaction();
        Activity editor = Robolectric.buildActivity(SettingAlarmSetActivity.class,
                new Intent(app, SettingAlarmSetActivity.class).putExtra(app.getString(R.string.intent_position_int), 1)).setup().get();
        ((ListView) editor.findViewById(R.id.setting_alarm_set_listview)).performItemClick(null, 7, 7);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(SettingVoiceSetActivity.class, pick).setup().get();
        idle();
        // first character: 10011, 10012, then 20011 of the unbought first pack
        ListView voices = picker.findViewById(R.id.setting_voice_set_listview);
        // Tapping the locked row asks first, and OK on that dialog starts the shop instead of
        // selecting the voice.
        voices.getAdapter().getView(2, null, voices).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        View row = voices.getAdapter().getView(1, null, voices);
        // The row's preview button plays without choosing, so played is 1 and the picker stays
        // open until the row itself is tapped.
        row.findViewById(R.id.custom_listview_voice_select_image_button).performClick();
        assertEquals(1, played);
        row.performClick();
        assertTrue(picker.isFinishing());
        // The picker's code and intent are handed to the editor by hand, since the two activities
        // were built separately.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // Leaving with back stores the edit, turning voice1No from 10011 into 10012, the second
        // row.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(10012, realm().where(AlarmSetting.class).equalTo("id", 1).findFirst().getVoice1No());
    }

    @Test
    public void lockedAlbumVoiceOpensTheShopInsteadOfPlaying() {
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ((ViewPager) album.findViewById(R.id.album_viewpager)).setCurrentItem(1);
        idle();
        ListView voices = album.findViewById(R.id.setting_voice_set_listview);
        voices.getAdapter().getView(2, null, voices).performClick();
        idle();
        // The locked row played nothing; only the dialog's OK leads on, to the shop.
        assertEquals(0, played);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        voices.getAdapter().getView(0, null, voices).findViewById(R.id.custom_listview_album_voice_image_button).performClick();
        assertEquals(1, played);
    }

    // the flag switched on in a translated build, the device now Japanese (no translation file)
    @Test
    @Config(qualifiers = "ja")
    public void albumShowsThePlainNameWhenTheTranslateFlagIsOnButThisBuildHasNoTranslation() {
        // commit, unlike apply, writes the flag before the album reads it.
        app.getSharedPreferences(app.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.shared_preferences_translate_flag), 1).commit();
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ((ViewPager) album.findViewById(R.id.album_viewpager)).setCurrentItem(1);
        idle();
        ListView voices = album.findViewById(R.id.setting_voice_set_listview);
        View row = voices.getAdapter().getView(0, null, voices);
        // With a Japanese locale and no translation file for it, row 0 shows the voice's plain
        // title.
        assertEquals("おはよう1", ((TextView) row.findViewById(R.id.custom_listview_album_voice_title)).getText().toString());
    }

    @Test
    public void recreatedPickerStillPreviewsAVoice() {
        ActivityController<SettingVoiceSetActivity> picker = Robolectric.buildActivity(SettingVoiceSetActivity.class).setup();
        // recreate destroys the picker and builds a new one; the row taken afterwards belongs to
        // the new instance, and its preview must still reach the player.
        picker.recreate();
        idle();
        ListView voices = picker.get().findViewById(R.id.setting_voice_set_listview);
        voices.getAdapter().getView(0, null, voices).findViewById(R.id.custom_listview_voice_select_image_button).performClick();
        assertEquals(1, played);
    }

    @Test
    public void albumOpensAndSetsOnlyUnlockedIllustrations() {
        realm().beginTransaction();
        // A random wallpaper flag is set first so the long-press setting below can be seen
        // clearing it to UNSET.
        realm().where(MainSetting.class).findFirst().setRandomTopWallpaperFlag(MainSetting.ROLE_TYPE_1);
        realm().commitTransaction();
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        // illustrations 0 and 1 come unlocked, 2 needs the first pack
        AdapterView<?> grid = album.findViewById(R.id.album_illust_gridview);
        // Tapping locked illustration 2 starts nothing; tapping 1 opens the viewer with its number
        // as the extra.
        grid.performItemClick(null, 2, 2);
        assertNull(shadowOf(album).getNextStartedActivity());
        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(1, view.getIntExtra("ACT_ILLUST_ACTIVITY", -1));
        Activity viewer = Robolectric.buildActivity(IllustActivity.class, view).setup().get();
        viewer.findViewById(R.id.illust_activity_gImageView).performClick();
        assertTrue(viewer.isFinishing());

        // The long-press listener returns false for locked 2 and true for unlocked 0, which then
        // asks for confirmation.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2));
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        MainSetting setting = realm().where(MainSetting.class).findFirst();
        assertEquals(0, setting.getHomeIllustNo());
        assertEquals(MainSetting.UNSET, setting.getRandomTopWallpaperFlag());
    }

    @Test
    public void wallpaperPickerReturnsOnlyAnUnlockedIllustration() {
        Activity picker = Robolectric.buildActivity(SettingEtcWallpaperSetActivity.class).setup().get();
        idle();
        AdapterView<?> grid = picker.findViewById(R.id.setting_etc_wallpaper_gridview);
        // The child view is passed along with the position; the locked tile leaves the picker
        // open.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertFalse(picker.isFinishing());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The unlocked tile finishes with the illustration result code and its number, 1, under
        // the setting_alarm_set_illust key.
        assertEquals(app.getResources().getInteger(R.integer.result_code_alarm_setting_illust), shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra(app.getString(R.string.setting_alarm_set_illust), -1));
    }

    @Test
    public void randomTimerVoicesSkipALockedPackAndWorkWithOneVoice() {
        realm().beginTransaction();
        for (VoiceData voice : realm().where(VoiceData.class).findAll()) {
            // Only 10011 and 30011 take part in the random choice.
            voice.setTimerRandomFlag(voice.getId() == 10011 || voice.getId() == 30011);
        }
        // the second pack's voice would come from the expansion file, not mounted here: picking it stops the queue
        realm().where(VoiceData.class).equalTo("id", 30011).findFirst().setObbFlag(true);
        realm().where(TimerSetting.class).findFirst().setRandomVoice(true);
        realm().commitTransaction();
        VoicePlayer.getInstance(app).playTimerVoice();
        // Five seconds leave room for several 1000 ms voices; the count of 3 fixes how many
        // sources the queue hands the player on this seed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, played);
    }

    private static Realm realm() {
        // Looked up from the current application on each call rather than kept in a field.
        return VariableClass.getRealm(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs the tasks already due without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
