/*
 * Resolves the load and event URLs. The entrypoint-based getters take a base from getBaseUrl,
 * append a path, and return null for a null or empty base. The production getters use a fixed URL.
 * A non-null baseUrlOverride takes precedence in every getter.
 */
package jp.co.weltalin.android.mobileinsight.endpoint;

import jp.co.weltalin.android.mobileinsight.util.StringUtil;

public class Endpoints {

    /**
     * When set, replaces every base URL, the fixed production ones included.
     */
    private static volatile String baseUrlOverride;

    /**
     * Passing null removes the override. An empty string still counts as set, so getLoadUrl then
     * returns null while getProductionLoadUrl returns the path suffix alone.
     */
    public static void setBaseUrl(String baseUrl) {
        baseUrlOverride = baseUrl;
    }

    /**
     * SDKが設定ファイルを取得するURLです。
     * 現在使用しているエントリーポイントに合わせて変更されます。
     *
     * @return SDKが設定ファイルを取得するURL
     */
    public static String getLoadUrl() {
        String baseUrl = getBaseUrl();
        if (StringUtil.isNullOrEmpty(baseUrl)) {
            return null;
        }
        return baseUrl + "/load";
    }

    public static String getProductionLoadUrl() {
        return baseUrlOverride != null ? baseUrlOverride + "/load" : "https://hw.tracker.example/v2/load";
    }

    /**
     * ユーザの利用状況を収集するSDKが送信するURLです。
     * 現在使用しているエントリーポイントに合わせて変更されます。
     *
     * @return ユーザの利用状況を収集するSDKが送信するURL
     */
    public static String getEventUrl() {
        String baseUrl = getBaseUrl();
        if (StringUtil.isNullOrEmpty(baseUrl)) {
            return null;
        }
        return baseUrl + "/event";
    }

    public static String getProductionEventUrl() {
        return baseUrlOverride != null ? baseUrlOverride + "/event" : "https://hw.tracker.example/v2/event";
    }

    private static String getBaseUrl() {
        if (baseUrlOverride != null) {
            return baseUrlOverride;
        }
        String baseUrl;
        String epname = Entrypoint.getEntrypoint();
        // Entrypoint numbers 4 and 5 have their own bases. Every other number, including
        // production, test and dev, shares the default.
        switch (Entrypoint.entrypointNumbers.get(epname)) {
            case 4:
                baseUrl = "http://jdoe.dev.tracker.example/v2/tracking";
                break;
            case 5:
                baseUrl = "https://app.tracker.example/v2";
                break;
            default:
                baseUrl = "https://ev.tracker.example/v2";
                break;
        }
        return baseUrl;
    }
}
