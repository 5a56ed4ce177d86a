/*
 * Starts ObbDownloaderService from a broadcast whenever the expansion-file download library
 * decides a download is still needed.
 */
package jp.dranonex.gridmanalarm.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ObbAlarmReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed, so no download starts.
            e.printStackTrace();
        }
    }
}
