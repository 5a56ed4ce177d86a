/*
 * The hidden WebView is created and pointed at the beacon URL only when load is called. The
 * listener is captured into the WebViewClient when the client is built, so setListener must come
 * before load to have any effect. Each load destroys any WebView left from a previous load.
 * release stops the page and tears the view down. Outcomes are detected by intercepting
 * navigations, never from page content.
 */
package jp.co.weltalin.android.mobileinsight.util.beacon;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.android.mobileinsight.fbeacon.FBeaconCallback;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.UriUtil;

/**
 * Loads a beacon URL in a hidden WebView. It reports success or failure when the page navigates to
 * a URL whose scheme matches scheme and whose host matches successHost or failureHost.
 */
public class FBeaconLoader {

	private Context context;
	private String url;
	private WebView webView;
	private String scheme;
	private String successHost;
	private String failureHost;
	/**
	 * Read only inside load, where it is captured into the client; a later change does not reach a
	 * WebView already loading.
	 */
	private FBeaconCallback listener;

	public FBeaconLoader(
			final Context context, final String url, final String scheme,
			final String successHost, final String failureHost) {
		this.context = context;
		this.url = url;
		this.scheme = scheme;
		this.successHost = successHost;
		this.failureHost = failureHost;
	}

	public void load() {
		// The client is built before the old view is released, using the listener as it is at this
		// moment.
		WebViewClient client = createClient(scheme, successHost, failureHost, listener);
		if (webView != null) {
			// Calling load twice destroys the first WebView, so only the newest load can report a
			// result.
			release();
		}
		webView = createWebView(context, client);
		// createWebView returns null for a null context or when construction throws; the field
		// then stays null and nothing is loaded.
		if (webView == null) {
			Logger.error("Failed to create WebView");
			return;
		}
		webView.loadUrl(url);
		Logger.verbose("Load url for fBeacon: " + url);
	}

	public void setListener(FBeaconCallback listener) {
		this.listener = listener;
	}

	/**
	 * Can be called more than once, since the field is nulled after destroy. Clearing both clients
	 * before destroy keeps callbacks from reaching this object afterwards.
	 */
	public void release() {
		if (this.webView != null) {
			this.webView.stopLoading();
			this.webView.clearCache(true);
			this.webView.setWebChromeClient(null);
			this.webView.setWebViewClient(null);
			this.webView.destroy();
			this.webView = null;
		}
	}

	private WebViewClient createClient(
			final String scheme, final String successHost,
			final String failureHost, final FBeaconCallback listener) {
		return new WebViewClient() {

			// Used on API 24 and later. On a match this returns false, so the WebView still loads
			// that URL itself; any other URL returns true and the navigation is blocked. For
			// example, a URL with the given scheme and successHost calls onSuccess with the full
			// URL string.
			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(
					WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (matchesUrl(url, scheme, successHost)) {
					notifySuccess(listener, url);
					return false;
				}
				if (matchesUrl(url, scheme, failureHost)) {
					notifyFailure(listener, "Invalid url scheme");
					return false;
				}
				return true;
			}

			// Older form used below API 24; it applies the same matching and differs only in the
			// failure message.
			@Override
			public boolean shouldOverrideUrlLoading(
					WebView view, String url) {
				if (matchesUrl(url, scheme, successHost)) {
					notifySuccess(listener, url);
					return false;
				}
				if (matchesUrl(url, scheme, failureHost)) {
					notifyFailure(listener, "Invalid url scheme (old)");
					return false;
				}
				return true;
			}
		};
	}

	private WebView createWebView(Context context, WebViewClient client) {
		if (context == null || client == null) {
			Logger.error("Context or webViewClient are nothing.");
			return null;
		}

		try {
			WebView webView = new WebView(context);
			webView.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
			// On API 11 through 16 the bridge object registered under this name is removed from
			// the page's JavaScript.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			// Turns off the cache, so each load of the beacon URL goes to the network.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setWebViewClient(client);
			return webView;
		} catch (Exception e) {
			// Any construction error is reported only through the null result, which load then
			// logs.
			return null;
		}
	}

	private boolean matchesUrl(final String url, final String scheme, final String host) {
		// Both the scheme and the host must match; a URL matching only one of them counts as
		// neither success nor failure.
		return UriUtil.hasScheme(url, scheme) && UriUtil.hasHost(url, host);
	}

	private void notifySuccess(FBeaconCallback listener, final String url) {
		Logger.verbose("fBeacon request: SUCCESS: " + url);
		if (listener != null) {
			listener.onSuccess(url);
		}
	}

	private void notifyFailure(FBeaconCallback listener, final String message) {
		Logger.verbose("fBeacon request: FAILED: " + message);
		if (listener != null) {
			listener.onFailure(message);
		}
	}
}
