/*
 * Runs the in-app shop screen: it binds to the Play Store billing service, loads prices for four
 * fixed products into the list adapter, replays owned purchases, starts the purchase flow and
 * marks matching Realm IllustData rows as unlocked. Control starts in onCreate, which binds the
 * service; onServiceConnected then calls shopItemDetail, which posts prices to the adapter through
 * mHandler. A purchase goes through onBuy, then shopBuy, then the system purchase screen (request
 * code 1001), then onActivityResult. That last step unlocks the product, logs analytics and calls
 * shopRestore to re-read everything owned. mService stays null until the connection arrives, and
 * every billing call sits in a try/catch, so calls made too early only print a stack trace.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.Currency;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.ShopDetailDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.SoinePattern;
import jp.dranonex.gridmanalarm.model.VoiceData;

import org.json.JSONObject;

/**
 * Implements the header back button and both dialog listener interfaces, so the header view,
 * AlertDialogFragment and ShopDetailDialogFragment all report their button presses back to this
 * activity.
 */
public class ShopActivity extends android.support.v7.app.AppCompatActivity
        implements CommonHeaderView.BackButtonListener,
        AlertDialogFragment.ButtonListener,
        ShopDetailDialogFragment.ShopDetailListener {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; shopRestore, shopBuy and
     * shopItemDetail all dereference it inside try blocks, so a null value ends in the catch.
     */
    com.android.vending.billing.IInAppBillingService mService;
    // billing response codes
    private int RESULT_OK = 0;
    private int RESULT_USER_CANCELED = 1;
    private int RESULT_SERVICE_UNAVAILABLE = 2;
    private int RESULT_BILLING_UNAVAILABLE = 3;
    private int RESULT_ITEM_UNAVAILABLE = 4;
    private int RESULT_DEVELOPER_ERROR = 5;
    private int RESULT_ERROR = 6;
    /**
     * Is treated as success in shopRestore, and in shopBuy and onActivityResult it still unlocks
     * the product locally.
     */
    private int RESULT_ITEM_ALREADY_OWNED = 7;
    private int RESULT_ITEM_NOT_OWNED = 8;
    /**
     * Created in onCreate on the main thread, so tasks posted to it run later on that thread after
     * the current callback returns.
     */
    private Handler mHandler = null;
    /**
     * Holds only the most recently posted UI task; onDestroy removes just this one from mHandler.
     */
    private Runnable runnable = null;

    /**
     * The detail dialog currently open; set by showMessageDialog, dismissed and cleared by onClose
     * and onDestroy, and dismissed but kept by onConfirm.
     */
    private ShopDetailDialogFragment shopDialog = null;
    private ShopAdapter sAdapter = null;
    private ListView shopListView = null;
    /**
     * Product code of the purchase in progress, set by shopBuy. onActivityResult reads it when the
     * result is "already owned", because that result's purchase data is not parsed, and resets it
     * to "" afterwards.
     */
    private String item = "";

    /**
     * Non-null only between onResume and onPause, which is what lets onDestroy skip a second
     * unregister in the normal lifecycle.
     */
    PromoReceiver receiver = null;

    /**
     * Listens for the Play Store's purchases-updated broadcast, logs the intent as an event and
     * re-reads owned purchases without showing a dialog, so the shop picks up purchases reported
     * that way.
     */
    class PromoReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String message = extras.getString("message");
            Log.d("promo  = ", intent.toString());
            Log.d("promo2  = ", extras.toString());
            VariableClass.logSimpleEvent(getApplicationContext(),"promo","promo", intent.toString());
            // Passing false refreshes the list without showing the "restored" alert.
            shopRestore(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on every resume and unregistered on the matching pause,
        // so the broadcast is only handled while the shop is in the foreground.
        receiver = new PromoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters first, then nulls the field so the check in onDestroy sees that the receiver
        // is already gone.
        unregisterReceiver(receiver);
        receiver = null;
    }

    /**
     * The shared VoicePlayer instance; it plays the intro voice and the sample clips, and onClose
     * stops all of its playback.
     */
    private VoicePlayer voicePlayer = null;

    /**
     * Binding is asynchronous, so the whole shop flow starts here: the binder is wrapped as the
     * billing AIDL interface and product details are fetched right away.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
            shopItemDetail();
        }
    };

    /**
     * Makes no billing call. It posts a list refresh and, when dialog is true, an OK-only alert
     * whose text depends on none (nothing owned or restored). VariableClass.allItemsChecked then
     * runs at once, before the posted task.
     */
    private void restorePurchased(final boolean dialog, final boolean none){
        Log.d("チェック","restorePurchased");
        //ダイアログ表示処理開始
        runnable = new Runnable() {
            @Override
            public void run() {
                sAdapter.notifyDataSetChanged();
                if(dialog) {
                    if(none) {
                        AlertDialogFragment.newInstance(getString(R.string.shop_restored_none), AlertDialogFragment.ButtonType.ok_only).show(getSupportFragmentManager(), "");
                    } else {
                        AlertDialogFragment.newInstance(getString(R.string.shop_restored), AlertDialogFragment.ButtonType.ok_only).show(getSupportFragmentManager(), "");
                    }
                }
            }
        };
        mHandler.post(runnable);
        //ダイアログ表示処理終了
        VariableClass.allItemsChecked(getApplicationContext());
    }

    /**
     * Reads the first page of owned in-app purchases (continuation token null) and unlocks each
     * product found. Example: two purchase records lead to two unlockItem calls with none false,
     * then restorePurchased(dialog, false). Any exception, such as a missing JSON field or a null
     * mService, skips restorePurchased, so no dialog appears.
     */
    private void shopRestore(boolean dialog){
        Log.d("チェック","shopRestore");
        try {
            Bundle ownedItems = mService.getPurchases(getResources().getInteger(R.integer.inapp_billing_api_version), getPackageName(), "inapp", (String) null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            boolean none = false;
            //ここからリストア処理開始
            if (response == RESULT_OK||response == RESULT_ITEM_ALREADY_OWNED) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                Log.d("購入履歴：", ownedSkus.toString());
                Log.d("購入履歴：", purchaseDataList.toString());
                Log.d("購入履歴：", signatureList.toString());
                Log.d("購入履歴：", ownedItems.toString());

                // An empty list makes restorePurchased show the "nothing restored" message instead
                // of the "restored" one.
                if(purchaseDataList.size() <= 0){
                    none = true;
                }

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    JSONObject jo = new JSONObject(purchaseData);
                    String pro = jo.getString("productId");
                    String tok = jo.getString("purchaseToken");
                    unlockItem(pro);
                }
            }

            restorePurchased(dialog, none);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the billing service for a buy intent carrying the developer payload from resources.
     * RESULT_OK launches the purchase screen, which reports back in onActivityResult. "Already
     * owned" unlocks locally and shows an alert whose OK leads to onConfirm. Any other code is
     * appended to the error text; for example, 3 shows the error message followed by "3".
     */
    private void shopBuy(String code){
        Log.d("チェック","shopBuy");
        try {
            Log.d("購入 buy()","呼ばれました。");
            item = code;
            Bundle buyIntentBundle = mService.getBuyIntent(
                    getResources().getInteger(R.integer.inapp_billing_api_version),
                    getPackageName(), code, "inapp", getString(R.string.inapp_developer_payload));
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == RESULT_OK) {
                Log.d("購入 response = 0","購入フローが呼ばれました。");
                PendingIntent pendingIntent =
                        buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001,new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }else if(response == RESULT_ITEM_ALREADY_OWNED){
                unlockItem(code);
                AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(getString(R.string.shop_bought_already), AlertDialogFragment.ButtonType.ok_only);
                // Registering this activity makes the alert's OK button call onConfirm, which
                // closes the detail dialog and shows the "restored" message.
                dialogFragment.setButtonListener(this);
                dialogFragment.show(getSupportFragmentManager(), "");
            }else {
                AlertDialogFragment.newInstance(getString(R.string.shop_error_message)+response, AlertDialogFragment.ButtonType.ok_only).show(getSupportFragmentManager(), "");
                VariableClass.logError(getString(R.string.shop_error_message)+response,"購入時のエラー",getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("購入失敗", "buy unsuccessfully finished.");
        }
    }

    /**
     * Maps a product id to a fixed set of IllustData categories and sets unlockFlag on every
     * matching row inside a Realm transaction. A transaction is only started when none is open,
     * and all branches share the commit at the end. An unknown id logs an error and returns before
     * that commit.
     */
    private void unlockItem(String productId){
        //購入データを元にDBを操作し、フラグ変更
        if(productId.equals(getString(R.string.shop_item_code_add_pack1))){
            if(!VariableClass.getRealm(getApplicationContext()).isInTransaction()) {
                VariableClass.getRealm(getApplicationContext()).beginTransaction();
            }
            // The number passed here (0, 1 or 2) is the same one each pack branch uses; the bundle
            // branch below sets all three.
            VariableClass.saveRecheckFlag(getApplicationContext(),true, 0);
            io.realm.RealmResults allIllust = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                    .equalTo("illustCategory", 1003).or()
                    .equalTo("illustCategory", 1008).or()
                    .equalTo("illustCategory", 1013).or()
                    .equalTo("illustCategory", 1018)
                    .findAll();
            for(int i = 0; i < allIllust.size();i++){
                ((IllustData) allIllust.get(i)).setUnlockFlag(true);
                Log.d("1unlock = ", allIllust.get(i).toString());
            }
        }else if(productId.equals(getString(R.string.shop_item_code_add_pack2))){
            if(!VariableClass.getRealm(getApplicationContext()).isInTransaction()) {
                VariableClass.getRealm(getApplicationContext()).beginTransaction();
            }
            // For example, add_pack2 matches categories 1004, 1009, 1014 and 1019 and sets recheck
            // flag 1.
            VariableClass.saveRecheckFlag(getApplicationContext(),true, 1);
            io.realm.RealmResults allIllust = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                    .equalTo("illustCategory", 1004).or()
                    .equalTo("illustCategory", 1009).or()
                    .equalTo("illustCategory", 1014).or()
                    .equalTo("illustCategory", 1019)
                    .findAll();
            for(int i = 0; i < allIllust.size();i++){
                ((IllustData) allIllust.get(i)).setUnlockFlag(true);
                Log.d("2unlock = ", allIllust.get(i).toString());
            }
        }else if(productId.equals(getString(R.string.shop_item_code_oyasumi_pack))){
            if(!VariableClass.getRealm(getApplicationContext()).isInTransaction()) {
                VariableClass.getRealm(getApplicationContext()).beginTransaction();
            }
            VariableClass.saveRecheckFlag(getApplicationContext(),true, 2);

            io.realm.RealmResults allIllust = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                    .equalTo("illustCategory", 1005).or()
                    .equalTo("illustCategory", 1010).or()
                    .equalTo("illustCategory", 1015).or()
                    .equalTo("illustCategory", 1020)
                    .findAll();
            for(int i = 0; i < allIllust.size();i++){
                Log.d("添い寝unlock = ", allIllust.get(i).toString());
                ((IllustData) allIllust.get(i)).setUnlockFlag(true);
            }
        }else if(productId.equals(getString(R.string.shop_item_code_matomete_pack))){
            if(!VariableClass.getRealm(getApplicationContext()).isInTransaction()) {
                VariableClass.getRealm(getApplicationContext()).beginTransaction();
            }
            // The bundle pack unites the three single-pack branches: all three recheck flags are
            // set and all twelve of their categories are unlocked in one query.
            VariableClass.saveRecheckFlag(getApplicationContext(),true, 0);
            VariableClass.saveRecheckFlag(getApplicationContext(),true, 1);
            VariableClass.saveRecheckFlag(getApplicationContext(),true, 2);

            io.realm.RealmResults allIllust = VariableClass.getRealm(getApplicationContext()).where(IllustData.class)
                    .equalTo("illustCategory", 1003).or()
                    .equalTo("illustCategory", 1008).or()
                    .equalTo("illustCategory", 1013).or()
                    .equalTo("illustCategory", 1018).or()
                    .equalTo("illustCategory", 1004).or()
                    .equalTo("illustCategory", 1009).or()
                    .equalTo("illustCategory", 1014).or()
                    .equalTo("illustCategory", 1019).or()
                    .equalTo("illustCategory", 1005).or()
                    .equalTo("illustCategory", 1010).or()
                    .equalTo("illustCategory", 1015).or()
                    .equalTo("illustCategory", 1020)
                    .findAll();
            for(int i = 0; i < allIllust.size();i++){
                ((IllustData) allIllust.get(i)).setUnlockFlag(true);
                Log.d("ALLunlock = ", allIllust.get(i).toString());
            }
        }else{
            VariableClass.logError("購入後のDBデータunlocked処理でproductIDが不正です。","購入後のアンロック時",getApplicationContext());
            return;
        }
        // All rows changed in the branch above are written together when this commit runs.
        VariableClass.getRealm(getApplicationContext()).commitTransaction();
    }

    /**
     * Requests details for the four product codes and builds a productId-to-price map that a
     * posted task pushes into the adapter. A product missing from the response gives null to its
     * setter. Whatever the response code, it ends with restorePurchased(false, false), which
     * refreshes the list and runs allItemsChecked but does not call getPurchases.
     */
    private void shopItemDetail(){
        Log.d("チェック","shopGetDetail");
        //商品詳細情報を取得するよ〜
        try {
            ArrayList<String> skuList = new ArrayList<String> ();
            skuList.add(getString(R.string.shop_item_code_matomete_pack));
            skuList.add(getString(R.string.shop_item_code_add_pack1));
            skuList.add(getString(R.string.shop_item_code_add_pack2));
            skuList.add(getString(R.string.shop_item_code_oyasumi_pack));
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails =  mService.getSkuDetails(getResources().getInteger(R.integer.inapp_billing_api_version),
                    getPackageName(),
                    "inapp",
                    querySkus);

            // Declared final so the posted runnable can capture it; it is filled completely before
            // the runnable is posted.
            final Map<String,String> prices = new HashMap<String,String>();
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == RESULT_OK) {

                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    Log.v("result", "productId = " + object.getString("productId"));
                    Log.v("result", "type = " + object.getString("type"));
                    Log.v("result", "price = " + object.getString("price"));
                    Log.v("result", "title = " + object.getString("title"));
                    Log.v("result", "description = " + object.getString("description"));
                    prices.put(object.getString("productId"),object.getString("price"));
                }

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        sAdapter.setAllPrice(prices.get(getString(R.string.shop_item_code_matomete_pack)));
                        sAdapter.setKaleidAPrice(prices.get(getString(R.string.shop_item_code_add_pack1)));
                        sAdapter.setKaleidBPrice(prices.get(getString(R.string.shop_item_code_add_pack2)));
                        sAdapter.setSoinePrice(prices.get(getString(R.string.shop_item_code_oyasumi_pack)));
                        shopListView.invalidate();
                        sAdapter.notifyDataSetChanged();
                    }
                };
                mHandler.post(runnable);
            }else {
                AlertDialogFragment.newInstance(getString(R.string.shop_error_message)+response, AlertDialogFragment.ButtonType.ok_only).show(getSupportFragmentManager(), "");
                VariableClass.logError(getString(R.string.shop_error_message)+response,"ショップでの通信エラー",getApplicationContext());
            }
            restorePurchased(false, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs 300 ms after onPostCreate through the delayed task posted there.
     */
    private void showIntro(){
        voicePlayer.playSystemVoice(1705);
    }

    /**
     * The meaning of id depends on the product. For the oyasumi pack it is looked up as a
     * SoinePattern patternId; for every other product it is looked up as a VoiceData id.
     */
    @Override
    public void onSamplePlay(int id,String productId) {
        if(productId.equals(getString(R.string.shop_item_code_oyasumi_pack))) {
            SoinePattern trialSoine = VariableClass.getRealm(getApplicationContext()).where(SoinePattern.class)
                    .equalTo("patternId", id).findFirst();
            voicePlayer.playSoinePattern(this, trialSoine);
        }else{
            VoiceData trialVoice = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class)
                    .equalTo("id", id).findFirst();
            voicePlayer.playTrial(trialVoice);
        }
    }


    /**
     * Called by the detail dialog's buy button; the product code goes straight to shopBuy.
     */
    @Override
    public void onBuy(String productId) {
        Log.d("チェック","onDialogBuyButton");
        shopBuy(productId);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Reached after the "already owned" alert from shopBuy. It closes the detail dialog and posts
     * the "restored" alert, with none false.
     */
    @Override
    public void onConfirm() {
        if(shopDialog != null){
            shopDialog.dismiss();
        }
        restorePurchased(true, false);
    }

    /**
     * Returns to the caller with extra key "821" set to "1". finishAndRemoveTask exists only from
     * API 21 (Lollipop), so older devices use finish.
     */
    @Override
    public void onBackClicked() {
        Intent intent = new Intent();
        intent.putExtra(String.valueOf(821), "1");
        // Activity.RESULT_OK is qualified because this class's own RESULT_OK field, which is 0,
        // would otherwise shadow the activity result code.
        setResult(Activity.RESULT_OK,intent);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }else{
            finishAndRemoveTask();

        }
    }

    /**
     * Closing the detail dialog also stops all voice playback, so a sample started from the dialog
     * does not keep playing.
     */
    @Override
    public void onClose() {
        Log.d("チェック","onDialogCloseButton");
        if(shopDialog != null){
            shopDialog.dismiss();
            shopDialog = null;
        }
        if(voicePlayer != null){
            voicePlayer.stopPlayback(VoicePlayer.PlayState.ALL,"ShopActivity,onDialogCloseButton");
        }
    }

    /**
     * Registers this activity as the dialog's listener, so its buy, sample and close actions
     * arrive at onBuy, onSamplePlay and onClose.
     */
    public void showMessageDialog(String msg, String price, String itemCode) {
        shopDialog = ShopDetailDialogFragment.newInstance(msg, price, itemCode);
        shopDialog.setShopListener(this);
        shopDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Refreshes the list at once, then re-reads owned purchases with dialog true, so the user sees
     * a "restored" or "nothing restored" alert when the read succeeds.
     */
    public void refreshShop(){
        sAdapter.notifyDataSetChanged();
        shopRestore(true);
    }

    /**
     * Logs whether the purchase screen returned data, then handles only request 1001 results that
     * carry data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("チェック","onActivityResult");
        if(data == null){
            VariableClass.logError("アプリ内課金時にサーバーからnullが帰ってきた","アプリ内課金",getApplicationContext());
        }else{
            VariableClass.logError("アプリ内課金時にサーバーからresponseが帰ってきた（nullじゃなかった。)","アプリ内課金",getApplicationContext());
        }

        if (requestCode == 1001 && data != null) {
            // A missing RESPONSE_CODE extra reads as 0, which equals RESULT_OK here.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (responseCode == RESULT_OK) {
                try {
                    // packageName, productId, purchaseToken and orderId are all read before
                    // unlockItem, so a missing field skips both the unlock and the analytics.
                    JSONObject jo = new JSONObject(purchaseData);
                    String pack = jo.getString("packageName");
                    String pro = jo.getString("productId");

                    String tok = jo.getString("purchaseToken");
                    String order = jo.getString("orderId");

                    Log.d("購入成功しました","購入成功しました");
                    Log.d("purchase data=", purchaseData.toString());
                    unlockItem(pro);

                    // アナライティクス

                    // ObtainFirebase Analytics instance.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

                    // Firebase
                    Bundle bundle = new Bundle();
                    // Firebase receives the product id as the item name and the purchase token as
                    // the item id.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, pro);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, tok);
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    // Purchase event
                    com.crashlytics.android.answers.Answers.getInstance().logPurchase(new com.crashlytics.android.answers.PurchaseEvent()
                            .putItemName(pack)
                            .putItemType("inapp")
                            .putItemId(pro)
                            .putSuccess(true));

                    // MobileInsight(Yahoo!)
                    jp.co.weltalin.android.mobileinsight.event2.Item item = new jp.co.weltalin.android.mobileinsight.event2.Item(pro, 0.0, 1);
                    // The MobileInsight purchase is recorded in JPY with one item at price 0.0;
                    // its in and out times are both the current timestamp, and its id is the order
                    // id.
                    jp.co.weltalin.android.mobileinsight.event2.PurchaseEvent purchase = new jp.co.weltalin.android.mobileinsight.event2.PurchaseEvent(Currency.JPY, item);
                    purchase.setIn(VariableClass.getCurrentTimestamp(getApplicationContext()));
                    purchase.setOut(VariableClass.getCurrentTimestamp(getApplicationContext()));
                    purchase.setId(order);
                    MobileInsight.addEvent(purchase);
                    // A silent restore afterwards re-syncs every owned product and refreshes the
                    // list.
                    shopRestore(false);

                } catch (Exception e) {
                    Log.d("", "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            } else if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
                try {
                    // This path parses no purchase data, so it unlocks the code that shopBuy
                    // stored in item.
                    unlockItem(item);
                    shopRestore(false);
                }catch (Exception e) {
                    Log.d("", "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            } else {
                Log.d("", "課金に失敗しました");
            }
            // Cleared only for request 1001 results that carry data.
            item = "";
        }
    }

    /**
     * requestWindowFeature must come before setContentView. The billing service intent names the
     * Play Store package explicitly, because implicit service intents are rejected from API 21.
     * The connection callback arrives later on the main thread, so mHandler, sAdapter and
     * shopListView are set before shopItemDetail uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("チェック","onCreate");
        super.onCreate(savedInstanceState);
        VariableClass.logScreenOpen(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_shop);

        RelativeLayout shopBack = (RelativeLayout) findViewById(R.id.shopBackground);
        shopBack.setBackground(VariableClass.getBgDrawable(getApplicationContext()));

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        voicePlayer = VoicePlayer.getInstance(getApplicationContext());

        mHandler = new Handler();

        Intent mServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        mServiceIntent.setPackage("com.android.vending");
        bindService(mServiceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        CommonHeaderView custom_header = (CommonHeaderView)findViewById(R.id.commonHeader);
        custom_header.setHeaderTitle(getString(R.string.header_title_shop));
        custom_header.setBackButtonListener(this);

        shopListView = (ListView) findViewById(R.id.shop_listview);
        shopListView.setDivider(null);
        sAdapter = new ShopAdapter(this);
        shopListView.setAdapter(sAdapter);


        // Records a listing-view event whose in and out times are both now, tagged with the device
        // locale's country.
        jp.co.weltalin.android.mobileinsight.event2.ViewListingEvent viewListing = new jp.co.weltalin.android.mobileinsight.event2.ViewListingEvent();
        viewListing.setIn(VariableClass.getCurrentTimestamp(getApplicationContext()));
        viewListing.setOut(VariableClass.getCurrentTimestamp(getApplicationContext()));
        viewListing.setCustomParam("Country", Locale.getDefault().getCountry());
        MobileInsight.addEvent(viewListing);

    }

    /**
     * Removes the pending UI task so it cannot touch the adapter after destruction. The receiver
     * is normally already null after onPause, and the try/catch absorbs an unregister of a
     * receiver that is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            unbindService(mServiceConn);
        }
        if(mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
            runnable = null;
        }
        if(shopDialog != null){
            shopDialog.dismiss();
            shopDialog = null;
        }
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);

            }
        }catch(Exception e){

        }
    }

    /**
     * Uses a local Handler, so this delayed intro is not among the callbacks that onDestroy
     * removes.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run(){
                showIntro();
            }
        }, 300);
    }


}
