package jp.co.weltalin.android.mobileinsight.core;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.config.CookieSync;
import jp.co.weltalin.android.mobileinsight.config.ServerConfig;
import jp.co.weltalin.android.mobileinsight.config.ConfigFetcher;
import jp.co.weltalin.android.mobileinsight.config.ConfigParser;
import jp.co.weltalin.android.mobileinsight.util.JsonUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages fetch and reload of configuration.
 */
public class ConfigManager {
    /**
     * Receives the result of checkAndReload. Both cancellations call it at once on the caller's
     * thread. A success or failure calls it on the background thread that ran the load.
     */
    public interface ConfigLoadListener {
        enum LoadStatus {
            LOAD_SUCCESS,
            LOAD_FAILED,
            CANCELLED_ON_OTHER_LOADING,
            CANCELLED_ON_REUSE
        }

        /**
         * Config loaded or failed loading.
         * <p>
         * If the status is {@link LoadStatus#LOAD_FAILED}, {@code config} will be null.
         * </p>
         */
        void onConfigLoaded(LoadStatus status, ServerConfig config);
    }

    /**
     * Static, so all instances share one monitor. It guards the check-and-set of loading.
     */
    private static final Object LOCK = new Object();
    private SdkContext sdkContext;
    private ConfigFetcher fetcher;
    /**
     * Set by checkAndReload when it takes a load and cleared by loadConfig once the attempt ends.
     */
    private boolean loading;

    public ConfigManager(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
        this.fetcher = new ConfigFetcher(this.sdkContext);
    }

    /**
     * Load config. Should be called from background thread.
     *
     * @return Loaded config. null if config is not obtained.
     */
    protected ServerConfig loadConfig() {
        Logger.info("Loading config");
        ServerConfig result = null;
        try	{
            // fetch configuration JSON
            JSONObject json = fetchJson();
            // A null JSON is not an exception here: result stays null, nothing is cached, and
            // checkAndReload reports LOAD_FAILED.
            if (json != null) {
                result = ConfigParser.parse(json);
                // Only a config that parsed is cached. A parse exception is thrown before this
                // line, so the previous cache is kept.
                CookieSync.getInstance().updateConfig(sdkContext.getContext(), result);
                Logger.verbose("Loading config: new config loaded");
            }
        } catch (MobileInsightException e) {
            Logger.info("Failed to load configuration.", e);
        } catch (JSONException e) {
            Logger.info("Failed to parse configuration JSON.", e);
        }

        // Cleared after success and after both caught failures, so the next checkAndReload can
        // start a fresh load.
        synchronized (LOCK) {
            loading = false;
        }

        Logger.verbose("Loading config finished");
        return result;
    }

    /**
     * Load config async.
     * @param listener Listener that will be called when config loaded.
     *                 If there is already instance doing load process running, listener will be called with null immediately.
     */
    public void checkAndReload(final ConfigLoadListener listener) {
        Logger.verbose("asyncCheckAndReloadData");
        // Reuse is decided before the lock is taken. The cached config is then passed to the
        // listener on the caller's thread.
        if (!CookieSync.getInstance().isExpired()) {
            // Can reuse current data
            Logger.verbose("asyncCheckAndReloadData cancel: reuse data");
            listener.onConfigLoaded(ConfigLoadListener.LoadStatus.CANCELLED_ON_REUSE, CookieSync.getInstance().getConfig());
            return;
        }
        synchronized (LOCK) {
            if (loading) {
                // Skip already loading in other threads
                Logger.verbose("asyncCheckAndReloadData cancel: is loading");
                listener.onConfigLoaded(ConfigLoadListener.LoadStatus.CANCELLED_ON_OTHER_LOADING, null);
                return;
            }
            // The flag is claimed inside the lock, so two concurrent callers cannot both start a
            // fetch. The later caller gets a null config.
            loading = true;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // By the time the listener runs here, loading has already been cleared.
                ServerConfig config = loadConfig();
                if (config == null) {
                    // Something happened and failed to load
                    listener.onConfigLoaded(ConfigLoadListener.LoadStatus.LOAD_FAILED, null);
                } else {
                    listener.onConfigLoaded(ConfigLoadListener.LoadStatus.LOAD_SUCCESS, config);
                }
            }
        });
        Logger.verbose("asyncCheckAndReloadData finished");
    }

    /**
     * Get configuration JSON.
     *
     * @return Configuration JSON, or null if it is not obtained
     * @throws MobileInsightException when fetching fails
     */
    protected JSONObject fetchJson() throws MobileInsightException {
        // A null result is logged and returned. Fetch exceptions pass up to loadConfig, which logs
        // them.
        JSONObject json = fetcher.fetch();
        if (json == null) {
            Logger.warn("Failed to get configuration JSON");
            return null;
        } else {
            Logger.verbose("Configuration JSON: " + JsonUtil.toPrettyString(json));
        }
        return json;
    }
}
