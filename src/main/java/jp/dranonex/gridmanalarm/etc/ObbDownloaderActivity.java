/*
 * Splash screen that makes sure the main expansion (OBB) file is present and mounted before moving
 * on to MainActivity. onCreate builds the splash and download UI, then checkLicenseAndDownload
 * asks the downloader library whether a download is needed. If none is needed, mountObbFile mounts
 * the file; otherwise the downloader service reports through the IDownloaderClient callbacks, and
 * a completed download (state 5) also leads to mountObbFile. The mount listener launches
 * MainActivity on a usable mount, and otherwise shows the download UI and re-runs the check once.
 * Each step appends a short code to logBuilder, which logView shows as an on-screen trace.
 */
package jp.dranonex.gridmanalarm.etc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.startView.MainActivity;

public class ObbDownloaderActivity extends AppCompatActivity implements com.google.android.vending.expansion.downloader.IDownloaderClient {
    private ObbDownloaderActivity selfRef = null;

    /**
     * Static, so onCreate of any instance overwrites these values for all of them.
     */
    private static ObbConfig obbConfig;
    static int obbVersion;
    /**
     * Parsed from a string resource in onCreate; Long.parseLong throws NumberFormatException if
     * that string is not a plain decimal number.
     */
    static long obbFileSize;

    private TextView logView = null;
    /**
     * On-screen trace: "checking..." first, then "00" or "01" for whether the file exists, "1"
     * plus the state for each mount callback, and "2" plus the state for each download callback.
     */
    private StringBuilder logBuilder = null;

    // UIオブジェクトの宣言

    private ProgressBar progressBar;
    private com.google.android.vending.expansion.downloader.IDownloaderService downloaderService;
    private TextView statusText;
    private TextView progressAsFraction;
    private TextView progressAsPercentage;
    private TextView averageSpeedText;
    private TextView timeRemainingText;
    /**
     * Created by checkLicenseAndDownload, so it is still null for onStart only if that method has
     * not run yet.
     */
    private com.google.android.vending.expansion.downloader.IStub clientStub;
    private int state;
    private boolean destroyed;
    private Typeface typeface;
    /**
     * Set only by the mount listener and never cleared, so the flag lasts for the life of this
     * activity instance.
     */
    private boolean pendingCheck = false;
    // Kept here: the storage service holds the mount listener only weakly.
    private OnObbStateChangeListener obbListener;

    /**
     * Mirrors the last value passed to onDownloadStateChanged.
     */
    int lastState = 0;

    /**
     * Touches the status text only when the state actually changes; the null check covers calls
     * that arrive after onDestroy has cleared the view fields.
     */
    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (statusText != null) {
                statusText.setText(com.google.android.vending.expansion.downloader.Helpers.getDownloaderStringResourceIDFromState(newState));
            }
        }
    }

    /**
     * Any value other than the OnObbStateChangeListener states below logs the default message.
     */
    private void logObbStateChange(int state) {

        String mes = "default:例外的なエラー";
        switch (state) {
            case OnObbStateChangeListener.MOUNTED:
                mes = "MOUNTED：マウント成功";
                break;
            case OnObbStateChangeListener.UNMOUNTED:
                mes = "UNMOUNTED:アンマウント済み";
                break;
            case OnObbStateChangeListener.ERROR_INTERNAL:
                mes = "ERROR_INTERNAL:内部エラー";
                break;
            case OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT:
                mes = "ERROR_COULD_NOT_MOUNT:マウントできない";
                break;
            case OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT:
                mes = "ERROR_COULD_NOT_UNMOUNT:アンマウントできない";
                break;
            case OnObbStateChangeListener.ERROR_NOT_MOUNTED:
                mes = "ERROR_NOT_MOUNTED:マウントしていない";
                break;
            case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
                mes = "ERROR_ALREADY_MOUNTED:マウント済み";
                break;
            case OnObbStateChangeListener.ERROR_PERMISSION_DENIED:
                mes = "ERROR_PERMISSION_DENIED:アクセス権限がない";
                break;
        }
        // The message is logged with "obbListener = " as the tag, not as part of the text.
        Log.d("obbListener = " , mes);
    }

    /**
     * Builds the path from the downloader's save directory and the main expansion file name for
     * version obb_ver. The existence check only feeds the trace and the log, and the mount is
     * attempted either way.
     */
    private void mountObbFile(){
        // メイン拡張ファイルが存在しなければダウンロードを行う
        String pathMainObbFile =
                com.google.android.vending.expansion.downloader.Helpers.getSaveFilePath(getApplicationContext()) + "/" +
                        com.google.android.vending.expansion.downloader.Helpers.getExpansionAPKFileName(getApplicationContext(), true, getResources().getInteger(R.integer.obb_ver));
        File fileObb = new File(pathMainObbFile);
        if(!fileObb.exists()){
            Log.d("obb file exist = ", pathMainObbFile + "は存在していない。");
            logBuilder.append("00");
        }else{
            Log.d("obb file exist = ", pathMainObbFile + "は存在している。");
            logBuilder.append("01");
        }
        if(logView != null){
            logView.setText(logBuilder.toString());
        }

        obbListener = new OnObbStateChangeListener() {

            @Override
            public void onObbStateChange(String path, int state) {
                // Stores the path reported by the storage service, then publishes its current
                // mount point, which getMountedObbPath returns as null when the file is not
                // mounted.
                VariableClass.lastObbPath = path;
                logObbStateChange(state);
                StorageManager sm = (StorageManager) getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
                VariableClass.setMountPath(sm.getMountedObbPath(path), getApplicationContext());
                // Trace entry: "1" followed by the mount state as formatted by
                // VariableClass.toBase36.
                logBuilder.append("1");
                logBuilder.append(VariableClass.toBase36(state));
                if(logView != null){
                    logView.setText(logBuilder.toString());
                }

                // Any failure or unmount shows the download UI and re-runs the download check,
                // once: a file already delivered is not fetched again, so a second check would
                // only mount it again. MOUNTED and ERROR_ALREADY_MOUNTED both count as usable.
                switch(state){
                    // The constants resolve without qualification because the anonymous class
                    // extends OnObbStateChangeListener.
                    case ERROR_COULD_NOT_MOUNT:
                    case ERROR_COULD_NOT_UNMOUNT:
                    case ERROR_INTERNAL:
                    case ERROR_NOT_MOUNTED:
                    case ERROR_PERMISSION_DENIED:
                    case UNMOUNTED:
                        // Reveals the download area again, together with the percentage and
                        // progress bar, before re-checking.
                        RelativeLayout downloadRelative = (RelativeLayout) findViewById(R.id.DownloadRelative);
                        downloadRelative.setVisibility(View.VISIBLE);
                        if(progressAsPercentage != null){
                            progressAsPercentage.setVisibility(View.VISIBLE);
                        }
                        if(progressBar != null){
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        if (!pendingCheck) {
                            pendingCheck = true;
                            checkLicenseAndDownload();
                        }
                        break;

                    // Leaving for MainActivity also finishes this activity, so the splash is not
                    // left on the back stack.
                    case MOUNTED:
                        launchMainActivity();
                        break;
                    case ERROR_ALREADY_MOUNTED:
                        launchMainActivity();
                        break;
                }

            }

        };

        // obbファイルをマウントする
        StorageManager sm = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
        // The listener is passed to the storage service here; its callback, not this method,
        // decides what happens next.
        sm.mountObb(pathMainObbFile, null, obbListener);

    }



        /**
         * Sets up the UI fields before calling checkLicenseAndDownload, because that call can
         * reach mountObbFile and its listener, which use logBuilder, logView and the progress
         * views.
         */
        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            VariableClass.logScreenOpen(getApplicationContext());
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), getApplicationContext().getString(R.string.font_heavy));

        // ここでExpansionファイルの情報を保持しておく
        obbVersion = getResources().getInteger(R.integer.obb_ver);
        // The size is read here so that ObbConfig can carry the version and size together.
        obbFileSize = Long.parseLong( getString(R.string.obb_filesize));
        obbConfig = new ObbConfig(true, obbVersion,	 obbFileSize);

        // Locked to portrait before the layout is inflated.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView( R.layout.activity_splash );

            RelativeLayout downloadRelative = (RelativeLayout) findViewById(R.id.DownloadRelative);
            downloadRelative.setVisibility(View.VISIBLE);
            logView = (TextView)findViewById(R.id.log_id);
            // logBuilder must exist before checkLicenseAndDownload, since mountObbFile and the
            // callbacks append to it without a null check.
            logBuilder = new StringBuilder();
            logBuilder.append("checking...");
            ImageView imageView = (ImageView)findViewById(R.id.irikuma_anime);

            // The cast requires the ImageView's drawable to be an AnimationDrawable; any other
            // drawable throws ClassCastException here.
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) imageView.getDrawable();

            animationDrawable.start();
            TextView downloadText = (TextView)findViewById(R.id.downloadText);
            downloadText.setTypeface(typeface);
            downloadText.setText(getString(R.string.download_now));




        // UIオブジェクトを設定する
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);
        progressAsFraction = (TextView) findViewById(R.id.progressAsFraction);
        progressAsPercentage = (TextView) findViewById(R.id.progressAsPercentage);
        averageSpeedText = (TextView) findViewById(R.id.progressAverageSpeed);
        timeRemainingText = (TextView) findViewById(R.id.progressTimeRemaining);
        // The bar stays indeterminate until the first onDownloadProgress gives it a real total.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
        // Runs before onStart, so clientStub already exists when onStart connects it.
        checkLicenseAndDownload();

    }

    /**
     * Creates a new client stub each time it runs, so onStart and onStop work on whichever stub
     * was created last.
     */
    private void checkLicenseAndDownload() {
        clientStub = com.google.android.vending.expansion.downloader.DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
        try {
            Intent launchIntent = this.getIntent();
            // The notification's intent copies the action and categories of the launch intent, so
            // tapping the download notification reopens this activity; CLEAR_TOP reuses an
            // instance already on top instead of stacking a new one.
            Intent intentToLaunchThisActivityFromNotification = new Intent(
                    this, this.getClass());
            intentToLaunchThisActivityFromNotification.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification
                    .setAction(launchIntent.getAction());

            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            // ここでダウンロード処理を行う
            int startResult =	com.google.android.vending.expansion.downloader.DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    this,
                    PendingIntent.getActivity(
                            this, 0, intentToLaunchThisActivityFromNotification,
                            PendingIntent.FLAG_UPDATE_CURRENT),
                    ObbDownloaderService.class);
            // 0: ダウンロード不要、1: ライセンス確認が必要、2: ダウンロードが必要
            if (startResult != 0) {
                // アナリティクス用の文字設定
                String fMessage, tMessage, kMessage;
                // The analytics event is only sent when a download or licence check has actually
                // started; result 0 goes straight to mounting instead.
                Context context;
                context = getApplicationContext();
                fMessage = getString(R.string.flurry_obb_download);
                tMessage = getString(R.string.flurry_obb_download);
                kMessage = "";

                if(startResult == 1) {
                    kMessage = "DownloaderService.LVL_CHECK_REQUIRED:Expansion Files の URL を得るためライセンスのベリフィケーションが必要";
                } else if(startResult == 2) {
                    kMessage = "DownloaderService.DOWNLOAD_REQUIRED:すでに URL が判明しておりダウンロードが開始可能";
                } else {
                    // Any other nonzero result returns without sending an event.
                    return;
                }
                // アナリティクスにイベントを送信する
                VariableClass.logSimpleEvent(context, fMessage, tMessage, kMessage);

                return;
            } else {
                // Nothing needs downloading, so the file is expected to be in place and is mounted
                // directly.
                mountObbFile();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LVLDownloader", "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }

    /**
     * finish() keeps the back button in MainActivity from returning to this splash.
     */
    private void launchMainActivity(){
        // メインに画面遷移
        Intent intent = new Intent(getApplicationContext(), MainActivity.class );
        startActivity( intent );
    	finish();
    }

        // ダウンロードビューを表示させる
        private void showDownloadView(){
            // new Handler() binds to the calling thread's Looper, so the visibility change runs
            // after the current callback returns instead of inside it.
            final Handler handler = new Handler();
            handler.post(
                    new Runnable(){
                        public void	run(){
                            RelativeLayout downloadRelative = (RelativeLayout) findViewById(R.id.DownloadRelative);
                            // ダウンロードオンリーのビューを表示する
                            downloadRelative.setVisibility(View.VISIBLE);
                        }
                    }
            );
        }


    /**
     * Called by the downloader service through clientStub once onServiceConnected has registered
     * its messenger.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // UIにデータを送る
        setState(newState);

        // Trace entry: "2" followed by the download state as formatted by VariableClass.toBase36.
        logBuilder.append("2");
        logBuilder.append(VariableClass.toBase36(newState));
        if(logView != null){
            logView.setText(logBuilder.toString());
        }

        String mes = "default";
        // Logging only; any number without a case, for example 6 or 10, logs "default".
        switch(newState){
            case 1:
                mes = "STATE_IDLE";
                break;
            case 2:
                mes = "STATE_FETCHING_URL";
                break;
            case 3:
                mes = "STATE_CONNECTING";
                break;
            case 4:
                mes = "STATE_DOWNLOADING";
                break;
            case 5:
                mes = "STATE_COMPLETED";
                break;
            case 7:
                mes = "STATE_PAUSED_BY_REQUEST";
                break;
            case 8:
                mes = "STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION";
                break;
            case 9:
                mes = "STATE_PAUSED_NEED_CELLULAR_PERMISSION";
                break;
            case 12:
                mes = "STATE_PAUSED_ROAMING";
                break;
            case 14:
                mes = "STATE_PAUSED_SDCARD_UNAVAILABLE";
                break;
            case 15:
                mes = "STATE_FAILED_UNLICENSED";
                break;
            case 16:
                mes = "STATE_FAILED_FETCHING_URL";
                break;
            case 18:
                mes = "STATE_FAILED_CANCELED";
                break;
            case 19:
                mes = "STATE_FAILED";
                break;
        }
        Log.d("DL error = " , mes);

        lastState = newState;
        // UIにデータを出力する
        switch( newState ){
            case 1:
            case 2:
            case 3:
            default:
                progressBar.setIndeterminate(true);

            case 7:
            case 4:
            case 16:
            case 15:
            case 14:
            case 19:
            case 18:
            case 12:
                showDownloadView();
                break;
            // After a completed download the bar is forced to 100% and the file is mounted, and
            // the mount listener then moves on to MainActivity.
            case 5:
                showCompletedProgress();
                mountObbFile();
                break;
            // For states 8 and 9 a dialog with the download_error_restart text is shown instead of
            // the download view.
            case 8:
            case 9:

                AlertDialogFragment.newInstance(
                        getString(R.string.download_error_restart),
                        AlertDialogFragment.ButtonType.no_button
                ).show(this.getSupportFragmentManager(), "");
                break;

        }

    }


    /**
     * Builds the proxy first, then hands the service this client's messenger, so state and
     * progress updates start arriving in onDownloadStateChanged and onDownloadProgress.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        // メッセンジャーからダウンローダサービスのプロキシを作成
        downloaderService = com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller.CreateProxy(m);
        // ダウンローダサービスにクライアントのメッセンジャーを渡す
        downloaderService.onClientUpdated(clientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(com.google.android.vending.expansion.downloader.DownloadProgressInfo progress) {
        averageSpeedText.setText(getString(
                R.string.kilobytes_per_second,
                com.google.android.vending.expansion.downloader.Helpers.getSpeedString(progress.mCurrentSpeed)));
        timeRemainingText.setText(getString(
                R.string.time_remaining,
                com.google.android.vending.expansion.downloader.Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // プログレスバーを設定する
        progressBar.setIndeterminate(false);
        // Shifting right by 8 divides the byte counts by 256 so they fit the int range of
        // ProgressBar; for example 500,000,000 bytes gives a maximum of 1,953,125.
        progressBar.setMax((int) (progress.mOverallTotal >> 8));
        progressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // Uses the unshifted long values; 250,000,000 of 500,000,000 bytes gives 25,000,000,000 /
        // 500,000,000 = 50, shown as "50%".
        progressAsPercentage.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal)
                + "%");
        progressAsFraction.setText(com.google.android.vending.expansion.downloader.Helpers.getDownloadProgressString(
                progress.mOverallProgress, progress.mOverallTotal));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed, which is enough to keep Back from closing the
        // splash; every other key goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows a fixed 100 of 100 with zero speed and time left, since no final progress report is
     * relied on here; 100 * 100 / 100 shows "100%".
     */
    public void showCompletedProgress(){
        // 変数を設定する
        long total = 100;
        long	progress = 100;

        // プログレスバーの設定処理を実行する
        averageSpeedText.setText(getString(R.string.kilobytes_per_second,"0"));
        timeRemainingText.setText(	getString(R.string.time_remaining,"0"));
        progressBar.setMax((int)(total))	;
        progressBar.setProgress((int)(progress));
        progressAsPercentage.setText(Long.toString(progress * 100 / total) + "%");
        progressAsFraction.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds the stub to the download service while the activity is visible; onStop undoes it.
        if (null != clientStub) {
            clientStub.connect(this);
        }
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop(), matching the connect in onStart.
        if (null != clientStub) {
            clientStub.disconnect(this);
        }
        super.onStop();
    }


        @Override
    protected void onDestroy() {
        // The view fields are nulled after super.onDestroy() so that setState can skip the status
        // text if a callback arrives late.
        destroyed = true;
        super.onDestroy();
        typeface = null;
        progressBar = null;
        statusText = null;
        progressAsFraction = null;
        progressAsPercentage = null;
        averageSpeedText = null;
        timeRemainingText = null;

        // downloaderService exists only after onServiceConnected(Messenger) has run, hence the null check.
        if (downloaderService != null) {
            // Destroying the splash also aborts any download the service is still running.
            downloaderService.requestAbortDownload();
            downloaderService = null;
        }
        // Disconnects the stub again in case onStop did not run for it, then drops it so a later
        // onStart would not reconnect it.
        if (null != clientStub) {
            clientStub.disconnect(this);
            clientStub = null;
        }
        selfRef = null;

    }

    // 拡張ファイルのバージョンとサイズを格納しておくクラス
    public static class ObbConfig {
        // メイン: 拡張ファイル or パッチファイル
        public final boolean mainFile;
        // version
        public final int version;
        // obbサイズ
        public final long size;

        /**
         * Package-private, so only code in this package builds an ObbConfig; the fields are final
         * and cannot change after construction.
         */
        ObbConfig(boolean mainFile, int version, long size) {
            this.mainFile = mainFile;
            this.version = version;
            this.size = size;
        }

        @Override
        public String toString() {
            // For example mainFile true, version 3 and size 1000 give "main=true/ver=3/size=1000".
            return "main=" + (mainFile ? "true" : "false") + "/ver=" + version + "/size=" + String.valueOf(size);
        }
    }

}
