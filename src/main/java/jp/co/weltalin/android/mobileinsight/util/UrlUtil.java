/*
 * Form-encodes a value as UTF-8, so a space becomes "+". If encoding fails, it logs the error and
 * returns null.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("Failed to encode with UTF-8: " + value);
        }
        return null;
    }
}
