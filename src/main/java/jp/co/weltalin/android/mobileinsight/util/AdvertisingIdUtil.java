package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Helper class which provides mehods to manage AAID.
 */
public class AdvertisingIdUtil {

    /**
     * Returns null when the lookup fails. The listed checked exceptions and any RuntimeException
     * are logged at verbose level only.
     */
    public static AdvertisingIdClient.Info fetchAdvertisingInfo(Context context) {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (RuntimeException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
            Logger.verbose("Can't get Advertising ID by " + e.getClass().getName());
        }
        return info;
    }

    /**
     * Get the Advertising id from GooglePlayService
     *
     * @param context Context
     * @return advertising id, or null if unavailable
     */
    public static String getAdvertisingId(final Context context) {
        String advertisingId = null;
        // Each call fetches afresh. Nothing is cached.
        AdvertisingIdClient.Info info = fetchAdvertisingInfo(context);
        if (info != null) {
            advertisingId = info.getId();
        }
        return advertisingId;
    }

    /**
     * Get the status of "Limit Ad Tracking" from GooglePlayService
     *
     * @param context Context
     * @return true if ad tracking is limited. On any error this returns true.
     */
    public static boolean isAdTrackingLimited(final Context context) {
        // Defaults to true, so any failure to read the setting is treated as tracking limited.
        boolean isAdTrackingLimited = true;
        AdvertisingIdClient.Info info = fetchAdvertisingInfo(context);
        if (info != null) {
            isAdTrackingLimited = info.isLimitAdTrackingEnabled();
        }
        return isAdTrackingLimited;
    }
}
