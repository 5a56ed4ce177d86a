// Stands in for the Play Store's billing service: it answers unpaid; only a test's markBought makes an item owned.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context context;
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String> purchases = new LinkedHashMap<>();

    public PlayStoreBillingStandIn(Context context) {
        this.context = context;
    }

    // Lists a product in the store's table, as its developer console would.
    public void addProduct(String productId, String price, String title, String description) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                .put("price", price).put("title", title).put("description", description).toString());
    }

    // For tests only: records a paid purchase of the product.
    public void markBought(String productId) throws JSONException {
        purchases.put(productId, new JSONObject().put("orderId", UUID.randomUUID().toString())
                .put("packageName", context.getPackageName()).put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString()).toString());
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        // The type and packageName arguments are ignored here, so every listed product comes back
        // as inapp, whereas Play answers only with the calling package's items of the requested
        // type.
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * The developerPayload argument is dropped here, while Play returns it in the purchase data of
     * the item bought.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        }
        if (purchases.containsKey(sku)) {
            return response(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
        }
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent(context, PurchaseActivity.class), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        // The type and continuationToken arguments are ignored and all purchases come in one
        // answer, with no INAPP_CONTINUATION_TOKEN as Play gives for long lists.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(purchases.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases.values()));
        // The stand-in holds no signing key, so its signatures are empty.
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(purchases.size(), "")));
        return bundle;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    // The purchase screen: the user leaves it without paying.
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED));
            finish();
        }
    }
}
