package jp.co.weltalin.android.mobileinsight.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Helper class for String value of URI/URL
 */
public class UriUtil {

    /**
     * Returns scheme name of given uri as string.
     * @param uri
     * @return scheme of the uri, or null if it cannot be parsed.
     */
    private static String getScheme(String uri) {
        URI u = parseUri(uri);
        return u == null ? null : u.getScheme();
    }

    /**
     * Returns true if uri has given scheme name.
     * @param uri
     * @param scheme
     * @return return true if uri has given scheme name (case-sensitive), otherwise false.
     */
    public static boolean hasScheme(String uri, String scheme) {
        String actualScheme = getScheme(uri);
        return actualScheme == null ? false : actualScheme.equals(scheme);
    }

    /**
     * Returns host name of given uri as string.
     * @param uriString
     * @return host of the uri, or null if it cannot be parsed.
     */
    private static String getHost(String uriString) {
        URI uri = parseUri(uriString);
        return uri == null ? null : uri.getHost();
    }

    /**
     * Returns true if uriString has given host name.
     * @param uriString
     * @param host
     * @return return true if uriString has given host name (case-sensitive), otherwise false.
     */
    public static boolean hasHost(String uriString, String host) {
        String actualHost = getHost(uriString);
        // URIs without an authority, e.g. "mailto:a@b", have no host and give false.
        return actualHost == null ? false : actualHost.equals(host);
    }

    /**
     * Syntax errors are logged and mapped to null rather than thrown.
     */
    private static URI parseUri(String uriString) {
        try {
            return new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.error("Failed to create URI instance from : " + uriString);
            return null;
        }
    }
}
