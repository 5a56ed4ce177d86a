package jp.dranonex.gridmanalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.TimerSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

@RunWith(RobolectricTestRunner.class)
public class VoiceIllustJobsTest {

    // MainApplication.finalize closes the shared realm: the apps of earlier tests must not be collected
    private static final List<Application> APPS = new ArrayList<>();
    private Application app;
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        APPS.add(app);
        clear(VariableClass.class, "realm");
        clear(VoicePlayer.class, "instance");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        File obb = new File(app.getFilesDir(), "obb");
        VariableClass.setMountPath(obb.getPath(), app);
    }

    @Test
    public void pickerPreviewsAndReturnsTheChosenVoiceToTheAlarmEditor() throws Exception {
        realm().beginTransaction();
        voice(10011, 1001);
        voice(10012, 1001);
        voice(20011, 2001);
        voice(17151, 0).setFileName("x.enc");
        voice(17152, 0).setFileName("x.enc");
        AlarmSetting alarm = realm().createObject(AlarmSetting.class, 1);
        alarm.setVoice1No(10011);
        realm().commitTransaction();
        Activity editor = Robolectric.buildActivity(SettingAlarmSetActivity.class,
                new Intent(app, SettingAlarmSetActivity.class).putExtra(app.getString(R.string.intent_position_int), 1)).setup().get();
        ListView rows = editor.findViewById(R.id.setting_alarm_set_listview);
        rows.performItemClick(null, 7, 7);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(SettingVoiceSetActivity.class.getName(), pick.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(SettingVoiceSetActivity.class, pick).setup().get();
        idle();
        ListView voices = picker.findViewById(R.id.setting_voice_set_listview);
        voices.getAdapter().getView(2, null, voices).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        View row = voices.getAdapter().getView(1, null, voices);
        row.findViewById(R.id.custom_listview_voice_select_image_button).performClick();
        assertEquals(1, played.size());
        row.performClick();
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(10012, realm().where(AlarmSetting.class).equalTo("id", 1).findFirst().getVoice1No());
    }

    @Test
    public void lockedVoiceOpensTheShopInsteadOfPlaying() throws Exception {
        realm().beginTransaction();
        voice(10011, 1001);
        voice(20011, 2001);
        voice(17041, 0).setFileName("x.enc");
        voice(17042, 0).setFileName("x.enc");
        voice(17151, 0).setFileName("x.enc");
        voice(17152, 0).setFileName("x.enc");
        realm().commitTransaction();
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        // tab 1: voices of the first character
        ((android.support.v4.view.ViewPager) album.findViewById(R.id.album_viewpager)).setCurrentItem(1);
        idle();
        ListView voices = album.findViewById(R.id.setting_voice_set_listview);
        voices.getAdapter().getView(1, null, voices).performClick();
        idle();
        assertEquals(0, played.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        idle();
        assertEquals(ShopActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        View row = voices.getAdapter().getView(0, null, voices);
        row.findViewById(R.id.custom_listview_album_voice_image_button).performClick();
        assertEquals(1, played.size());
    }

    @Test
    public void albumOpensAndSetsOnlyUnlockedIllustrations() {
        realm().beginTransaction();
        illust(1, true);
        illust(2, false);
        realm().createObject(MainSetting.class, 1).setRandomTopWallpaperFlag(MainSetting.ROLE_TYPE_1);
        realm().commitTransaction();
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        AdapterView<?> grid = album.findViewById(R.id.album_illust_gridview);
        grid.performItemClick(null, 1, 2);
        assertNull(shadowOf(album).getNextStartedActivity());
        grid.performItemClick(null, 0, 1);
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(1, view.getIntExtra("ACT_ILLUST_ACTIVITY", 0));
        Activity viewer = Robolectric.buildActivity(IllustActivity.class, view).setup().get();
        viewer.findViewById(R.id.illust_activity_gImageView).performClick();
        assertTrue(viewer.isFinishing());

        assertTrue(!grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 2));
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 1));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        MainSetting setting = realm().where(MainSetting.class).findFirst();
        assertEquals(1, setting.getHomeIllustNo());
        assertEquals(MainSetting.UNSET, setting.getRandomTopWallpaperFlag());
    }

    @Test
    public void wallpaperPickerReturnsOnlyAnUnlockedIllustration() {
        realm().beginTransaction();
        illust(1, false);
        illust(2, true);
        realm().commitTransaction();
        Activity picker = Robolectric.buildActivity(SettingEtcWallpaperSetActivity.class).setup().get();
        idle();
        GridView grid = picker.findViewById(R.id.setting_etc_wallpaper_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 1);
        assertTrue(!picker.isFinishing());
        grid.performItemClick(grid.getChildAt(1), 1, 2);
        assertEquals(app.getResources().getInteger(R.integer.result_code_alarm_setting_illust), shadowOf(picker).getResultCode());
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra(app.getString(R.string.setting_alarm_set_illust), 0));
    }

    @Test
    public void randomTimerVoicesSkipALockedPackAndWorkWithOneVoice() throws Exception {
        realm().beginTransaction();
        voice(10011, 1001).setTimerRandomFlag(true);
        // a locked pack-2 voice whose file this device lacks: picking it would stop the queue
        voice(30011, 3001).setTimerRandomFlag(true);
        new File(VariableClass.getMountPath(), "voice/30011.ogg").delete();
        TimerSetting timer = new TimerSetting();
        timer.setRandomVoice(true);
        realm().copyToRealm(java.util.Collections.singletonList(timer));
        realm().commitTransaction();
        VoicePlayer.getInstance(app).playTimerVoice();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(3, played.size());
    }

    private static Realm realm() {
        return VariableClass.getRealm(RuntimeEnvironment.getApplication());
    }

    private VoiceData voice(int id, int category) throws Exception {
        VoiceData voice = new VoiceData();
        Field key = VoiceData.class.getDeclaredField("id");
        key.setAccessible(true);
        key.setInt(voice, id);
        voice.setCategoryID(category);
        voice.setName("v" + id);
        voice.setAlbumFlag(true);
        voice.setTime(1);
        voice.setAlbumSortNo(id);
        voice.setObbFlag(true);
        voice.setDirectory("voice");
        voice.setFileName(id + ".ogg");
        realm().copyToRealm(java.util.Collections.singletonList(voice));
        File file = new File(VariableClass.getMountPath(), "voice/" + id + ".ogg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return voice;
    }

    private void illust(int no, boolean unlocked) {
        IllustData illust = realm().createObject(IllustData.class, no);
        illust.setUnlockFlag(unlocked);
        illust.setName("i" + no);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
