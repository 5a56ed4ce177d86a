/*
 * Splash screen that starts the alarm service, stops on a button-less dialog when USB debugging is
 * on, and otherwise either runs a download check task or goes straight to verifying the expansion
 * OBB file. The OBB check has three outcomes. If the file is missing, it opens
 * ObbDownloaderActivity. If the file is already mounted, it stores the mount path and opens
 * MainActivity. Otherwise it requests a mount and polls every 1500 ms, and the mount listener and
 * the polling runnable share the mountDone, retryCount and retry-handler fields. Every move to
 * another activity suppresses the transition animation and finishes this one.
 */
package jp.dranonex.gridmanalarm.startView;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.etc.AlarmIntentService;
import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.ObbCheckTask;
import jp.dranonex.gridmanalarm.etc.ObbDownloaderActivity;
import jp.dranonex.gridmanalarm.etc.VariableClass;

/**
 * すべての初期化を行ってからmainActivityへとシームレスに移動するアクティヴィティ。
 */
public class AllInitilizedActivity extends android.support.v7.app.AppCompatActivity implements ObbCheckTask.DownloadCallback {
    /**
     * Created in onCreate only after the USB-debugging check passes. It is cancelled and dropped
     * in onDestroy.
     */
    private ObbCheckTask downloadTask = null;
    /**
     * This activity, handed to ObbCheckTask as its DownloadCallback. It is set after
     * setContentView and cleared in onDestroy.
     */
    private AllInitilizedActivity self = null;

    // mount済み可否（非同期のため）
    boolean mountDone;

    // recheck retry 用（mount 応答なしの救済）
    int retryCount;
    /**
     * Main-looper handler that runs the mount poll. Each checkObbMount call that has to request a
     * mount replaces it with a new one.
     */
    private android.os.Handler retryHandler = null;
    /**
     * Pending poll, kept so cancelRetry can remove it before it fires.
     */
    private Runnable retryRunnable = null;
    /**
     * Removes any pending poll and drops both references. A second call does nothing because both
     * are already null. Every exit path calls it, so a late poll cannot start another check after
     * finish.
     */
    private void cancelRetry() {
        if (retryHandler != null) {
            if (retryRunnable != null) {
                retryHandler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
            retryHandler = null;
        }
    }

    /**
     * OBBのmount有無を確認する。<br>
     * mount済みの場合はmountされたパスを保存してMainActivityへ移動する。<br>
     * 未mountの場合はmount処理を実行し、応答が無ければ一定時間後に再度チェックする<br>
     *
     * @param context  コンテキスト
     * @param obbVersion OBBのバージョン
     * @param recheck  再チェックフラグ（未使用）
     */

    public void checkObbMount(final Context context, boolean bdStorageUsingFlag, final int obbVersion, final boolean recheck) {
        // The true argument selects the main expansion file rather than a patch file. The version
        // comes from R.integer.obb_ver through startObbCheck.
        String obbFileName = Helpers.getExpansionAPKFileName(context, true, obbVersion);
        // The same path string is used for exists, isObbMounted, mountObb, getMountedObbPath and
        // unmountObb, so all of them refer to one file.
        final String obbFilePath = Helpers.getSaveFilePath(context) + "/" + obbFileName;

        // OBBがダウンロードされていない場合
        File file = new File(obbFilePath);
        if (!file.exists()) {
            Log.d("obb file exist = ", obbFilePath + "は存在していない。");
            // 未ダウンロードの場合アクティビティへ処理を移動。Activity内でダウンロード処理が実行される
            Intent intent = new Intent(getApplicationContext(), ObbDownloaderActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Cancelling here matters on retries: a poll posted by an earlier attempt must not run
            // checkObbMount again after this activity has finished.
            cancelRetry();
            finish();
            return;
        } else {
            Log.d("obb file exist = ", obbFilePath + "は存在している。");
            // ストレージ操作用クラスのインスタンス生成
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Log.d("obbmountObb s=", "start");
            // obbがすでにmountされているか否か
            if (storageManager.isObbMounted(obbFilePath)) {
                // This branch needs no mountObb request and posts no poll.
                Log.d("すでにマウント済み","ですね");
                // mountされたパスを保存
                VariableClass.setMountPath(storageManager.getMountedObbPath(obbFilePath), context);
                // OBBがマウントされていた場合MAIN_ACTIVITYへ移動
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                cancelRetry();
                finish();
            } else {
                Log.d( "未マウントですね","だめだ");
                // mountObb returns only whether the request was accepted, and mResult just logs
                // that. The real outcome arrives later in the listener. The null key means no
                // decryption key is supplied.
                final String mResult = storageManager.mountObb(obbFilePath, null, new OnObbStateChangeListener() {
                    @Override
                    public void onObbStateChange(String path, int state) {
                        Log.d("obbmountObb _state =", String.valueOf(state ) +"/" +path);
                        // The first state report wins. Later reports, including those from the
                        // repeated mountObb requests that retries make, return here. Nothing in
                        // this class resets mountDone.
                        if (mountDone) return;
                        mountDone = true;
                        // mount完了時はパスを保存してMAIN_ACTIVITYへ移動
                        if (state == OnObbStateChangeListener.MOUNTED) {
                            // mountされたパスを取得
                            VariableClass.setMountPath(storageManager.getMountedObbPath(path), context);
                            // MOUNTED and ERROR_ALREADY_MOUNTED are handled identically. Both
                            // store the path that getMountedObbPath gives for the path reported by
                            // the listener.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            cancelRetry();
                            finish();
                            return;
                        }
                        // すでにmountされていた場合
                        else if (state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
                            // mountされたパスを取得
                            VariableClass.setMountPath(storageManager.getMountedObbPath(path), context);
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            cancelRetry();
                            finish();
                            return;
                        }

                        // それ以外（mount失敗）の場合
                        // 保存済みのmountパスを復元
                        VariableClass.restoreMountPath(context);
                        // ダウンロード画面へ移動
                        Intent intent = new Intent(getApplicationContext(), ObbDownloaderActivity.class);
                        // Any other state counts as a mount failure. It restores the previously
                        // saved mount path and sends the user to the download screen.
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                        // retry用ハンドラ解放
                        cancelRetry();
                    }
                }) ? "true" : "false";
                Log.d("mountResult = ", mResult);

                // mount応答が無いケースの救済（最大 5 回リトライ）
                retryHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                // Fires 1500 ms after each mount request. While no state has arrived and fewer
                // than five retries have run, it calls startObbCheck, which repeats the whole
                // check, including a new mountObb and a new poll. Trace: poll 1 raises retryCount
                // to 1, and so on through poll 5 (to 5). Poll 6, at about 9 s, fails the 5 < 5
                // test and gives up.
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!mountDone && retryCount < 5) {
                            retryCount++;
                            startObbCheck();
                            return;
                        }
                        // リトライ終了：リソース解放と失敗通知
                        cancelRetry();
                        // Give-up path. It asks for a forced unmount of the file, whose listener
                        // only calls the default implementation. It then shows a button-less
                        // no-response dialog and logs an analytics event. The activity is not
                        // finished, so the splash stays under the dialog.
                        storageManager.unmountObb(obbFilePath, true, new OnObbStateChangeListener() {
                            @Override
                            public void onObbStateChange(String s, int i) {
                                super.onObbStateChange(s, i);
                            }
                        });
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.no_response_mount_message), AlertDialogFragment.ButtonType.no_button);
                        dialog.show(getSupportFragmentManager(), "");
                        VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.no_response_mount_title), getString(R.string.no_response_mount_title), getString(R.string.no_response_mount_message));
                    }
                };
                // 1500 ms is the wait for a mount state before the poll above runs.
                retryHandler.postDelayed(retryRunnable, 1500);
            }
        }
    }

    // ObbCheckTask からの DownloadCallback 実装（現状は no-op）
    @Override
    public void onDownloadStatus(String text){
        // Download status text is not used in this activity currently.
    }
    @Override
    public void onDownloadFiles(String[] text){
        // Download file list is not used in this activity currently.
    }
    /**
     * Consumes the back key's ACTION_DOWN, so back cannot leave the splash while checks run. Other
     * keys and actions go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDownloadFinished(){
        // The download UI is not used in this activity; no-op.
    }

    // obb確認処理
    void startObbCheck() {
        // Entry point for the first check and for every retry, whether from the poll or from
        // onRetryRequested. It always passes the application context and the version from
        // R.integer.obb_ver.
        checkObbMount(getApplicationContext(), true, getResources().getInteger(R.integer.obb_ver), false);
    }

    // リトライリクエストを受け取り再度チェックを走らせる
    @Override
    public void onRetryRequested() {
        // 再チェック
        startObbCheck();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both references start empty. They are filled only when onCreate gets past the
        // USB-debugging check.
        downloadTask = null;
        self = null;

        // このアクティヴィティでは不要な部品を非表示にするルーチン
        // ----------------------------------------------------------
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature above and these window flags come before setContentView, because
        // requestWindowFeature fails once content has been added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 効果測定初期化
        VariableClass.initAnalytics(this);
        // 効果測定
        VariableClass.logScreenOpen(getApplicationContext());
        // ----------------------------------------------------------

        setContentView(R.layout.activity_splash);

        // ダウンロード関連UIを一旦隠す
        final RelativeLayout download_relative = (RelativeLayout) findViewById(R.id.DownloadRelative);
        // The download area stays hidden until it is known that a download is needed. The null
        // check tolerates a layout without it.
        if (download_relative != null) {
            download_relative.setVisibility(View.GONE);
        }
        self = this;
        // ソフトキーボードを常に隠す
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 始めに必ず行う
        Intent serviceIntent = new Intent(this, AlarmIntentService.class);
        // Started before the USB-debugging check, so the service runs even when the splash stops
        // at the dialog.
        startService(serviceIntent);

        // USB デバッグが有効な場合はUI を出して終了する
        if (VariableClass.checkAdbEnabled(getApplicationContext())) {
            // With USB debugging enabled, the activity returns without creating the task. No check
            // or navigation follows, and back is consumed, so the user stays on this screen.
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.message_usb_debugging), AlertDialogFragment.ButtonType.no_button);
            if(dialog != null){
                dialog.show(getSupportFragmentManager(), "");
            }
            return;
        }

        // ダウンロードタスクを生成して、すでにダウンロードデータが存在するかを確認する
        downloadTask = new ObbCheckTask(getApplicationContext(), getApplication(), self);
        // With data present, the OBB check runs directly. Otherwise the task runs and reports
        // through the DownloadCallback methods. Of those, only onRetryRequested acts here, by
        // restarting the OBB check.
        if (downloadTask.hasDownloadedData()) {
            // ダウンロードデータがすでに存在する → OBBの確認へ
            startObbCheck();
        } else {
            // ダウンロードが必要な場合：ダウンロードUI を表示してダウンロードを行う
            if (download_relative != null) {
                download_relative.setVisibility(View.VISIBLE);
            }

            // ダウンロード中アイコンアニメーション
            final ImageView iriImage = (ImageView) findViewById(R.id.irikuma_anime);
            // The image's drawable is expected to be a frame animation. It is started only when
            // present.
            AnimationDrawable scrollAnim = (AnimationDrawable) iriImage.getDrawable();
            if (scrollAnim != null) {
                scrollAnim.start();
            }

            // ダウンロード用テキスト表示
            final TextView irikumaText = (TextView) findViewById(R.id.downloadText);
            if (irikumaText != null) {
                // The font is loaded from assets using the path held in R.string.font_heavy.
                Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_heavy));
                irikumaText.setTypeface(typeface);
                irikumaText.setText(getString(R.string.download_loading));
            }

            // ダウンロードタスクを開始
            downloadTask.execute();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled with interruption allowed and dropped, and the pending poll is
        // removed. This way neither can call back into a destroyed activity.
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (self != null) {
            self = null;
        }
        // clean up retry resources if any
        cancelRetry();
    }

}
