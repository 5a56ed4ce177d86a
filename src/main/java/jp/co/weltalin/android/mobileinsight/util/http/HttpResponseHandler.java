/*
 * Turns a finished HttpURLConnection into an HttpResponse. It accepts only status 200. Any other
 * code, 204 included, throws HttpException with a null cause. For a 200 reply the whole body is
 * read into one String; I/O errors are wrapped in HttpException with the URL.
 */
package jp.co.weltalin.android.mobileinsight.util.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public final class HttpResponseHandler {

    public static HttpResponse handleResponse(
            final HttpURLConnection connection, final String url) throws HttpException {

        try {
            final int responseCode = connection.getResponseCode();
            final String responseMessage = connection.getResponseMessage();
            Logger.verbose("Response " + responseCode + " : " + responseMessage);
            // The check runs before the body is read, so an error response's body is never read.
            if (responseCode != 200) {
                throw new HttpException("failed request: " + url, null);
            }

            final String body = readBody(connection);

            return new HttpResponse(responseCode, responseMessage, body, null);

        } catch (IOException e) {
            throw new HttpException("failed request: " + url, e);
        }
    }

    /**
     * Reads the stream to its end in blocks of 1024 chars, decoding with the platform's default
     * charset. An empty body gives "".
     */
    private static String readBody(final HttpURLConnection connection) throws IOException {
        BufferedReader bufferedReader = null;
        String body;
        try {
            StringBuilder responseString = new StringBuilder();
            char[] buffer = new char[1024];
            int read;
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            // Read as characters, so line breaks come back as the server sent them.
            while ((read = bufferedReader.read(buffer)) != -1) {
                responseString.append(buffer, 0, read);
            }
            body = responseString.toString();

        } finally {
            if (bufferedReader != null) {
                try {
                    // A failure to close is only logged, so a body that was read in full is still
                    // returned.
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.warn("Failed to close connection", e);
                }
            }
        }

        return body;
    }
}
