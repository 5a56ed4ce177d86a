/*
 * Plain holder with a getter and a setter per field. EventPoster fills in the app id, first-launch
 * flag, OS version, timestamp, OS type and SDK version before building the request headers. It has
 * no logic or validation: the boolean starts false and the strings start null.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

/**
 * Holds the values passed to RequestFactory.buildHeaders.
 */
public class RequestInfo {

    private String appId;
    /**
     * Filled from RequestFactory's reading of the payload's first event.
     */
    private boolean firstLaunch;
    private String osVersion;
    /**
     * EventPoster stores Clock.now() here as a decimal string, not as a number.
     */
    private String timestamp;
    private String osType;
    private String sdkVersion;


    public void setAppId(String appId) {
        this.appId = appId;
    }
    public String getAppId() {
        return this.appId;
    }
    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }
    public boolean isFirstLaunch() {
        return this.firstLaunch;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public String getOsVersion() {
        return this.osVersion;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public String getTimestamp() {
        return this.timestamp;
    }
    public void setOsType(String osType) {
        this.osType = osType;
    }
    public String getOsType() {
        return this.osType;
    }
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    public String getSdkVersion() {
        return this.sdkVersion;
    }
}
