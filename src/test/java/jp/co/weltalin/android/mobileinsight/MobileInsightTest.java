/*
 * Checks what the SDK writes locally, with no server reachable: stored ids and app version at
 * init, event logging with its validation, session start and end records, and the update event
 * when the stored app version differs. Every test reads the stored event log through
 * SdkTestBase.logged.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.arch.lifecycle.Lifecycle;

import jp.co.weltalin.android.mobileinsight.event2.Item;
import jp.co.weltalin.android.mobileinsight.event2.PurchaseEvent;
import jp.co.weltalin.android.mobileinsight.event2.ViewListingEvent;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;

import org.json.JSONObject;
import org.junit.Test;

public class MobileInsightTest extends SdkTestBase {

    @Test
    public void initStoresTemporaryUuidAndAppVersion() throws Exception {
        init(SECRET);
        assertNotNull(TrackingPreferences.getTemporaryUuid(app));
        assertEquals("1.0", TrackingPreferences.getAppVersion(app));
        // On a first init there is no stored version, so no update event is written.
        assertNull(logged("update"));
    }

    @Test
    public void addEventStoresPurchaseAndViewListing() throws Exception {
        init(SECRET);
        // Quantity 2 and the id "order-1" must both reach default_event_params. Purchase logs with
        // default_event_id 7.
        MobileInsight.addEvent(new PurchaseEvent(Currency.JPY, new Item("coin", 120, 2)).withId("order-1"));
        MobileInsight.addEvent(new ViewListingEvent().setCustomParam("screen", "shop"));
        // Waits on the event added last before reading the purchase as well.
        await(() -> logged("view_listing") != null);
        JSONObject purchase = logged("purchase").getJSONObject("default_event_params");
        assertEquals(7, logged("purchase").getInt("default_event_id"));
        assertEquals("JPY", purchase.getString("currency"));
        assertEquals("order-1", purchase.getString("id"));
        assertEquals(2, purchase.getJSONArray("items").getJSONObject(0).getInt("quantity"));
        assertEquals("shop", logged("view_listing").getJSONObject("default_event_params").getJSONObject("custom").getString("screen"));
    }

    @Test
    public void invalidEventsAreRefused() throws Exception {
        init(SECRET);
        Item item = new Item("coin", 120, 1);
        PurchaseEvent elevenItems = new PurchaseEvent(Currency.JPY, item);
        // One item from the constructor plus ten from the loop gives eleven items.
        for (int i = 0; i < 10; i++) {
            elevenItems.withItem(item);
        }
        // Three purchases that should each be refused: a null currency, eleven items, and a price
        // of -1.
        MobileInsight.addEvent(new PurchaseEvent(null, item));
        MobileInsight.addEvent(elevenItems);
        MobileInsight.addEvent(new PurchaseEvent(Currency.JPY, new Item("coin", -1, 1)));
        // Added last as a marker: once it is logged, the earlier events have had their turn, and
        // no purchase may be among them.
        MobileInsight.addEvent(new ViewListingEvent());
        await(() -> logged("view_listing") != null);
        assertNull(logged("purchase"));
    }

    @Test
    public void lifecycleWritesSessionStartAndEnd() throws Exception {
        init(SECRET);
        lifecycle(Lifecycle.Event.ON_RESUME);
        await(() -> logged("session_start") != null);
        lifecycle(Lifecycle.Event.ON_PAUSE);
        lifecycle(Lifecycle.Event.ON_RESUME);
        await(() -> logged("session_end") != null);
        // session_end must carry the time of the session_start it closes as its start_time.
        assertEquals(logged("session_start").getLong("time"), logged("session_end").getLong("start_time"));
    }

    @Test
    public void changedAppVersionWritesUpdateEvent() throws Exception {
        // A stored "0.9" that differs from the app's "1.0" makes init write an update event and
        // store the new version.
        TrackingPreferences.setAppVersion(app, "0.9");
        init(SECRET);
        await(() -> logged("update") != null);
        assertEquals("1.0", TrackingPreferences.getAppVersion(app));
    }
}
