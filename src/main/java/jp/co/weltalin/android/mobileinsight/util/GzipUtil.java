package jp.co.weltalin.android.mobileinsight.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] compress(String stringData) throws IOException {
        // The string length is only an initial capacity. The buffer grows as needed.
        ByteArrayOutputStream rawData = new ByteArrayOutputStream(stringData.length());
        GZIPOutputStream compressData = new GZIPOutputStream(rawData);

        // Bytes are taken in the platform default charset.
        compressData.write(stringData.getBytes());
        // Closing writes the gzip trailer. Reading the buffer before this gives incomplete output.
        compressData.close();
        byte[] compressedData = rawData.toByteArray();
        rawData.close();
        return compressedData;
    }
}
