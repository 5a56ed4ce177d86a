/*
 * Holds the current server entrypoint name in a static field, which Endpoints reads to pick its
 * base URL. setEntrypoint accepts only the five names in entrypointNumbers, maps null to
 * production, and throws IllegalArgumentException for anything else. setCurrentEntrypoint stores a
 * name as given.
 */
package jp.co.weltalin.android.mobileinsight.endpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * エントリーポイントを変更する際に使用するクラスです。
 *
 * サーバのエントリーポイントを切り替えることができます。
 */
public class Entrypoint {

    /**
     * 使用可能なエントリーポイント名と番号の対応関係
     */
    public static final Map<String, Integer> entrypointNumbers = new HashMap<String, Integer>() {{
            put("production", 1);
            put("test", 2);
            put("dev", 3);
            put("jdoe", 4);
            put("yjapp", 5);
    }};

    /**
     * 現在のエントリーポイント名を保持する変数です。
     * 指定しない場合、 本番環境の "production" が使用されます。
     */
    private static String currentEntrypoint = "production";

    public static synchronized String getEntrypoint() {
        return currentEntrypoint;
    }

    /**
     * エントリーポイント名からエントリーポイントを設定します。
     * @param entrypoint 設定するエントリーポイント名
     * インタフェースとして公開されたエントリーポイント名のいずれかを指定します。
     * @throws IllegalArgumentException 使用できないエントリーポイント名を指定した場合にスローされます。
     */
    public static void setEntrypoint(String entrypoint) {
        // Locks the class object, which is the same monitor the synchronized static methods use,
        // so the check and the store happen as one step. Calling setCurrentEntrypoint while
        // holding the lock works because Java monitors are reentrant.
        synchronized (Entrypoint.class) {
            String newEntrypoint;
            // Null is not an error here; it resets the entrypoint to production.
            if (entrypoint == null || entrypoint.equals("production")) {
                newEntrypoint = "production";
            } else if (entrypoint.equals("test")) {
                newEntrypoint = "test";
            } else if (entrypoint.equals("dev")) {
                newEntrypoint = "dev";
            } else if (entrypoint.equals("jdoe")) {
                newEntrypoint = "jdoe";
            } else if (entrypoint.equals("yjapp")) {
                newEntrypoint = "yjapp";
            } else {
                throw new IllegalArgumentException("Invalid entrypoint: " + entrypoint);
            }

            setCurrentEntrypoint(newEntrypoint);
        }
    }

    /**
     * There is no check here. The name must be a key of entrypointNumbers, or getBaseUrl unboxes
     * null and throws NullPointerException.
     */
    public static synchronized void setCurrentEntrypoint(String ep) {
        currentEntrypoint = ep;
    }

}
