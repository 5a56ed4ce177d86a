/*
 * Caches the ServerConfig last passed to updateConfig in a process-wide singleton and mirrors it
 * into preferences. applyConfig writes the creation timestamp, then the cookies only when they
 * differ from what is stored, then each setting. loadConfig rebuilds a ServerConfig from those
 * preferences. isExpired measures the cached timestamp against a six-hour TTL. loadConfig,
 * updateConfig, getConfig and isExpired are synchronized on the instance, so the private helpers
 * run under that lock.
 */
package jp.co.weltalin.android.mobileinsight.config;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.storage.SettingsPreferences;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * UCookie, BCookie の sync を行うシングルトンクラスです。
 *
 */
public class CookieSync {
    
    private static CookieSync INSTANCE = new CookieSync();
    
    private Context context;
    private ServerConfig config;
    
    /**
     * 21600 seconds. isExpired adds this to the config timestamp, and both values come from
     * Clock.currentUnixTime.
     */
    private static int CACHE_TTL_SECONDS = 6 * 60 * 60; // 6 hours

    public static CookieSync getInstance() {
        return INSTANCE;
    }

    public CookieSync() {
    }
    
    /**
     * BCookie の比較
     * 
     * @return 前回保存したBCookieと違う場合trueを返す
     * @return 設定のBCookieがnullの場合false
     */
    private boolean isBCookieChanged() {
        // When no config is cached yet, or the server sent a null cookie, nothing counts as
        // changed and the stored value survives.
        if (config == null) return false;
        String cookie = config.getBCookie();
        if (cookie == null) return false;
        String old = TrackingPreferences.getWebBcookie(context);
        // An empty stored value always counts as a change, so the first non-null cookie is saved
        // even if it is itself empty.
        if (TextUtils.isEmpty(old)) return true;
        return !cookie.equals(old);
    }

    /**
     * BCookie を保存
     */
    private void saveBCookie() {
        if (config == null) return;
        String nonNullBCookie = config.getBCookie();
        // Null would be stored as an empty string. This path is not reached with null from
        // applyConfig, because isBCookieChanged has already returned false in that case.
        nonNullBCookie = (nonNullBCookie != null) ? nonNullBCookie : "";
        TrackingPreferences.setWebBcookie(context, nonNullBCookie);
        Logger.verbose("Update saved WebBCookie: " + nonNullBCookie);
    }

    /**
     * UCookie の比較
     * 
     * @return 前回保存したUCookieと違う場合trueを返す
     * @return 設定のUCookieがnullの場合false
     */
    private boolean isUCookieChanged() {
        if (config == null) return false;
        String cookie = config.getUCookie();
        if (cookie == null) return false;
        String old = TrackingPreferences.getUserCookie(context);
        if (TextUtils.isEmpty(old)) return true;
        return !cookie.equals(old);
    }

    /**
     * UCookie を保存
     */
    private void saveUCookie() {
        if (config == null) return;
        String nonNullUCookie = config.getUCookie();
        nonNullUCookie = (nonNullUCookie != null) ? nonNullUCookie : "";
        TrackingPreferences.setUserCookie(context, nonNullUCookie);
        Logger.verbose("Update saved UCookie: " + nonNullUCookie);
    }
    
    /**
     * Needs context and config already set, which updateConfig does just before calling it. Apart
     * from the cookies and the two guarded numbers, every value is written unconditionally, so a
     * null URL is passed on as it is.
     */
    private void applyConfig() {
        SettingsPreferences.CreateTimestamp.setTimeStamp(context, config.getTimestamp());
        if (isBCookieChanged()) {
            saveBCookie();
        }
        if (isUCookieChanged()) {
            saveUCookie();
        }
        SettingsPreferences.OpenBrowser.OpenBrowserFlag.setFlag(context, config.isOpenBrowserFlag());
        SettingsPreferences.OpenBrowser.OpenBrowserRetry.setRetry(context, config.getOpenBrowserRetry());
        SettingsPreferences.OpenBrowser.OpenBrowserStart.setStart(context, config.getOpenBrowserStart());
        SettingsPreferences.OpenBrowser.OpenBrowserUrl.setUrl(context, config.getOpenBrowserUrl());
        SettingsPreferences.Referrer.ReferrerFlag.setUseReferrer(context, config.isUseReferer());
        SettingsPreferences.RecentEvent.RecentEventCount.setCount(context, config.getPreviousEventNum());
        SettingsPreferences.FpUrl.FpUrlStore.setFpUrl(context, config.getFpUrl());
        SettingsPreferences.EventSettings.SendSettings.SendEventTimer.setEnabled(context, config.isUseTimer());
        int sendInterval = config.getSendInterval();
        // Zero or negative values are not written, so the interval or threshold stored earlier
        // stays in place.
        if (sendInterval > 0) {
            SettingsPreferences.EventSettings.SendSettings.SendInterval.setInterval(context, sendInterval);
        }
        int threshold = config.getStoredEventThreshold();
        if (threshold > 0) {
            SettingsPreferences.EventSettings.EventThreshold.setThreshold(context, threshold);
        }
    }
    
    /**
     * Reads only the given context's preferences and returns a new object. The cached config is
     * left unchanged, so getConfig still returns the last updateConfig argument.
     */
    public synchronized ServerConfig loadConfig(Context c) {
        ServerConfig config = new ServerConfig();
        // meta
        config.setBCookie(TrackingPreferences.getWebBcookie(c));
        config.setUCookie(TrackingPreferences.getUserCookie(c));
        // open_browser
        config.setOpenBrowserFlag(SettingsPreferences.OpenBrowser.OpenBrowserFlag.isFlag(c));
        config.setOpenBrowserRetry(SettingsPreferences.OpenBrowser.OpenBrowserRetry.getRetry(c));
        config.setOpenBrowserStart(SettingsPreferences.OpenBrowser.OpenBrowserStart.getStart(c));
        config.setOpenBrowserUrl(SettingsPreferences.OpenBrowser.OpenBrowserUrl.getUrl(c));
        // referrer
        config.setUseReferer(SettingsPreferences.Referrer.ReferrerFlag.isUseReferrer(c));
        // recent_event
        config.setPreviousEventNum(SettingsPreferences.RecentEvent.RecentEventCount.getCount(c));
        // fp
        config.setFpUrl(SettingsPreferences.FpUrl.FpUrlStore.getFpUrl(c));
        // event_settings
        config.setUseTimer(SettingsPreferences.EventSettings.SendSettings.SendEventTimer.isEnabled(c));
        config.setSendInterval(SettingsPreferences.EventSettings.SendSettings.SendInterval.getInterval(c));
        config.setStoredEventThreshold(SettingsPreferences.EventSettings.EventThreshold.getThreshold(c));
        // timestamp
        config.setTimestamp(SettingsPreferences.CreateTimestamp.getTimeStamp(c));
        return config;
    }

    /**
     * The context is kept for the cookie helpers. updated must not be null, since applyConfig
     * reads it directly.
     */
    public synchronized void updateConfig(Context c, ServerConfig updated) {
        this.context = c;
        this.config = updated;

        applyConfig();
    }

    public synchronized ServerConfig getConfig() {
        return this.config;
    }

    public synchronized Boolean isExpired() {
        if (config == null) {
            return true;
        }
        long now = Clock.currentUnixTime();
        // Expired once more than six hours have passed. With a timestamp of 1000 this is still
        // false at now 22600 and becomes true at 22601.
        if (config.getTimestamp() + CACHE_TTL_SECONDS < now) {
            return true;
        }
        return false;
    }

}
