/*
 * Holds an HTTP response for callers. Of the constructor's arguments, only the body is kept and
 * exposed.
 */
package jp.co.weltalin.android.mobileinsight.util.http;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    private String body;

    public HttpResponse(int code, String message, String body, Map<String, List<String>> headers) {
        // The body is stored as given, null included. getBody returns it unchanged.
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
