// Stands in for LVL's LicenseCheckerCallback: only a refusal can be reported.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow(int reason);
}
