// Stands in for the expansion downloader's IDownloaderService: what a client asks the service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The library's interface also declares pause, continue, setDownloadFlags and
 * requestDownloadStatus; only these two are here.
 */
public interface IDownloaderService {
    void requestAbortDownload();

    void onClientUpdated(Messenger clientMessenger);
}
