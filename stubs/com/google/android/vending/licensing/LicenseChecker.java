// Stands in for LVL's LicenseChecker: it asks the licence-server stand-in and passes on its refusal.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final Context context;

    public LicenseChecker(Context context) {
        this.context = context;
    }

    /**
     * This answers at once, on the calling thread, and always through dontAllow. LVL's checker
     * binds to the Play licensing service and later calls allow, dontAllow or applicationError.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(LicensingServiceStandIn.checkLicense(context.getPackageName()));
    }
}
