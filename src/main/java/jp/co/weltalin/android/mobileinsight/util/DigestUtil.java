package jp.co.weltalin.android.mobileinsight.util;

import java.security.MessageDigest;

/**
 * Helper class which provides mehods to calculate digest for byte array
 */
public class DigestUtil {

    /**
     * get sha256 digest as Hex string.
     *
     * @param data digest source data
     * @return return sha256 digest as Hex string, or null for null or empty data.
     */
    public static String sha256Hex(final byte[] data) {
        return digestHex(data, "SHA-256");
    }

    private static String digestHex(final byte[] data, final String algorithm) {
        String result = null;
        // Null or empty data gives null. An unknown algorithm or any digest error also gives null.
        if (data != null && data.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(data, 0, data.length);
                byte[] sha256Digest = md.digest();

                StringBuilder sb = new StringBuilder();
                for (byte b : sha256Digest) {
                    // %02x prints each byte as two lowercase hex digits, e.g. -1 as "ff", so
                    // SHA-256 gives 64 characters.
                    sb.append(String.format("%02x", b));
                }
                result = sb.toString();
            } catch (Exception e) {
            }
        }
        return result;
    }
}
