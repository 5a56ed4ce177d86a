/*
 * Sends GET or POST requests with optional headers and a fixed 5-second connect and read timeout.
 * Headers and timeouts go on the connection first, then the method and body, then connect.
 * HttpResponseHandler turns the reply into an HttpResponse. Any IOException in these steps becomes
 * an HttpException that carries the URL, and the connection is disconnected in every case.
 */
package jp.co.weltalin.android.mobileinsight.util.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public class HttpRequest {
	/**
	 * The same value is used for the connect timeout and the read timeout, each 5 seconds.
	 */
	private static final int TIMEOUT_MS = 5000;

	private static HttpURLConnection openConnection(String url) throws IOException {
		URL aUrl = new URL(url);
		Logger.verbose("Set request url : " + aUrl);
		// Both branches return the same connection; on the https path the cast makes sure the
		// connection really is an HttpsURLConnection.
		if (aUrl.getProtocol().equals("https")) {
			return (HttpsURLConnection)aUrl.openConnection();
		}
		return (HttpURLConnection)aUrl.openConnection();
	}

	private static HttpResponse sendRequest(
			final String url, final String method, final byte[] body,
			final Map<String, String> headers) throws HttpException {

		HttpURLConnection connection = null;
		try {
			connection = openConnection(url);

			applyHeaders(connection, headers);
			applyConnectTimeout(connection, TIMEOUT_MS);
			applyReadTimeout(connection, TIMEOUT_MS);

			// This also sets the method. For POST, getOutputStream() opens the connection, so
			// headers and timeouts must already be applied above; they cannot change once
			// connected.
			writeRequestBody(connection, method, body);

			// For POST, getOutputStream has already connected, so this call does nothing; for GET
			// it opens the connection.
			connection.connect();

			return HttpResponseHandler.handleResponse(connection, url);

		} catch (IOException e) {
			throw new HttpException("Failed to connect to server: " + url, e);
		} finally {
			// Safe to disconnect here: handleResponse has already read the whole body into a
			// String.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static HttpResponse get(
			final String url, final Map<String, String> headers) throws HttpException {
		return sendRequest(url, "GET", null, headers);
	}

	public static HttpResponse post(
			final String url, final byte[] body, final Map<String, String> headers)
					throws HttpException {
		return sendRequest(url, "POST", body, headers);
	}

	private static void applyHeaders(
			final HttpURLConnection connection, final Map<String, String> headers) {
		Logger.verbose("Set http header : ");
		// A null map sends no custom headers.
		if (headers == null) {
			return;
		}
		Set<Entry<String, String>> entries = headers.entrySet();

		for(Entry<String, String> entry: entries) {
			String key = entry.getKey();
			String value = entry.getValue();
			connection.setRequestProperty(key, value);
			Logger.verbose(key + " : " + value);
		}
	}

	private static void writeRequestBody(
			final HttpURLConnection connection, final String method, final byte[] body)
					throws IOException {
		connection.setRequestMethod(method);
		// The comparison is exact and case-sensitive, so only "POST" sends a body; GET sends none.
		if (method.equals("POST")) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body);
		}
	}

	private static void applyConnectTimeout(final HttpURLConnection connection, final int timeoutMs) {
		connection.setConnectTimeout(timeoutMs);
	}

	private static void applyReadTimeout(final HttpURLConnection connection, final int timeoutMs) {
		connection.setReadTimeout(timeoutMs);
	}
}
