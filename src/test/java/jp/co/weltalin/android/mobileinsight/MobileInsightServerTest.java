/*
 * Runs the SDK's network jobs against a local TrackingServer that answers from a JSON config and
 * appends one line per answered request to a temp file. The posts helper reads that file back, so
 * each test can wait for a request with a given status and check its JSON body. Sessions start
 * with init and then ON_RESUME, which is what makes the SDK talk to the server.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.net.Uri;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import jp.co.weltalin.android.mobileinsight.endpoint.Endpoints;
import jp.co.weltalin.android.mobileinsight.event.UserInfo;
import jp.co.weltalin.android.mobileinsight.event2.Item;
import jp.co.weltalin.android.mobileinsight.event2.PurchaseEvent;
import jp.co.weltalin.android.mobileinsight.event2.ViewListingEvent;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import trackingserver.TrackingServer;

/** The SDK's network jobs against the tracking-server stand-in. */
public class MobileInsightServerTest extends SdkTestBase {
    private TrackingServer server;
    private Path received;

    @Before
    public void startServer() throws Exception {
        // Created per test, so line counts in posts start at zero each time.
        received = Files.createTempFile("received", ".log");
        server = new TrackingServer(Paths.get("stubs/trackingserver/tracking-server.json"), received);
        // JUnit runs the superclass @Before first, so this replaces the unreachable URL set in
        // SdkTestBase.
        Endpoints.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The stand-in's lines for event posts answered with this status. */
    private List<String> posts(int status) {
        try {
            // Lines look like "POST /v2/event 200 {json}", so the tests take the body with split("
            // ", 4)[3].
            return Files.readAllLines(received).stream()
                    .filter(line -> line.startsWith("POST /v2/event " + status)).collect(Collectors.toList());
        } catch (Exception e) {
            // IO errors become AssertionError because a BooleanSupplier given to await cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private void startSession(String secret) throws Exception {
        init(secret);
        lifecycle(Lifecycle.Event.ON_RESUME);
    }

    @Test
    public void configIsFetchedAndCookiesStored() throws Exception {
        startSession(SECRET);
        await(() -> "stub-ucookie".equals(TrackingPreferences.getUserCookie(app)));
        assertEquals("stub-bcookie", TrackingPreferences.getWebBcookie(app));
    }

    @Test
    public void queuedEventsArePostedAsOneBatchThenDeleted() throws Exception {
        init(SECRET);
        // Both events are queued before ON_RESUME, so the first post carries them together with
        // the session events.
        MobileInsight.addEvent(new PurchaseEvent(Currency.JPY, new Item("coin", 120, 1)));
        MobileInsight.addEvent(new ViewListingEvent());
        lifecycle(Lifecycle.Event.ON_RESUME);
        // Waiting for an empty stored log as well as the 200 reply shows that the sent events are
        // removed after a successful post.
        await(() -> posts(200).size() == 1 && TrackingPreferences.getEventLog(app).isEmpty());
        JSONArray events = new JSONObject(posts(200).get(0).split(" ", 4)[3]).getJSONArray("event");
        String names = "";
        for (int i = 0; i < events.length(); i++) {
            names += events.getJSONObject(i).getString("event") + " ";
        }
        // The trailing space comes from the loop. The order expected is the queued events first,
        // then session_end, then session_start.
        assertEquals("purchase view_listing session_end session_start ", names);
    }

    @Test
    public void eventsAreKeptWhenThePostIsRefused() throws Exception {
        // The server refuses this secret with 403, so the post fails on the server side rather
        // than on the network.
        init("wrong-secret");
        MobileInsight.addEvent(new ViewListingEvent());
        lifecycle(Lifecycle.Event.ON_RESUME);
        await(() -> posts(403).size() == 1);
        CountDownLatch sendFinished = new CountDownLatch(1);
        // Queues a task on ThreadUtil's background runner and waits up to 10 seconds for it,
        // giving the refused send time to finish before the log is read.
        ThreadUtil.runInBackground(sendFinished::countDown);
        assertTrue(sendFinished.await(10, TimeUnit.SECONDS));
        // The event is still in the stored log, so a refused post does not delete it.
        assertNotNull(logged("view_listing"));
    }

    @Test
    public void sessionStartIsSentAtOnce() throws Exception {
        startSession(SECRET);
        // The first post shows session_start is sent as soon as the session begins. Pausing and
        // resuming then gives a second post that carries session_end.
        await(() -> posts(200).size() == 1);
        lifecycle(Lifecycle.Event.ON_PAUSE);
        lifecycle(Lifecycle.Event.ON_RESUME);
        await(() -> posts(200).size() == 2);
        assertTrue(posts(200).get(1).contains("\"event\":\"session_end\""));
    }

    @Test
    public void userInfoInTheSharedContextIsPostedInTheSegment() throws Exception {
        UserInfo user = new UserInfo();
        user.setGender(1);
        // Set on the shared SdkContext before the session starts, so the first post must already
        // carry gender 1 under user.segment.
        SdkContext.getInstance().setUserInfo(user);
        startSession(SECRET);
        await(() -> posts(200).size() == 1);
        JSONObject posted = new JSONObject(posts(200).get(0).split(" ", 4)[3]);
        assertEquals(1, posted.getJSONObject("user").getJSONObject("segment").getInt("gender"));
    }

    @Test
    public void attributionAndDeferredLinkReachTheRegisteredCallbacks() throws Exception {
        AtomicReference<Event> attribution = new AtomicReference<>();
        AtomicReference<Uri> deeplink = new AtomicReference<>();
        // Both callbacks are registered before the session starts, so the config response reaches
        // them. The expected values come from the server's JSON config, and the same attribution
        // must also be saved in TrackingPreferences.
        MobileInsight.setEventCallback(attribution::set);
        MobileInsight.setRequestCallback(deeplink::set);
        startSession(SECRET);
        await(() -> attribution.get() != null && deeplink.get() != null);
        assertEquals("stub-adgroup", attribution.get().getMessage());
        assertEquals("gridmanalarm://shop", deeplink.get().toString());
        assertEquals("stub-adgroup", TrackingPreferences.getAttributionAdgroupName(app));
        assertEquals("stub-network", TrackingPreferences.getAttributionNetworkName(app));
        assertEquals(2, TrackingPreferences.getAttributionCampaignId(app));
    }
}
