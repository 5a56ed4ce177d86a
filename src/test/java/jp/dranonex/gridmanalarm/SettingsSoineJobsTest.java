/*
 * Robolectric tests that drive the settings screen's etc and Soine tabs, buying the soine pack,
 * and soine mode itself, then check the results in Realm, in started intents and in whether any
 * voice is playing. The setup binds a billing store in place of the Play Store, gives every media
 * source a fixed length, and records each MediaPlayer created in the shared players list. Every
 * step that posts work is followed by run(), which advances the paused main looper clock in fixed
 * steps. Activities are built with Robolectric controllers. Rows are clicked by building fresh row
 * views from the adapters, and results from child activities are handed back with receiveResult.
 */
package jp.dranonex.gridmanalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.startView.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsSoineJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound below as the billing service. markBought makes later purchase queries report a SKU as
     * owned.
     */
    private final PlayStoreBillingStandIn store = new PlayStoreBillingStandIn(app);
    /**
     * Filled by the create listener with every MediaPlayer made during the test. playing() scans
     * it, so no test needs to reach into VoicePlayer's fields.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // What a device has: a signed package, a battery status, playable voice files
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // Every source reports a 60,000 ms duration and a zero preparation delay, so prepared
        // voices can start and keep playing for one minute of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Binding the billing intent that targets the com.android.vending package now returns the
        // store as the service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        // The stamp card turns for ever: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        VariableClass.initAnalytics(app);
    }

    /**
     * Advances the looper in 100 ms steps.
     */
    private void run(long ms) {
        run(ms, 100);
    }

    // The looper clock moves in steps: each step runs what falls due in it, what it posts comes in later steps
    private void run(long ms, long step) {
        // The loop rounds up to whole steps: run(250, 100) idles at t = 0, 100 and 200, so 300 ms
        // pass. Larger steps reach long spans faster but only run posted work at coarser points.
        for (long t = 0; t < ms; t += step) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
    }

    /**
     * True if any player created since setup is playing right now.
     */
    private boolean playing() {
        for (MediaPlayer player : players) if (player.isPlaying()) return true;
        return false;
    }

    /**
     * The SKU is marked bought before the shop is built, so the shop's first query already sees
     * it. The PURCHASES_UPDATED broadcast is sent while the shop is still alive. The shop is then
     * torn down so that no shop activity stays running in the test's later steps.
     */
    private void buySoinePack() throws Exception {
        store.markBought(app.getString(R.string.shop_item_code_oyasumi_pack));
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
        run(100);
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("message", ""));
        run(100);
        shop.pause().stop().destroy();
    }

    /**
     * Returns the controller rather than the activity, so callers can still drive its lifecycle.
     * Tab 1 is Soine and tab 2 is etc.
     */
    private ActivityController<SettingActivity> openSettingTab(int tab) {
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        run(200);
        ((TabLayout) setting.get().findViewById(R.id.setting_tab)).getTabAt(tab).select();
        run(200);
        return setting;
    }

    /**
     * The row is built fresh from the adapter, so it reflects the adapter's current data. It is
     * clicked with its position as the id and returned so callers can reach its child views, such
     * as the translation switch.
     */
    private View clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        run(100);
        return row;
    }

    /**
     * The first wait lets the dialog opened by the preceding click appear before the latest alert
     * dialog is used.
     */
    private void pick(int item) {
        run(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        run(100);
    }

    /**
     * Reads a freshly built row, so the text is the adapter's current data rather than what is on
     * screen.
     */
    private String rowText(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    /**
     * Copies the live Realm file and opens the copy with its own configuration, so the value read
     * is the one written to disk. Files.copy throws if restart.realm already exists, so each test
     * can call this only once.
     */
    private Realm storedAfterRestart() throws Exception {
        File copy = new File(app.getFilesDir(), "restart.realm");
        Files.copy(new File(app.getFilesDir(), app.getString(R.string.realmName)).toPath(), copy.toPath());
        return Realm.getInstance(new RealmConfiguration.Builder().name(copy.getName()).build());
    }

    /**
     * The confirm dialog must be showing by the time 2.5 s of looper time have passed. Its OK
     * button is clicked and the activity returned, so callers can check its pattern.
     */
    private SoineActivity startSoineModeAndConfirm(Intent intent) {
        SoineActivity soine = Robolectric.buildActivity(SoineActivity.class, intent).setup().get();
        run(2500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        run(100);
        return soine;
    }

    @Test
    @Config(qualifiers = "en")
    public void etcRowsStoreTheirChoicesWhereTheAppReadsThem() throws Exception {
        SettingActivity setting = openSettingTab(2).get();
        ListView list = setting.findViewById(R.id.setting_etc_listview);

        // System voice character: "off" (the last of all, chara1, chara2, off) silences the system voices
        clickRow(list, 6);
        // Item 3 is off. System voice 1701 must then start no player.
        pick(3);
        assertEquals(app.getString(R.string.system_voice_off), rowText(list, 6, R.id.custom_listview_change_system_voice_chara_content));
        VoicePlayer.getInstance(app).playSystemVoice(1701);
        assertFalse(playing());
        clickRow(list, 6);
        // Sets the character back to item 1 so the voice checks that follow produce sound.
        pick(1);

        // Volume route: the alarm stream, with its caution; the voices then play on that stream
        clickRow(list, 4);
        // Item 1 is the alarm route. The caution text is read from the message view of the dialog
        // that choice opens.
        pick(1);
        assertEquals(app.getString(R.string.dialog_volume_route_alarm_caution_content),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        VoicePlayer.getInstance(app).playSystemVoice(1701);
        assertTrue(playing());
        // players.get(0) is the first player created in this test, which is the one started just
        // above, because the earlier voice played nothing.
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(players.get(0)).getTheAudioStreamType());

        // Translation switch (translated builds): the soine script then shows its translation
        ((Switch) clickRow(list, 8).findViewById(R.id.custom_listview_content_translate_switch_switch)).setChecked(true);
        // Drawing the switch row as stored (on) redraws nothing
        int[] redraws = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        list.getAdapter().getView(8, null, list);
        assertEquals(0, redraws[0]);
        ListView soineList = setting.findViewById(R.id.setting_soine_listview);
        // The Soine tab's script row gains its translation view once the switch is on.
        assertNotNull(soineList.getAdapter().getView(2, null, soineList).findViewById(R.id.custom_listview_content_soine_script_content_translate));

        // Random top wallpaper by character: kept across a restart; the fixed wallpaper row then opens no picker
        list.getAdapter().getView(1, null, list).performClick();
        pick(2);
        // The test expects item 2 to store MainSetting.CHARA1. The stored value is read from the
        // copied file.
        assertEquals(MainSetting.CHARA1, storedAfterRestart().where(MainSetting.class).findFirst().realmGet$randomTopWallpaperFlag());
        clickRow(list, 2);
        // With random wallpaper on, row 2 starts no activity.
        assertNull(shadowOf(setting).getNextStartedActivity());

        // Random off: the home wallpaper row picks an unlocked illustration
        list.getAdapter().getView(1, null, list).performClick();
        pick(0);
        clickRow(list, 2);
        Intent toPicker = shadowOf(setting).getNextStartedActivity();
        // The picker is built from the intent the settings screen started, so it receives that
        // intent's extras.
        ActivityController<SettingEtcWallpaperSetActivity> picker = Robolectric.buildActivity(SettingEtcWallpaperSetActivity.class, toPicker).setup();
        run(200);
        GridView grid = picker.get().findViewById(R.id.setting_etc_wallpaper_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The picker's result is handed back by hand, and the looper is then run so the settings
        // screen can store the choice.
        shadowOf(setting).receiveResult(toPicker, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        run(100);
        assertEquals(0, VariableClass.getRealm(app).where(MainSetting.class).findFirst().getHomeIllustNo());

        // Links, translated rows shifted by two: help, info, about (with the version), inquiry
        clickRow(list, 10);
        assertEquals(app.getString(R.string.link_help), shadowOf(setting).getNextStartedActivity().getDataString());
        clickRow(list, 11);
        assertEquals(app.getString(R.string.link_info), shadowOf(setting).getNextStartedActivity().getDataString());
        clickRow(list, 12);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("ver:1.0(1)", ((TextView) about.findViewById(R.id.verText)).getText().toString());
        clickRow(list, 13);
        // The inquiry link carries the app name as a query parameter.
        assertTrue(shadowOf(setting).getNextStartedActivity().getDataString().startsWith(app.getString(R.string.link_inquiry) + "?app_name="));
        // The same rows after the tab's view is made again
        ((TabLayout) setting.findViewById(R.id.setting_tab)).getTabAt(0).select();
        run(200);
        ((TabLayout) setting.findViewById(R.id.setting_tab)).getTabAt(2).select();
        run(200);
        clickRow(setting.findViewById(R.id.setting_etc_listview), 13);
        assertTrue(shadowOf(setting).getNextStartedActivity().getDataString().startsWith(app.getString(R.string.link_inquiry) + "?app_name="));
    }

    @Test
    public void soineTabStaysLockedUntilItsPackIsBought() throws Exception {
        ActivityController<SettingActivity> controller = openSettingTab(1);
        SettingActivity setting = controller.get();
        ListView list = setting.findViewById(R.id.setting_soine_listview);
        // The overlay's id is spelled setteing as it appears in the resources.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setteing_soine_locked).getVisibility());
        // While the tab is locked, row 1 opens a dialog instead of an activity, and its OK button
        // leads to ShopActivity.
        clickRow(list, 1);
        assertNull(shadowOf(setting).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_buttonOK).performClick();
        run(100);
        Intent toShop = shadowOf(setting).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), toShop.getComponent().getClassName());

        // The settings screen is paused and stopped before the purchase, as when the user leaves
        // it for the shop. The result and restart that follow make it re-check the lock on return.
        controller.pause().stop();
        buySoinePack();
        shadowOf(setting).receiveResult(toShop, 0, null);
        controller.restart().start().resume();
        run(200);
        assertEquals(View.GONE, setting.findViewById(R.id.setteing_soine_locked).getVisibility());
        clickRow(list, 1);
        assertEquals(SettingSoineListActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the pattern list from the Soine tab; after pickTitle runs there, the tab receives the choice. */
    private void choosePattern(SettingActivity setting, ListView list, Consumer<ExpandableListView> pickTitle) {
        clickRow(list, 1);
        Intent toList = shadowOf(setting).getNextStartedActivity();
        SettingSoineListActivity chooser = Robolectric.buildActivity(SettingSoineListActivity.class, toList).setup().get();
        pickTitle.accept(chooser.findViewById(R.id.setting_soine_expandableListview));
        shadowOf(setting).receiveResult(toList, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        run(100);
    }

    /** The Soine tab's script row, its blank lines dropped. */
    private String scriptLines(ListView list) {
        // Collapses runs of newlines and trims the ends, so "a\n\nb\n" becomes "a\nb".
        return rowText(list, 2, R.id.custom_listview_content_soine_script_content).replaceAll("\n+", "\n").trim();
    }

    /**
     * Builds the group view fresh from the adapter and clicks its title text, which is the view
     * that makes the choice.
     */
    private static void clickTitle(ExpandableListView patterns, int group) {
        patterns.getExpandableListAdapter().getGroupView(group, false, null, patterns)
                .findViewById(R.id.custom_listview_content_soine_setting_title_textview).performClick();
    }

    @Test
    public void patternPickedInTheListIsTheOneSoineModePlays() throws Exception {
        buySoinePack();
        SettingActivity setting = openSettingTab(1).get();
        ListView list = setting.findViewById(R.id.setting_soine_listview);
        // The two-character pattern's script interleaves A's lines with B's
        choosePattern(setting, list, patterns -> clickTitle(patterns, 2));
        assertEquals("まだ起きてるの？\nとなりにいるよ\n目を閉じて\nゆっくり休んでね\nおやすみ\nまた明日", scriptLines(list));
        // Preview of the second pattern, then pick it by its title
        choosePattern(setting, list, patterns -> {
            // The play button on group 1's first child starts a preview. Clicking that group's
            // title must stop the preview as well as pick the pattern.
            patterns.getExpandableListAdapter().getChildView(1, 0, true, null, patterns)
                    .findViewById(R.id.custom_listview_content_soine_setting_content_playButton).performClick();
            assertTrue(playing());
            clickTitle(patterns, 1);
            assertFalse(playing());
        });
        assertEquals("キャラ2と添い寝", rowText(list, 1, R.id.custom_listview_content_soine_pattern_title));
        assertEquals("となりにいるよ\nゆっくり休んでね\nまた明日", scriptLines(list));

        // Soine mode must load the pattern chosen here, and it starts playing once confirmed.
        assertEquals(70021, startSoineModeAndConfirm(new Intent(app, SoineActivity.class)).pattern.readPatternId());
        assertTrue(playing());
    }

    @Test
    public void sleepButtonOpensSoineModeWhichDimsAndEndsAfterTheEndTime() throws Exception {
        buySoinePack();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        run(100);
        home.get().findViewById(R.id.sleepButton).performClick();
        // The sleep button starts SoineActivity only after a delay. The started intent is captured
        // and passed to soine mode.
        run(1000);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        SoineActivity soine = startSoineModeAndConfirm(intent);
        assertTrue(playing());

        // The screen dims to black over the first talk (the fade timer runs in real time)
        for (int i = 0; i < 200 && soine.getWindow().getAttributes().screenBrightness != 0; i++) {
            Thread.sleep(50);
            run(100);
        }
        assertEquals(0, soine.getWindow().getAttributes().screenBrightness, 0);

        int endMinutes = app.getResources().getInteger(R.integer.soine_end_time_minutes);
        // Runs to one minute before the configured end in 10 s steps, where a voice must still be
        // playing. Five more minutes in 1 s steps then pass the end, after which nothing may play.
        run(Duration.ofMinutes(endMinutes - 1).toMillis(), 10_000);
        assertTrue(playing());
        run(Duration.ofMinutes(5).toMillis(), 1000);
        assertFalse(playing());
    }

    @Test
    public void oneCharacterSoineOnTheAlarmStreamReportsItsEndAndLeavesTheStreamAudible() throws Exception {
        buySoinePack();
        // The alarm route is saved before soine mode starts, so the session plays on the alarm
        // stream.
        VariableClass.saveVolumeRoute(app.getString(R.string.volume_route_alarm), app);
        // the seed's pattern, 70011, has one character
        startSoineModeAndConfirm(new Intent(app, SoineActivity.class));
        run(Duration.ofMinutes(app.getResources().getInteger(R.integer.soine_end_time_minutes) - 1).toMillis(), 10_000);
        run(Duration.ofMinutes(5).toMillis(), 1000);
        assertFalse(playing());
        // The end is confirmed by the message that soine mode writes to the soundCheck log tag.
        assertTrue(ShadowLog.getLogsForTag("soundCheck").stream().anyMatch(log -> log.msg.equals("添い寝が完全終了")));
        // After the session ends, the alarm stream's volume must be above zero.
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM) > 0);
    }
}
