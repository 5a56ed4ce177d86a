// Stands in for the expansion downloader's Helpers: expansion file names, their folder, display strings.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(getSaveFilePath(c), fileName);
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return String.format("%.2f", overallProgress / (1024.0f * 1024.0f)) + "MB /"
                + String.format("%.2f", overallTotal / (1024.0f * 1024.0f)) + "MB";
    }

    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = durationInMilliseconds / 1000;
        return seconds >= 3600
                ? String.format("%02d:%02d", seconds / 3600, seconds / 60 % 60)
                : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    // Without the library's own strings, the framework's stand for the three kinds of state.
    public static int getDownloaderStringResourceIDFromState(int state) {
        if (state == IDownloaderClient.STATE_COMPLETED) {
            return android.R.string.ok;
        }
        // So each state below STATE_FAILED_UNLICENSED other than STATE_COMPLETED, such as
        // STATE_IDLE, shows unknownName, where the library gives each state its own string.
        return state >= IDownloaderClient.STATE_FAILED_UNLICENSED
                ? android.R.string.dialog_alert_title : android.R.string.unknownName;
    }
}
