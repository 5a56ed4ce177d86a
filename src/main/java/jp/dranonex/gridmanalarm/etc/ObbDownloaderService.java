/*
 * Expansion-file download service for the downloader library. It supplies the licensing public
 * key, the salt and the class name of the alarm receiver that the library uses to resume
 * downloads.
 */
package jp.dranonex.gridmanalarm.etc;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * 拡張ファイル(OBB)のダウンロードサービス. ライセンス確認の鍵はこのビルドに含まれない.
 */
public class ObbDownloaderService extends DownloaderService {
    private static final String BASE64_PUBLIC_KEY = "";
    private static final byte[] SALT = new byte[] {
            1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        // The same static array instance is returned on every call.
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // The fully qualified class name is returned, so renaming or moving ObbAlarmReceiver keeps
        // this value in step.
        return ObbAlarmReceiver.class.getName();
    }
}
