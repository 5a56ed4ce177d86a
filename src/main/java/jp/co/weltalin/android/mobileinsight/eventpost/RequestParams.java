package jp.co.weltalin.android.mobileinsight.eventpost;

/**
 * Result of RequestFactory.parseEvents: whether the batch holds a first-launch event, and which
 * URL to post to.
 */
public class RequestParams {

    private boolean firstEvent;
    private String eventUrl;

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public void setFirstEvent(boolean firstEvent) {
        this.firstEvent = firstEvent;
    }

    public boolean getFirstEvent() {
        return firstEvent;
    }

    public String getEventUrl() {
        return eventUrl;
    }

}
