/*
 * AsyncTask that checks off the main thread whether the main expansion file exists with the
 * expected size. On the main thread it then reports through DownloadCallback. When the file is
 * present, onDownloadFinished runs first. onRetryRequested runs afterwards in both cases.
 */
package jp.dranonex.gridmanalarm.etc;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.vending.expansion.downloader.Helpers;

import jp.dranonex.gridmanalarm.R;

/**
 * 拡張ファイル(OBB)がダウンロード済みかを確認するタスク.
 * 確認が済むと呼び出し元に再チェックを求め、未ダウンロードならそこでダウンロード画面へ移る.
 */
public class ObbCheckTask extends AsyncTask<Void, String, Boolean> {
    public interface DownloadCallback {
        void onDownloadStatus(String text);
        void onDownloadFiles(String[] text);
        void onDownloadFinished();
        void onRetryRequested();
    }

    private final Context context;
    private final DownloadCallback callback;

    public ObbCheckTask(Context context, Application application, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** メインの OBB が期待するサイズで保存されているか. */
    public boolean hasDownloadedData() {
        // The file name comes from the package name, with the main-file flag and the version in
        // R.integer.obb_ver. The version must match the uploaded file or the check fails.
        String fileName = Helpers.getExpansionAPKFileName(context, true,
                context.getResources().getInteger(R.integer.obb_ver));
        // R.string.obb_filesize must hold a plain decimal number, or Long.parseLong throws
        // NumberFormatException. The final false is the downloader library's flag for whether a
        // size mismatch deletes the file.
        return Helpers.doesFileExist(context, fileName,
                Long.parseLong(context.getString(R.string.obb_filesize)), false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return hasDownloadedData();
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        // Unboxing is safe here because doInBackground always returns a non-null result.
        if (downloaded) {
            callback.onDownloadFinished();
        }
        // Runs whether or not the file was found, and always after onDownloadFinished when both
        // run.
        callback.onRetryRequested();
    }
}
