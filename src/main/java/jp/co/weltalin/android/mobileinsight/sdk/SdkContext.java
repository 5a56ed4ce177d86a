/*
 * Process-wide singleton holding the SDK's setup state: the host Application, the app id and
 * secret, custom data, the two callbacks and the UserInfo. Every field is null until its setter
 * runs. ConfigFetcher and RequestHeaders read the app secret, app id and context from here, and
 * SystemEvent reads the context.
 */
package jp.co.weltalin.android.mobileinsight.sdk;

import android.app.Application;
import android.content.Context;

import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.event.UserInfo;

public class SdkContext {
    private static SdkContext instance = new SdkContext();

    private Application application;

    private String appId;

    private String appSecret;

    private String customData;

    private MobileInsight.UriCallback requestCallback;

    private MobileInsight.EventCallback eventCallback;

    private UserInfo userInfo;
    
    /**
     * Private, so the eagerly created instance returned by getInstance is the only one.
     */
    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public String getAppId() {
        return appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
    
    public String getAppSecret() {
        return appSecret;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * Returns the Application itself, so storage calls made through it use the application
     * context. It is null before setApplication is called.
     */
    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    public String getCustomData() {
        return customData;
    }

    /**
     * Returns the same customData field as getCustomData.
     */
    public String getSetupOptions() {
        return customData;
    }

    public void setRequestCallback(MobileInsight.UriCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void setEventCallback(MobileInsight.EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public MobileInsight.UriCallback getRequestCallback() {
        return requestCallback;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public MobileInsight.EventCallback getEventCallback() {
        return eventCallback;
    }
    
}
