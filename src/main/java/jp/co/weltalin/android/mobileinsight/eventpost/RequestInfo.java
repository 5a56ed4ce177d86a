package jp.co.weltalin.android.mobileinsight.eventpost;

/**
 * Holds the values passed to RequestFactory.buildHeaders. The field names do not fix what is
 * stored: EventPoster puts the OS version in deviceId, the library version in advertisingId, and
 * request.getFirstEvent() in trackingEnabled.
 */
public class RequestInfo {

    private String eventName;
    private boolean trackingEnabled;
    private String deviceId;
    private String timestamp;
    private String advertisingId;
    private String sdkVersion;


    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    public String getEventName() {
        return this.eventName;
    }
    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }
    public boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public String getDeviceId() {
        return this.deviceId;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public String getTimestamp() {
        return this.timestamp;
    }
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }
    public String getAdvertisingId() {
        return this.advertisingId;
    }
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    public String getSdkVersion() {
        return this.sdkVersion;
    }
}
