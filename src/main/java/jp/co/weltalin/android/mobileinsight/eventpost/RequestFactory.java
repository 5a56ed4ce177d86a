/*
 * Prepares the transport side of an event post. buildHeaders turns a RequestInfo into tracker HTTP
 * headers, and parseEvents scans a payload's event array to choose the post URL and the
 * first-launch flag it returns in RequestParams.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.endpoint.Endpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

    /**
     * Event names that send a batch to the production URL even when their first flag is false.
     */
    private static final List<String> FIRST_LAUNCH_EVENTS =
            Arrays.asList("referrer", "deeplink_open");

    public static HashMap<String, String> buildHeaders(RequestInfo info) {
        HashMap<String, String> headers = new HashMap<>();
        // The Content-Encoding, app id and first-launch headers are always set, with first launch
        // as "1" or "0". The four headers below are added only when their value is non-empty.
        headers.put("Content-Encoding", "gzip");
        headers.put("X-TRACKER-APPID", info.getAppId());
        headers.put("X-TRACKER-FIRST-LAUNCH", info.isFirstLaunch() ? "1" : "0");
        String osVersion = info.getOsVersion();
        if (!TextUtils.isEmpty(osVersion)) {
            headers.put("X-TRACKER-OSVERSION", osVersion);
        }

        String unixtime = info.getTimestamp();
        if (!TextUtils.isEmpty(unixtime)) {
            headers.put("X-TRACKER-UNIXTIME", unixtime);
        }
        String osType = info.getOsType();
        if (!TextUtils.isEmpty(osType)) {
            headers.put("X-TRACKER-OS-TYPE", osType);
        }
        String sdkVersion = info.getSdkVersion();
        if (!TextUtils.isEmpty(sdkVersion)) {
            headers.put("X-TRACKER-SDK-VERSION", sdkVersion);
        }
        return headers;
    }

    /**
     * The URL starts as the event URL. It switches to the production URL once any event has a
     * "first" key and is either a first launch or named referrer or deeplink_open, and it never
     * switches back. A missing "event" array raises MobileInsightException.
     */
    public static RequestParams parseEvents(JSONObject payload)
            throws MobileInsightException {

        try {
            JSONArray events = payload.getJSONArray("event");
            RequestParams params = new RequestParams();
            params.setEventUrl(Endpoints.getEventUrl());
            params.setFirstEvent(false);
            // The loop does not stop at the first match, so every event is read and a malformed
            // later event still fails the parse.
            for (int i = 0; i < events.length(); i++) {
                JSONObject obj = events.getJSONObject(i);
                // When first is true the event name is never read. When it is false, an event
                // without an "event" string throws and the whole parse fails. Example:
                // {"event":"referrer","first":false} picks the production URL but leaves
                // firstEvent false.
                if (obj.has("first") &&
                        (obj.getBoolean("first")
                                || FIRST_LAUNCH_EVENTS.contains(obj.getString("event")))) {
                    params.setEventUrl(Endpoints.getProductionEventUrl());
                }
                // 初起動は firstEvent が true とする
                if (obj.has("first") && obj.getBoolean("first")) {
                    params.setFirstEvent(true);
                }
            }
            return params;
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }
    }

}
