/*
 * Fetches the server configuration as JSON. fetch builds the tracker headers from the SDK context,
 * signs them with the app secret, sends a GET to a load URL and parses the body into a JSONObject.
 * The URL is chosen once in the constructor, and the production load URL is used only while the
 * stored first-load flag is set. Signing, transport and parse failures surface as
 * MobileInsightException, while an empty body yields null, so callers must handle both outcomes.
 */
package jp.co.weltalin.android.mobileinsight.config;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.sdk.SdkContext;
import jp.co.weltalin.android.mobileinsight.endpoint.Endpoints;
import jp.co.weltalin.android.mobileinsight.eventpost.EventStorage;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.RequestSigner;
import jp.co.weltalin.android.mobileinsight.util.http.HttpException;
import jp.co.weltalin.android.mobileinsight.util.http.HttpRequest;
import jp.co.weltalin.android.mobileinsight.util.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {
    private SdkContext sdkContext;

    private String baseUrl;


    public ConfigFetcher(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
        // The URL is fixed here for the object's lifetime. On the first configuration load the
        // production load URL is used regardless of the entrypoint, and the flag is set to
        // false.
        boolean firstConfigurationLoading = EventStorage.isFirstConfigurationLoading(this.sdkContext.getContext());
        // The flag is cleared here at construction, before any request is made. A later
        // ConfigFetcher therefore uses Endpoints.getLoadUrl even if this instance's fetch fails or
        // is never called.
        if (firstConfigurationLoading) {
            this.baseUrl =  Endpoints.getProductionLoadUrl();
            EventStorage.setFirstConfigurationLoading(this.sdkContext.getContext(), false);
        } else {
            this.baseUrl = Endpoints.getLoadUrl();
        }
    }

    /**
     * configurationファイルを fetch する
     * 
     * @return json{@link JSONObject}
     * @throws MobileInsightException SDK発生時の例外
     */
    public JSONObject fetch() throws MobileInsightException {
        // create HTTP request header
        final HashMap<String, String> headers = RequestHeaders.buildHeaders(sdkContext);
        try {
            // The same headers map is sent below, so whatever signRequest adds to it travels with
            // the GET.
            RequestSigner.signRequest(sdkContext.getAppSecret(), headers, null);
        } catch (IOException e) {
            throw new MobileInsightException("Create digest error" + baseUrl, e);
        }

        HttpResponse response;
        try {
            response = HttpRequest.get(baseUrl, headers);
        } catch (HttpException e) {
            throw new MobileInsightException("Failed to request : " + baseUrl, e);
        }

        String json = response.getBody();
        // TextUtils.isEmpty is true for both a null body and a zero-length body, and either one
        // yields null instead of an exception.
        if (TextUtils.isEmpty(json)) {
            Logger.error("Response does not contains configuration JSON");
            return null;
        }

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to parse JSON : " + json, e);
        }
    }
}
