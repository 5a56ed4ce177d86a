package jp.co.weltalin.android.mobileinsight.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Request signer
 */
public class RequestSigner {

    /**
     * Adds an X-TRACKER-DIGEST header holding the sha256 hex digest of the
     * X-TRACKER-* header values (sorted by header name), the body and the app secret.
     *
     * @param appSecret app secret
     * @param requestHeaders request headers; the digest header is put into it
     * @param body request body, may be null or empty
     * @throws IOException
     */
    public static void signRequest(final String appSecret, final HashMap<String, String> requestHeaders, final byte[] body) throws IOException {
        ByteArrayOutputStream digestSrc = new ByteArrayOutputStream();
        String digestHeaderStr = "";
        List<String> keys = new ArrayList<String>(requestHeaders.keySet());
        // Sorting by name fixes the concatenation order regardless of map iteration order.
        Collections.sort(keys);
        for (String key : keys) {
            // add all x-tracker-* header
            if (key.startsWith("X-TRACKER-")) {
                String value = requestHeaders.get(key);
                Logger.verbose("digest add header:" + key + "=" + value);
                digestHeaderStr += value;
            }
        }
        digestSrc.write(digestHeaderStr.getBytes());
        if (body != null && body.length > 0) {
            Logger.verbose("digest add body length:" + body.length);
            digestSrc.write(body);
        }
        // The source order is header values, then body, then secret. Changing this order changes
        // every digest.
        digestSrc.write(appSecret.getBytes());
        String digest = DigestUtil.sha256Hex(digestSrc.toByteArray());
        Logger.verbose("digest=" + digest);
        requestHeaders.put("X-TRACKER-DIGEST", digest);
    }
}
