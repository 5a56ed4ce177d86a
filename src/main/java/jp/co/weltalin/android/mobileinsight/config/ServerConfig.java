/*
 * Plain holder for one server configuration, filled either by ConfigParser from JSON or by
 * CookieSync.loadConfig from preferences. The field initialisers supply the values used when the
 * server omits or rejects a key. The timestamp defaults to the Unix time at construction, and
 * CookieSync.isExpired measures its six-hour lifetime from that value.
 */
package jp.co.weltalin.android.mobileinsight.config;

import jp.co.weltalin.android.mobileinsight.util.Clock;

public class ServerConfig {
    // meta
    private String bCookie = null;
    /**
     * Cookies stay null unless set, and CookieSync treats null as "keep the stored cookie".
     */
    private String uCookie = null;
    
    // open browser
    private boolean openBrowserFlag = true;
    /**
     * Retry 3 and start 2 remain when the server omits these keys or sends -1.
     */
    private int openBrowserRetry = 3;
    private int openBrowserStart = 2;
    /**
     * Null by default, and CookieSync.applyConfig writes it to preferences unchanged.
     */
    private String openBrowserUrl = null;

    // referrer
    private boolean useReferer = false;

    // recent event
    private int previousEventNum = 5;

    // fp
    private String fpUrl = "";

    // event check
    private boolean useTimer = true;
    /**
     * Both default to 30. ConfigParser replaces the interval only with a positive value and the
     * threshold only with a value in 1..149.
     */
    private int sendInterval = 30;
    private int storedEventThreshold = 30;
    
    /**
     * datetime of configuration file create
     */
    private long timestamp = Clock.currentUnixTime();

    public String getBCookie() {
        return bCookie;
    }

    public void setOpenBrowserRetry(int openBrowserRetry) {
        this.openBrowserRetry = openBrowserRetry;
    }

    /**
     * Used by loadConfig to restore the stored creation time. Without it, a rebuilt object would
     * report its own construction time and never look older than now.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setBCookie(String bCookie) {
        this.bCookie = bCookie;
    }

    public void setOpenBrowserFlag(boolean openBrowserFlag) {
        this.openBrowserFlag = openBrowserFlag;
    }

    public String getUCookie() {
        return this.uCookie;
    }

    public void setOpenBrowserStart(int openBrowserStart) {
        this.openBrowserStart = openBrowserStart;
    }

    public void setUCookie(String uCookie) {
        this.uCookie = uCookie;
    }

    public void setUseReferer(boolean useReferer) {
        this.useReferer = useReferer;
    }

    public boolean isOpenBrowserFlag() {
        return openBrowserFlag;
    }

    public void setOpenBrowserUrl(String openBrowserUrl) {
        this.openBrowserUrl = openBrowserUrl;
    }

    public void setUseTimer(boolean useTimer) {
        this.useTimer = useTimer;
    }

    public void setPreviousEventNum(int previousEventNum) {
        this.previousEventNum = previousEventNum;
    }

    public int getOpenBrowserRetry() {
        return openBrowserRetry;
    }

    public void setFpUrl(String fpUrl) {
        this.fpUrl = fpUrl;
    }

    public void setSendInterval(int sendInterval) {
        this.sendInterval = sendInterval;
    }

    public int getOpenBrowserStart() {
        return openBrowserStart;
    }

    public void setStoredEventThreshold(int storedEventThreshold) {
        this.storedEventThreshold = storedEventThreshold;
    }

    public String getOpenBrowserUrl() {
        return openBrowserUrl;
    }

    public boolean isUseReferer() {
        return useReferer;
    }

    public int getPreviousEventNum() {
        return previousEventNum;
    }

    public String getFpUrl() {
        return fpUrl;
    }

    public boolean isUseTimer() {
        return useTimer;
    }

    public int getSendInterval() {
        return sendInterval;
    }

    public int getStoredEventThreshold() {
        return storedEventThreshold;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
