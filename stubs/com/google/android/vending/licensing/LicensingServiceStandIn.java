// Stands in for the Play licence server: it holds no licence for any package, so it always refuses.
package com.google.android.vending.licensing;

public class LicensingServiceStandIn {
    public static final int NOT_LICENSED = 0x0231;

    public static int checkLicense(String packageName) {
        return NOT_LICENSED;
    }
}
