/*
 * Checked exception for SDK failures, optionally carrying a message and the underlying cause.
 */
package jp.co.weltalin.android.mobileinsight;

public final class MobileInsightException extends Exception {

    public MobileInsightException() {
        super();
    }

    public MobileInsightException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
