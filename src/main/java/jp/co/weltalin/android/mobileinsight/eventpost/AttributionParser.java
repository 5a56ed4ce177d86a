/*
 * Reads the JSON body of an event-post response: one method returns the optional "deferrer_link"
 * string, and the other maps the nested "attribution" object onto an Event by reusing the
 * builder's generic slots. EventPoster calls both after a successful upload and passes each
 * non-null result to its listener.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import jp.co.weltalin.android.mobileinsight.Event;
import jp.co.weltalin.android.mobileinsight.EventBuilder;
import jp.co.weltalin.android.mobileinsight.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionParser {

    public static String getDeferrerLink(JSONObject json) throws JSONException {
        return JsonUtil.getStringOrNull(json, "deferrer_link");
    }

    public static Event parseAttribution(JSONObject json) throws JSONException {
        JSONObject attributionJson = JsonUtil.getJsonObjectOrNull(json, "attribution");
        if (attributionJson != null) {
            // Attribution values go into the builder's generic slots: network id to count, network
            // name to label, campaign id to level, campaign name to tag, adgroup id to duration,
            // adgroup name to message. A missing id becomes 0 and a missing name becomes null.
            return new EventBuilder().setCount(attributionJson.optInt("network_id", 0))
                    .setLabel(attributionJson.optString("network_name", null))
                    .setLevel(attributionJson.optInt("campaign_id", 0))
                    .setTag(attributionJson.optString("campaign_name", null))
                    .setDuration(attributionJson.optInt("adgroup_id", 0))
                    .setMessage(attributionJson.optString("adgroup_name", null))
                    .build();
        } else {
            // A null result tells EventPoster that the response had no attribution, so no callback
            // fires.
            return null;
        }

    }

}
