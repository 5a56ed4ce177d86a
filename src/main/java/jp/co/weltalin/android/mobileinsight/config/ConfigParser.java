/*
 * Maps the configuration JSON onto a ServerConfig, starting from its field defaults and
 * overwriting only what the server sends in acceptable form. A missing meta, identifier or
 * configuration object leaves the matching defaults untouched. The result's timestamp is the time
 * of parsing, because the ServerConfig constructor sets it.
 */
package jp.co.weltalin.android.mobileinsight.config;

import jp.co.weltalin.android.mobileinsight.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * json to ServerConfig entity
     * 
     * @param json 構成ファイルのJSON
     * @return 構成ファイルのエンティティ
     * @throws JSONException JSON解析エラー発生時
     */
    public static ServerConfig parse(JSONObject json) throws JSONException {
        ServerConfig config = new ServerConfig();

        // meta
        JSONObject meta = JsonUtil.getJsonObjectOrNull(json, "meta");
        if (meta != null) {
            JSONObject identifier = JsonUtil.getJsonObjectOrNull(meta, "identifier");
            if (identifier != null) {

                String bCookie = JsonUtil.getStringOrNull(identifier, "bcookie");
                // A cookie missing here stays null, which CookieSync treats as unchanged, so the
                // stored cookie is kept.
                if (bCookie != null) {
                    config.setBCookie(bCookie);
                }

                String uCookie = JsonUtil.getStringOrNull(identifier, "ucookie");
                if (uCookie != null) {
                    config.setUCookie(uCookie);
                }
            }
        }
        
        // configuration
        JSONObject configuration = JsonUtil.getJsonObjectOrNull(json, "configuration");
        if (configuration != null) {
            // open browser
            config.setOpenBrowserFlag(JsonUtil.getBooleanOrFalse(configuration, "open_browser_flg"));
            int openBrowserRetry = JsonUtil.getIntOrDefault(configuration, "open_browser_retry");
            // The value -1 is treated as absent and keeps the default. Any other value, including
            // zero or a negative number, is taken as sent.
            if (openBrowserRetry != -1) {
                config.setOpenBrowserRetry(openBrowserRetry);
            }
            int openBrowserStart = JsonUtil.getIntOrDefault(configuration, "open_browser_start");
            if (openBrowserStart != -1) {
                config.setOpenBrowserStart(openBrowserStart);
            }
            String openBrowserUrl = JsonUtil.getStringOrNull(configuration, "open_browser_url");
            if (openBrowserUrl != null) {
                config.setOpenBrowserUrl(openBrowserUrl);
            }
            
            config.setUseReferer(JsonUtil.getBooleanOrFalse(configuration, "use_referer"));

            // recent event
            int previousEventNum = JsonUtil.getIntOrDefault(configuration, "previous_event_num");
            if (previousEventNum != -1) {
                config.setPreviousEventNum(previousEventNum);
            }

            String fpUrl = JsonUtil.getStringOrNull(configuration, "fp_url");
            if (fpUrl != null) {
                config.setFpUrl(fpUrl);
            }

            // event poll
            config.setUseTimer(JsonUtil.getBooleanOrFalse(configuration, "use_timer"));
            int sendInterval = JsonUtil.getIntOrDefault(configuration, "send_interval");
            // Only positive intervals are kept; 0 or a negative number leaves the default of 30.
            if (sendInterval > 0) {
                config.setSendInterval(sendInterval);
            }
            int storedEventThreshold = JsonUtil.getIntOrDefault(configuration, "stored_event_threshold");
            // The threshold must lie in 1..149. For example, 149 is accepted, while 150 or 0
            // leaves the default of 30.
            if ((storedEventThreshold > 0) && (storedEventThreshold < 150)) {
                config.setStoredEventThreshold(storedEventThreshold);
            }
        }
        return config;
    }
}
