/*
 * Robolectric tests covering the shop's prices, sample and purchase flows, restoring purchases,
 * push notifications, and stopping sound on the home key broadcast. Setup clears VoicePlayer's
 * singleton, starts analytics, gives every media source a one-minute length, and binds a billing
 * store that lists the four packs at rising prices. Helpers build fresh shop rows from the
 * adapter, open a pack's detail dialog, and run the main looper until nothing is due. unlocked()
 * reads Realm to see whether a category's first illustration is unlocked.
 */
package jp.dranonex.gridmanalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.eventpost.EventLogStore;
import jp.dranonex.gridmanalarm.etc.AlarmFirebaseMessagingService;
import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.VoiceData;
import jp.dranonex.gridmanalarm.startView.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ShopPushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayStoreBillingStandIn store;

    /** A signed install started as the app starts (seed included), the device's voice playback, and the Play Store listing the app's packs. */
    @Before
    public void startAppAndStore() throws Exception {
        // Clears the singleton so each test builds a new VoicePlayer, and voice() reads that
        // test's player.
        ReflectionHelpers.setStaticField(VoicePlayer.class, "instance", null);
        VariableClass.initAnalytics(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        store = new PlayStoreBillingStandIn(app);
        // Prices rise by 120 in SKU order: 240, 360, 480, then 600 for the oyasumi pack. The shop
        // rows are expected in the same order.
        int price = 240;
        for (int sku : new int[]{R.string.shop_item_code_matomete_pack, R.string.shop_item_code_add_pack1,
                R.string.shop_item_code_add_pack2, R.string.shop_item_code_oyasumi_pack}) {
            store.addProduct(app.getString(sku), "¥" + price, "", "");
            price += 120;
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ShopActivity shop, int position) {
        ListView list = shop.findViewById(R.id.shop_listview);
        return list.getAdapter().getView(position, null, list);
    }

    private ShopActivity openShop() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        idle();
        return shop;
    }

    /** Taps the pack's buy button and returns its detail dialog. */
    private static Dialog detail(ShopActivity shop, int position) {
        row(shop, position).findViewById(R.id.shop_item_buyButton).performClick();
        idle();
        // Assumes the detail dialog fragment is the shop's only fragment.
        return ((DialogFragment) shop.getSupportFragmentManager().getFragments().get(0)).getDialog();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static MediaPlayer voice() {
        // Reads VoicePlayer's private playerPrimary field. getInstance(null) relies on the
        // instance already existing.
        return ReflectionHelpers.getField(VoicePlayer.getInstance(null), "playerPrimary");
    }

    /**
     * Checks only the first illustration found for the category.
     */
    private boolean unlocked(int category) {
        return VariableClass.getRealm(app).where(IllustData.class).equalTo("illustCategory", category)
                .findFirst().unLockFlagIsEnabled(app);
    }

    @Test
    public void shopShowsStorePricesPlaysASampleAndAnUnpaidBuyUnlocksNothing() {
        ShopActivity shop = openShop();
        assertEquals("¥240", ((TextView) row(shop, 0).findViewById(R.id.shop_item_buyText)).getText().toString());
        assertEquals("¥600", ((TextView) row(shop, 3).findViewById(R.id.shop_item_buyText)).getText().toString());
        Dialog dialog = detail(shop, 3);
        tap(dialog, R.id.dialog_shop_detail_sample_play);
        assertTrue(voice().isPlaying());
        tap(dialog, R.id.dialog_shop_detail_button_buy);
        // The buy button starts the store's PurchaseActivity. Set up without any user action, it
        // returns a result that is handed straight to the shop's onActivityResult.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(PlayStoreBillingStandIn.PurchaseActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get());
        shop.onActivityResult(1001, screen.getResultCode(), screen.getResultIntent());
        idle();
        // A cancelled purchase must leave recheck index 2 unset and category 1005 locked.
        assertEquals(Activity.RESULT_CANCELED, screen.getResultCode());
        assertFalse(VariableClass.isRecheckCompleted(app, 2));
        assertFalse(unlocked(1005));
    }

    @Test
    public void markedPurchaseUnlocksItsPackAndPostsAPurchaseEvent() throws Exception {
        // MobileInsight is started with the INTERNET permission granted. Its listener collects
        // event names into a thread-safe list, because the wait at the end polls from the test
        // thread.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        MobileInsight.init(app, app.getString(R.string.mobile_insight_app_id), app.getString(R.string.mobile_insight_app_secret));
        List<String> logged = new CopyOnWriteArrayList<>();
        EventLogStore.setListener(event -> logged.add(event.getEvent()));
        String sku = app.getString(R.string.shop_item_code_oyasumi_pack);
        ShopActivity shop = openShop();
        tap(detail(shop, 3), R.id.dialog_shop_detail_button_buy);
        // The user pays on the store's screen, which returns the store's record of the purchase.
        store.markBought(sku);
        // Fetches the store's purchase record with API version 3 and returns it as the purchase
        // screen would, with response code 0.
        String data = store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
        shop.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data));
        idle();
        // Only this pack's recheck index and category change, not those of the other packs.
        assertTrue(VariableClass.isRecheckCompleted(app, 2));
        assertFalse(VariableClass.isRecheckCompleted(app, 0));
        assertTrue(unlocked(1005));
        assertFalse(unlocked(1003));
        // After the purchase, the Soine tab must show no locked-pack dialog.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ViewPager) setting.findViewById(R.id.setting_viewpager)).setCurrentItem(1);
        idle();
        assertTrue(setting.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AlertDialogFragment));
        // Waits up to 100 × 20 ms of real time for the purchase event, because the looper is not
        // involved in posting it.
        for (int i = 0; i < 100 && !logged.contains("purchase"); i++) {
            Thread.sleep(20);
        }
        assertTrue(logged.contains("purchase"));
    }

    @Test
    public void restoreWithOneOwnedItemUnlocksOnlyThatPack() throws Exception {
        store.markBought(app.getString(R.string.shop_item_code_add_pack1));
        // Position 4 comes after the four packs and holds the restore button.
        row(openShop(), 4).findViewById(R.id.shop_restore_button).performClick();
        idle();
        assertTrue(VariableClass.isRecheckCompleted(app, 0));
        assertFalse(VariableClass.isRecheckCompleted(app, 1));
        assertTrue(unlocked(1003));
        assertFalse(unlocked(1004));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensMainActivity() {
        // The body extra makes this a notification push.
        Intent push = new Intent().putExtra("from", "sender").putExtra("gcm.notification.body", "Good morning");
        Robolectric.buildService(AlarmFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is read at id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Good morning", shadowOf(notification).getContentText().toString());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A data-only push carries nothing to show
        Robolectric.buildService(AlarmFirebaseMessagingService.class, new Intent().putExtra("from", "sender").putExtra("offer", "1"))
                .create().startCommand(0, 2);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void homeKeyBroadcastStopsVoicesAndVibration() {
        Robolectric.buildActivity(MainActivity.class).create();
        // Voice 20011 is played as a trial so that a player is running.
        VoicePlayer.getInstance(app).playTrial(VariableClass.getRealm(app).where(VoiceData.class).equalTo("id", 20011).findFirst());
        assertTrue(voice().isPlaying());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        vibrator.vibrate(60000);
        // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast sent when the home key is pressed. It must
        // stop both the voice and the vibration.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        assertFalse(voice().isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
