/*
 * Keeps the deferred deeplink URL and the attribution Event in memory and mirrors both in
 * TrackingPreferences. The constructor loads them from preferences. Each setter compares the new
 * value with the current one and writes through only when it differs, so an identical value set
 * again causes no preference writes. The attribution is saved field by field, with the same slot
 * mapping AttributionParser uses when it reads a response.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.Event;
import jp.co.weltalin.android.mobileinsight.EventBuilder;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ObjectUtil;

public class AttributionStore {

    private Context context;
    private String deeplink;
    private Event attribution;

    public AttributionStore(Context context) {
        this.context = context;
        // Loading here means the getters return the persisted values as soon as the object exists,
        // before any new value is set.
        loadSavedValues();
    }

    private void loadSavedValues() {
        deeplink = TrackingPreferences.getDeferedDeeplinkUrl(context);
        // Rebuilds the Event from the six stored attribution fields, so after construction the
        // attribution field is always a built Event and never null.
        attribution = new EventBuilder()
                .setCount(TrackingPreferences.getAttributionNetworkId(context))
                .setLabel(TrackingPreferences.getAttributionNetworkName(context))
                .setLevel(TrackingPreferences.getAttributionCampaignId(context))
                .setTag(TrackingPreferences.getAttributionCampaignName(context))
                .setDuration(TrackingPreferences.getAttributionAdgroupId(context))
                .setMessage(TrackingPreferences.getAttributionAdgroupName(context))
                .build();
    }

    private void saveAttribution() {
        Logger.verbose("saving attribution ...");
        TrackingPreferences.setAttributionNetworkId(context, attribution.getCount());
        TrackingPreferences.setAttributionNetworkName(context, attribution.getLabel());
        TrackingPreferences.setAttributionCampaignId(context, attribution.getLevel());
        TrackingPreferences.setAttributionCampaignName(context, attribution.getTag());
        TrackingPreferences.setAttributionAdgroupId(context, attribution.getDuration());
        TrackingPreferences.setAttributionAdgroupName(context, attribution.getMessage());
        Logger.verbose("save attribution completed");
    }

    private void saveDeeplink() {
        TrackingPreferences.setDeferedDeeplinkUrl(context, deeplink);
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        // Only a changed URL reaches saveDeeplink, so setting the same URL twice writes it once.
        if (ObjectUtil.equalsSafe(deeplink, this.deeplink)) {
            Logger.verbose("deeplink not changed, skip");
            return;
        }
        this.deeplink = deeplink;
        saveDeeplink();
    }

    public void setAttribution(Event attribution) {
        // When the new attribution equals the held one, the six preference writes are skipped.
        if (ObjectUtil.equalsSafe(attribution, this.attribution)) {
            Logger.verbose("attribution not changed, skip");
            return;
        }
        // The field must be replaced before saveAttribution runs, because that method reads the
        // values from the field and takes no argument.
        this.attribution = attribution;
        saveAttribution();
    }

    public Event getAttribution() {
        return attribution;
    }
}
