/*
 * Callback contract that reports either a loaded URL or a failure message.
 */
package jp.co.weltalin.android.mobileinsight.fbeacon;

public interface FBeaconCallback {
    void onSuccess(String loadUrl);

    void onFailure(String errorMessage);
}
