/*
 * Uploads all stored event logs in one gzip-compressed, signed HTTP POST and handles the server's
 * reply. postEvent runs the send either directly or, when no user agent is known yet, through a
 * DeferredRunnable on the main thread. Both paths go through sendEventSafely, which holds a
 * process-wide lock. After the POST returns, the sent logs, the install referrer parameter and the
 * gclid are cleared. Then any deferred deeplink or attribution in the response body is handed to
 * the registered listener.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.Event;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.GzipUtil;
import jp.co.weltalin.android.mobileinsight.util.JsonUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.RequestSigner;
import jp.co.weltalin.android.mobileinsight.util.SystemInfo;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;
import jp.co.weltalin.android.mobileinsight.util.UserAgentUtil;
import jp.co.weltalin.android.mobileinsight.util.http.HttpException;
import jp.co.weltalin.android.mobileinsight.util.http.HttpRequest;
import jp.co.weltalin.android.mobileinsight.util.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPoster {

    /**
     * Because the lock is static, it is shared by every EventPoster instance, so no two sends in
     * the process run at the same time.
     */
    private static final Object syncLock = new Object();

    /**
     * Callbacks run on the thread that performed the send: either the caller's thread or the main
     * thread when the send was deferred.
     */
    public interface Listener {
        public void onDeeplinkReceived(Uri deeplink);
        public void onAttributionReceived(Event attribution);
    }

    /**
     * Without a listener, the response body is still parsed as JSON, but the deeplink and
     * attribution are ignored.
     */
    private Listener listener;

    /**
     * Errors are logged here and not rethrown, so postEvent never reports a failure to its caller.
     * When the POST itself fails, the logs are not deleted and stay stored for a later post.
     */
    private void sendEventSafely(final Context context, final String appId, final String appSecret) {
        synchronized (syncLock) {
            try {
                sendEvent(context, appId, appSecret);
            } catch (MobileInsightException e) {
                Logger.warn("Failed to send EventLog.", e);
            }
        }
    }

    private void sendEvent(final Context context, String appId, String appSecret) throws MobileInsightException {
        // When the store is empty, nothing is built, signed or sent.
        if (EventLogStore.isEmpty(context)) {
            Logger.verbose("Skip sending log data.");
            return;
        }
        Logger.info("sending post event");

        JSONObject payload = PayloadBuilder.buildPayload(context, appId);
        // The same raw string is parsed again after the POST to tell EventLogStore which logs to
        // delete.
        String logsString = EventLogStore.loadRawLogs(context);
        PayloadBuilder.addEvents(payload, logsString);

        Logger.verbose("Sending Data: " + JsonUtil.toPrettyString(payload));

        byte[] compressed;
        try {
            // These compressed bytes are both signed and sent, so the signature is computed over
            // exactly the request body.
            compressed = GzipUtil.compress(payload.toString());
        } catch (IOException e) {
            throw new MobileInsightException("Failed to compress log", e);
        }

        // The destination URL and the first-launch flag come from the built payload, through
        // RequestFactory.
        RequestParams request = RequestFactory.parseEvents(payload);
        String destinationUrl = request.getEventUrl();

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setAppId(appId);
        requestInfo.setFirstLaunch(request.getFirstEvent());
        requestInfo.setOsVersion(SystemInfo.getOsVersion());
        requestInfo.setTimestamp(String.valueOf(Clock.now()));
        requestInfo.setOsType(SystemInfo.getOsType());
        requestInfo.setSdkVersion("3.8.4");

        HashMap<String, String> headers = RequestFactory.buildHeaders(requestInfo);
        try {
            // The same headers map is passed to the POST afterwards, so any header this call adds
            // is sent with the request.
            RequestSigner.signRequest(appSecret, headers, compressed);
        } catch (IOException e) {
            throw new MobileInsightException("Create digest error" + destinationUrl, e);
        }

        HttpResponse response = null;
        try {
            response = HttpRequest.post(destinationUrl, compressed, headers);
        } catch (HttpException e) {
            throw new MobileInsightException(e.getMessage(), e);
        }

        // This line is reached only when the POST did not throw, so the timestamp records the last
        // upload that returned.
        TrackingPreferences.setLastSendLogTimestamp(context, Clock.now());
        // If the stored string cannot be parsed, logs stays null and is still passed to
        // deleteLogs.
        JSONArray logs = null;
        try {
            logs = new JSONArray(logsString);
        } catch (JSONException e) {
            Logger.error("Failed to create JSON array");
            e.printStackTrace();
        }
        EventLogStore.deleteLogs(context, logs);

        // 正常に送信されたらInstallReferrerの値は削除する
        TrackingPreferences.clearInstallReferrerParam(context);
        // 正常に送信されたらgclidは削除する
        TrackingPreferences.clearGclId(context);

        // The logs are deleted and the referrer values cleared before the body is parsed. A body
        // that fails to parse therefore raises an exception, but the logs that were sent are not
        // sent again.
        String responseBody = response.getBody();
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject response_json = new JSONObject(responseBody);
                Logger.verbose("event post response body: " + response_json);
                if (listener != null) {
                    String deeplink = AttributionParser.getDeferrerLink(response_json);
                    if (deeplink != null) {
                        Logger.verbose("call onReceivedMobileInsightDeeplink");
                        listener.onDeeplinkReceived(Uri.parse(deeplink));
                    }

                    Event attribution = AttributionParser.parseAttribution(response_json);
                    if (attribution != null) {
                        Logger.verbose("call onReceivedMobileAttribution");
                        listener.onAttributionReceived(attribution);
                    }
                }
            } catch (JSONException e) {
                throw new MobileInsightException("Failed to parse JSON : " + responseBody, e);
            }
        } else {
            Logger.verbose("ResponseBody is nothing");
        }

        Logger.info("event POST success");
    }

    public void postEvent(final Context context, final String appId, final String appSecret) {
        Logger.verbose("trying to post event data");

        // With no user agent yet, the send is posted to the main thread wrapped in
        // DeferredRunnable, so this call may return before the upload happens. Otherwise the
        // upload runs synchronously on the calling thread.
        if (UserAgentUtil.getUserAgent() == null) {
            ThreadUtil.runOnMainThread(new DeferredRunnable(context, new Runnable() {
                @Override
                public void run() {
                    sendEventSafely(context, appId, appSecret);
                }
            }));
        }
        else {
            sendEventSafely(context, appId, appSecret);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
