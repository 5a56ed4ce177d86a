package jp.co.weltalin.android.mobileinsight.eventpost;

/**
 * Result of RequestFactory.parseEvents: whether the batch holds a first-launch event, and which
 * URL to use as referrer.
 */
public class RequestParams {

    private boolean firstEvent;
    private String referrer;

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setFirstEvent(boolean firstEvent) {
        this.firstEvent = firstEvent;
    }

    public boolean getFirstEvent() {
        return firstEvent;
    }

    public String getReferrer() {
        return referrer;
    }

}
