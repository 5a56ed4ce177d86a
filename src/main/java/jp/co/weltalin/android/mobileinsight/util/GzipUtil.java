/*
 * Compresses a string into gzip bytes in memory, encoding the text with the platform default
 * charset.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] compress(String stringData) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(stringData.length());
        GZIPOutputStream gzipStream = new GZIPOutputStream(buffer);

        gzipStream.write(stringData.getBytes());
        // Close must come before toByteArray, because it writes the remaining compressed data and
        // the gzip trailer.
        gzipStream.close();
        byte[] compressedData = buffer.toByteArray();
        buffer.close();
        return compressedData;
    }
}
