/*
 * Shows a landscape illustration while a voice plays, then lowers window brightness and darkens a
 * black overlay step by step. onResume builds the screen from the Realm setting, pattern and
 * illustration, and posts a 1000 ms delayed runnable that fades in the overlay and shows an
 * earphone dialog. Either dialog button starts logging and playback through the shared
 * VoicePlayer, which reports a duration to onSoineDuration; a Timer then drives the brightness and
 * overlay steps on the main thread. onStop cancels pending work, unregisters the headset receiver
 * and closes the activity, and a stopped instance is finished rather than shown again.
 */
package jp.dranonex.gridmanalarm;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.SoinePattern;
import jp.dranonex.gridmanalarm.model.SoineSetting;

/**
 * 添い寝画面を表示するActivity
 */
public class SoineActivity extends AppCompatActivity implements AlertDialogFragment.ButtonListener, VoicePlayer.SoineListener {
    /**
     * 指定時間立った後に輝度を下げるための Runnable.
     */
    public static Runnable sharedRunnable;
    /**
     * 上記の Runnable で使う Handler
     */
    public static Handler sharedHandler;
    /**
     * Loaded from Realm in onResume and again in onConfirm; logOyasumiStart reads it, so it must
     * be set before either dialog button is handled.
     */
    SoineSetting settings;
    /**
     * The pattern whose patternId equals the setting's voice pattern; it supplies the illustration
     * numbers, the item count and the name sent with the analytics events.
     */
    SoinePattern pattern;
    /**
     * Holds this activity for the anonymous animation listener in fadeInAndShowEarphoneDialog,
     * which registers it as the dialog's button listener; it is set near the end of onResume,
     * before the 1000 ms delayed runnable can fire.
     */
    private SoineActivity self = null;
    /**
     * 選択された添い寝パターンで触れるものの数
     */
    private int patternCount = 0;
    /**
     * 元々の輝度
     */
    float originalBrightness = -1.0f;
    /**
     * 現在の輝度
     */
    float currentBrightness = 0;
    /**
     * 輝度を徐々に下げるのに使うHandler
     * 指定時間立った後に輝度を下げるための Runnable を持っている
     */
    private Handler handler = new Handler();
    /**
     * 遅延させて黒背景の表示を始めるのに使うHandler
     */
    private Handler delayHandler = new Handler();
    /**
     * フェードアウト処理がこの分だけ行われたか
     */
    int tickCount = 0;
    /**
     * フェードアウトを行おうとする間隔
     */
    private float fadeIntervalMs = 0;
    /**
     * フェードインの状況確認変数
     */
    boolean fadeInStarted = false;
    /**
     * 再生対象の VoicePlayer クラスインスタンス
     */
    VoicePlayer voicePlayer = null;
    /**
     * 処理を中断する場合に使用するフラグ
     */
    private boolean finishRequested = false;
    /**
     * 画面を徐々に暗くするためのタイマー
     */
    private Timer fadeTimer;
    /**
     * 黒背景View
     */
    private ImageView blackView = null;
    /**
     * 戻るボタン
     */
    private ImageButton backButton = null;
    /**
     * 表裏一括移動ボタン
     */
    private ImageButton turnOverButton = null;
    /**
     * イヤホン接続判定用変数
     */
    private boolean earphoneConnected = false;

    /**
     * ヘッドセットの状態を受け取るためのレシーバー
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Only ACTION_HEADSET_PLUG is handled, matching the single action registered in
            // onResume; any other action falls through and does nothing.
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // The broadcast's "state" extra is 0 when unplugged and positive when plugged;
                    // a missing extra gives -1, and that broadcast is ignored without touching
                    // earphoneConnected.
                    int state = intent.getIntExtra("state", -1);
                    String msg;
                    String value;

                    if (state == 0) {
                        earphoneConnected = false;
                        msg = "イヤホンは繋がっていない";
                        value = "false";
                    } else if (0 < state) {
                        earphoneConnected = true;
                        msg = "イヤホンは繋がっている";
                        value = "true";
                    } else {
                        return;
                    }

                    Log.d(msg, value);
            }
        }
    };

    /**
     * 指定時間立った後に輝度を下げるRunnable
     */
    private Runnable brightnessRunnable;
    /**
     * 遅延させて黒背景を表示する時のRunnable
     */
    private Runnable showDialogRunnable;

    /**
     * timerを使って時間を進めるメソッド
     */
    private void startBrightnessFade(int value) {
        // value is the total fade time in milliseconds, spread over soine_end_down_brightness_speed
        // steps. With value 60000 and 30 steps, the period is 2000 ms. The period is truncated to
        // int and must be at least 1 ms, or scheduleAtFixedRate throws IllegalArgumentException.
        if (fadeTimer != null) {
            fadeTimer = null;
        }

        // 減る時間(value)を段階数(soine_end_down_brightness_speed)で割って1段階あたりのミリ秒数を求める
        fadeIntervalMs = value / (getResources().getInteger(R.integer.soine_end_down_brightness_speed) * 1.0f);

        // 一定間隔で輝度を下げていくタイマー
        fadeTimer = new Timer();
        // The zero delay makes the first brightness and overlay step happen as soon as the fade
        // starts; later ticks follow every (int) fadeIntervalMs on the Timer's own background
        // thread.
        fadeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Window and view changes must run on the main thread, so each tick posts there;
                // every tick replaces the static handler and runnable, so onStop can only remove
                // the latest one.
                sharedHandler = new Handler(Looper.getMainLooper());
                sharedHandler.post(sharedRunnable = new Runnable() {
                    // Both helpers post again to handler, so the brightness change and then the
                    // overlay change run as separate later messages on the main looper, in that
                    // order.
                    public void run() {
                        decreaseBrightnessStep();
                        fadeInBlackView();
                        tickCount++;
                    }
                });
            }
        }, 0, (int) fadeIntervalMs);
    }

    /**
     * Called from the back button, onStart and onStop. Playback stops and brightness is restored
     * before finishing; finishAndRemoveTask exists only from API 21 and also removes the task from
     * the recent-apps list, so older versions use finish().
     */
    private void closeActivity() {
        // 音声を停止
        stopVoice();

        // 輝度を元に戻す
        restoreBrightness();

        // アクティビティを終了する
        if (Build.VERSION.SDK_INT < 21) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    /**
     * 黒背景を登場させる
     */
    private void fadeInAndShowEarphoneDialog() {
        // The flag is never cleared, so the fade and dialog happen once per instance even though
        // both the delayed runnable and onConfigurationChanged call this; a later onResume of the
        // same instance posts the runnable again but nothing follows. Both callers run on the main
        // thread, so the check and the set cannot interleave.
        if (fadeInStarted) return;

        // 少し待機する
        try {
            // Pauses the calling thread for 100 ms; an interrupt only prints the stack trace and
            // the method carries on.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fadeInStarted = true;
        // blackView stays null until this runs, so fadeInBlackView changes nothing for ticks that
        // arrive earlier.
        blackView = (ImageView) findViewById(R.id.soineBlackView);
        // アニメーションを適用（ロジックをxmlに記載）
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.activity_fadein);
        set.setTarget(blackView);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // backボタンの表示
                blackView.setAlpha(0);
                // The activity_fadeout animator is aimed at the back button here; its enabled
                // state and visibility are still left to onConfirm.
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.activity_fadeout);
                set.setTarget(backButton);
                set.start();

                // イヤホンを勧める画面を表示する（イヤホンを繋げているかどうかは関係なく毎回）
                Log.d("soineCheck=", "添い寝画面ポップアップ");
                // Shown on every visit whatever earphoneConnected says; the answer comes back
                // through onConfirm or onCancel on this activity.
                AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(getString(R.string.soine_recommend_earphone), AlertDialogFragment.ButtonType.ok_only_landscape);
                dialogFragment.setButtonListener(self);
                dialogFragment.show(getSupportFragmentManager(), "");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * 輝度を弱めるメソッド
     */
    private void decreaseBrightnessStep() {
        handler.post(brightnessRunnable = new Runnable() {
            public void run() {

                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

                // originalBrightness stays -1 until the first step, which records the window's own
                // level, or 1.0 when the window has no override (a negative value), and seeds
                // currentBrightness from it.
                if (originalBrightness < 0) {
                    originalBrightness = (layoutParams.screenBrightness < 0) ? 1.0f : layoutParams.screenBrightness;
                    currentBrightness = originalBrightness;
                }

                // 元の輝度を段階数で割った分だけ輝度を下げる
                float newBrightness = currentBrightness - (originalBrightness / getResources().getInteger(R.integer.soine_end_down_brightness_speed));
                // Results at or below 0 are clamped to exactly 0, which is what lets the stop
                // check below fire.
                if (0 < newBrightness) {
                    layoutParams.screenBrightness = newBrightness;
                } else {
                    layoutParams.screenBrightness = 0;
                }
                currentBrightness = layoutParams.screenBrightness;
                getWindow().setAttributes(layoutParams);

                // 輝度が 0 以下なら、画面を暗くするtimerを停止する
                if (currentBrightness <= 0) {
                    // Cancelling stops future Timer ticks, and with them both the brightness and
                    // overlay steps; runnables already posted to the main looper still run.
                    fadeTimer.cancel();
                }
            }
        });
    }

    /**
     * 上記の変数を変更しながら黒背景を表示していく
     */
    private void fadeInBlackView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null until fadeInAndShowEarphoneDialog has run, so earlier ticks leave the
                // overlay and buttons unchanged.
                if (blackView != null) {
                    // Overlay alpha rises by 1/steps per tick while button alpha maps it from 1.0
                    // down to 0.2; with 30 steps the first tick gives overlay 0.033 and buttons
                    // 0.2 + 0.967 * 0.8, about 0.97. Once the sum reaches 1 the overlay is pinned
                    // at 1 and the buttons at 0.2, so the buttons stay faintly visible.
                    float alphaSet = blackView.getAlpha() + 1.0f / getResources().getInteger(R.integer.soine_end_down_brightness_speed);
                    float buttonAlpha = 0.2f + ((1 - alphaSet) * 0.8f);
                    if (alphaSet < 1.0f) {
                        blackView.setAlpha(alphaSet);

                        backButton.setAlpha(buttonAlpha);
                        turnOverButton.setAlpha(buttonAlpha);
                    } else {
                        blackView.setAlpha(1);

                        backButton.setAlpha(0.2f);
                        turnOverButton.setAlpha(0.2f);


                    }
                }
            }
        });
    }

    /**
     * Dismissing the dialog starts logging and playback like confirming, but reuses the setting
     * and pattern loaded in onResume and leaves both buttons as onResume left them.
     */
    @Override
    public void onCancel() {
        // 添い寝を開始する
        logOyasumiStart();
    }

    /**
     * value is in milliseconds and starts the brightness fade. See startBrightnessFade.
     */
    @Override
    public void onSoineDuration(int value) {
        startBrightnessFade(value);
    }

    /**
     * Re-reads the setting and pattern before logging, so values saved since onResume are used;
     * both branches show and enable the back button, and only the turn-over button depends on
     * readHowMany being above 1.
     */
    @Override
    public void onConfirm() {
        // イヤホンを勧める画面を閉じた
        Log.d("soineCheck=", "添い寝画面ポップアップ閉じた");

        // 設定を取得
        settings = VariableClass.getRealm(getApplicationContext())
                .where(SoineSetting.class)
                .findFirst();
        // A SoineSetting row and a SoinePattern row with this patternId must exist, because both
        // query results are dereferenced directly.
        int voicePattern = settings.readVoicePattern();
        // 実際に使用するパターンの読込
        pattern = VariableClass.getRealm(getApplicationContext())
                .where(SoinePattern.class)
                .equalTo("patternId", voicePattern)
                .findFirst();
        patternCount = pattern.readHowMany();
        // アクセス解析
        logOyasumiStart();

        // 表裏一括移動ボタンの表示についての設定
        if (1 < patternCount) {
            // 2つ以上あれば表裏一括移動ボタンを表示する
            backButton.setEnabled(true);
            backButton.setVisibility(View.VISIBLE);
            turnOverButton.setEnabled(true);
            turnOverButton.setVisibility(View.VISIBLE);
        } else {
            // 1つ以下の場合は表裏一括移動ボタンを非表示にする
            backButton.setEnabled(true);
            backButton.setVisibility(View.VISIBLE);
            turnOverButton.setEnabled(false);
            turnOverButton.setVisibility(View.GONE);
        }
    }

    /**
     * 添い寝開始時のアクセス解析を行い、音声を再生する
     */
    public void logOyasumiStart(){
        // アクセス解析
        String lastSoineDate = VariableClass.getOyasumiDate(getApplicationContext());
        // Needs settings, pattern and voicePlayer, all assigned in onResume before the dialog can
        // appear.
        boolean useNegoto = settings.readNegotoA();

        VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_start), getString(R.string.flurry_oyasumi_start_voice), pattern.readPatternName());
        if (useNegoto) {
            VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_start), getString(R.string.flurry_oyasumi_start_negoto), getString(R.string.flurry_on));
        } else {
            VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_start), getString(R.string.flurry_oyasumi_start_negoto), getString(R.string.flurry_off));
        }

        // 添い寝開始回数カウント
        int start_count = 0;
        // The daily count continues only when the stored last date equals today's date string;
        // otherwise it restarts, so a stored count of 2 from today becomes 3, while any count from
        // an earlier day becomes 1.
        if (lastSoineDate.equals(VariableClass.getTodayDateString())) {
            start_count = VariableClass.getOyasumiCount(getApplicationContext());
        }
        start_count += 1;
        VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_start), getString(R.string.flurry_oyasumi_start_count), String.valueOf(start_count));
        VariableClass.saveOyasumiCount(getApplicationContext(), start_count);

        if (VariableClass.isCharging(getApplicationContext())) {
            VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_start), getString(R.string.flurry_oyasumi_start_battery), getString(R.string.flurry_on));
        } else {
            VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_start), getString(R.string.flurry_oyasumi_start_battery), getString(R.string.flurry_off));
        }

        // earphoneConnected stays false until the receiver sees a plug broadcast, so the event
        // reports off if none has arrived yet.
        if (this.earphoneConnected) {
            VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_start), getString(R.string.flurry_oyasumi_start_earphone), getString(R.string.flurry_on));
        } else {
            VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_start), getString(R.string.flurry_oyasumi_start_earphone), getString(R.string.flurry_off));
        }


        // The date is saved only after the comparison above has read the previous one; saving it
        // earlier would make every start look like a same-day start.
        VariableClass.saveOyasumiDate(getApplicationContext());


        Log.d("添い寝：", "開始");
        // Playback starts only after all start events are logged, with this activity receiving the
        // player's callbacks.
        voicePlayer.playSoineTalk(this);

    }


    /**
     * 添い寝呼吸が始まるとき
     */
    @Override
    public void onSoineBreathStart() {
        // アクセス解析
        VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_end), getString(R.string.flurry_oyasumi_end_voice), pattern.readPatternName());
        // Logged under the end event when breathing begins, pairing the pattern name with the
        // earphone state at that moment.
        VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumi_end), getString(R.string.flurry_oyasumi_end_earphone), this.earphoneConnected ? getString(R.string.flurry_on) : getString(R.string.flurry_off));
    }

    @Override
    public void onSoineTalkEnd() {
        Log.d("soundCheck", "添い寝が完全終了");
    }

    @Override
    public void onSoineLoopEnd() {
        // 添い寝ループ再生が終了するとき
        // 表裏一括移動ボタンのタッチ無効、非表示
        turnOverButton = (ImageButton) findViewById(R.id.soineTurnOverButton);
        // After the loop ends the turn-over button is disabled and removed from layout; only
        // onResume or onConfirm make it visible again.
        turnOverButton.setEnabled(false);
        turnOverButton.setVisibility(View.GONE);
    }

    public void stopVoice() {
        // Stops every play state; used by closeActivity and onPause.
        voicePlayer.stopPlayback(VoicePlayer.PlayState.ALL, "SoineActivity,stopVoice");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("添い寝 - ", "onConfigurationChanged : " + newConfig.toString());

        // 遅延させた黒背景の表示処理を止める
        if (delayHandler != null && showDialogRunnable != null) {
            // Cancels the pending 1000 ms runnable and starts the overlay fade at once instead;
            // the fadeInStarted guard keeps any later call from repeating it.
            delayHandler.removeCallbacks(showDialogRunnable);
        }

        // 黒背景を徐々に表示する
        this.fadeInAndShowEarphoneDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only logs the screen; the layout and everything else is built in onResume, which calls
        // setContentView again on each resume.
        super.onCreate(savedInstanceState);
        VariableClass.logScreenOpen(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing stops the voice and lets the screen sleep again; timers, brightness and the
        // receiver are handled in onStop.
        super.onPause();


        // 音声を停止
        stopVoice();
        // スリープ動作制御をクリア
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // A stopped instance is never shown again: returning to it finishes it, alongside the
        // finishRequested check in onStart.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Recreated on each resume on the main thread; brightness and overlay steps posted
        // afterwards go to this new instance.
        handler = new Handler();

        // 添い寝の音声再生
        voicePlayer = VoicePlayer.getInstance(getApplicationContext());
        // 自身をリスナーとして登録
        voicePlayer.setSoineListener(this);

        // Locks the screen to sensor-driven landscape before the content view is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Replaces every view on each resume, which is why the view fields are looked up again
        // below.
        setContentView(R.layout.activity_soine);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 設定を取得
        settings = VariableClass.getRealm(getApplicationContext())
                .where(SoineSetting.class)
                .findFirst();
        int voicePattern = settings.readVoicePattern();
        pattern = VariableClass.getRealm(getApplicationContext())
                .where(SoinePattern.class)
                .equalTo("patternId", voicePattern)
                .findFirst();
        // Decides whether the turn-over button is shown, here and again in onConfirm.
        patternCount = pattern.readHowMany();

        // 実際に使用する画像の読込
        final IllustData illustData = VariableClass.getRealm(getApplicationContext())
                .where(IllustData.class)
                .equalTo("illustNo", Integer.parseInt(pattern.readIllustNoA()))
                .findFirst();

        // The illustration row is found by parsing readIllustNoA as an integer; a non-numeric
        // value throws NumberFormatException before any view is filled.
        final byte[] byteArray;

        // 画像の表示
        PhotoView photoView = (PhotoView) findViewById(R.id.soineImageView);
        // Limits zoom on the illustration to between 1x and 2x.
        if (photoView != null) {
            // 拡大縮小の範囲を設定
            photoView.setMaximumScale(2.0f);
            photoView.setMinimumScale(1.0f);
        }
        // 画像データを取得
        byteArray = VariableClass.readResourceBytes(illustData, false, getApplicationContext());
        Bitmap bitmap_soine = null;
        // When readResourceBytes returns null the bitmap stays null and is passed on to
        // rotateBitmap as is.
        if (byteArray != null) {
            bitmap_soine = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        // imageviewに張り付け
        int rotateAngle = (illustData.getUnlockLevel() == 0) ? 90 : -90;
        // Unlock level 0 rotates the image by 90 degrees, any other level by -90.
        bitmap_soine = VariableClass.rotateBitmap(bitmap_soine, rotateAngle);
        photoView.setImageBitmap(bitmap_soine);

        // イヤホン接続の設定変化通知用レシーバーの設定
        this.registerReceiver(this.headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // 戻るボタンを設定
        backButton = (ImageButton) findViewById(R.id.soineBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // アクティビティを閉じる
                closeActivity();
            }
        });
        // The back button starts hidden and disabled; onConfirm makes it usable after the earphone
        // dialog.
        backButton.setEnabled(false);
        backButton.setVisibility(View.INVISIBLE);

        // 表裏一括移動ボタンを設定
        turnOverButton = (ImageButton) findViewById(R.id.soineTurnOverButton);
        turnOverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays disabled until the whole chain of fade-out, image swap and fade-in ends,
                // so taps during the animation cannot start a second swap.
                turnOverButton.setEnabled(false);

                // 音声のボリュームの変更
                voicePlayer.changeTurnOverVolumePan();

                // 表裏一括移動時の画像フェードアウト
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.activity_fadeout);
                ImageView fadeBlackView = (ImageView) SoineActivity.this.findViewById(R.id.fadeBlackView);
                set.setTarget(fadeBlackView);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // 表裏動かすときは、設定を読みなおす
                        SoineSetting tempSettings = VariableClass.getRealm(getApplicationContext())
                                .where(SoineSetting.class)
                                .findFirst();
                        int voicePattern = tempSettings.readVoicePattern();
                        // 実際に使用する画像の読込
                        SoinePattern tempPattern = VariableClass.getRealm(getApplicationContext())
                                .where(SoinePattern.class)
                                .equalTo("patternId", voicePattern)
                                .findFirst();
                        // The setting is re-read so the current pattern is used, and the side
                        // follows the player: isPrimary selects illustNoA, otherwise illustNoB.
                        int illustNo = Integer.parseInt(((voicePlayer.isPrimary()) ? tempPattern.readIllustNoA() : tempPattern.readIllustNoB()));

                        final IllustData illustData = VariableClass.getRealm(getApplicationContext())
                                .where(IllustData.class)
                                .equalTo("illustNo", illustNo)
                                .findFirst();

                        final byte[] byteArray;

                        // 画像の表示
                        ImageView imageView = (ImageView) findViewById(R.id.soineImageView);

                        // 画像データを取得
                        byteArray = VariableClass.readResourceBytes(illustData, false, getApplicationContext());
                        Bitmap bitmap_soine = null;
                        if (byteArray != null) {
                            bitmap_soine = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        }
                        // imageviewに張り付け
                        int rotateAngle = (illustData.getUnlockLevel() == 0) ? 90 : -90;
                        bitmap_soine = VariableClass.rotateBitmap(bitmap_soine, rotateAngle);
                        imageView.setImageBitmap(bitmap_soine);

                        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.activity_fadein);
                        ImageView fadeBlackView = (ImageView) SoineActivity.this.findViewById(R.id.fadeBlackView);
                        set.setTarget(fadeBlackView);
                        // The overlay is reset to alpha 0 before the fade-in animator starts on
                        // it.
                        fadeBlackView.setAlpha(0);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            // Only here, after the second animation, are the volume and pan
                            // restored and the button enabled again.
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // 音声のボリュームの変更を元に戻す
                                voicePlayer.endTurnOverVolumePan();
                                // 表裏切り替えボタンを再度有効化
                                turnOverButton.setEnabled(true);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        set.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                set.start();
            }
        });
        Log.d("howMany = ", pattern.toString());

        // 表裏一括移動ボタンの表示についての設定
        if (1 < patternCount) {
            // 2つ以上あれば表裏一括移動ボタンを表示する
            turnOverButton.setVisibility(View.VISIBLE);
        } else {
            // 1つ以下の場合は表裏一括移動ボタンを非表示にする
            turnOverButton.setEnabled(false);
            // With one item or fewer the button is disabled and also removed from layout; the back
            // button is left for onConfirm.
            turnOverButton.setVisibility(View.GONE);
        }


        self = this;
        // スリープ動作制御
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 遅延させて黒背景を表示する時に使うHandlerの設定
        delayHandler = new Handler();
        // イヤホンを勧める画面を表示する（イヤホンを繋げているかどうかは関係なく毎回）
        delayHandler.postDelayed(showDialogRunnable = new Runnable() {
            @Override
            public void run() {
                // 黒背景を徐々に表示する
                fadeInAndShowEarphoneDialog();
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // finishRequested is set only in onStop, so an instance that starts again after stopping
        // is closed instead of shown.
        if (finishRequested) {
            // アクティビティを閉じる
            closeActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Future ticks are stopped first, then the most recent posted runnables are removed, so no
        // step changes the window while it closes.
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }
        if (sharedHandler != null && sharedRunnable != null) {
            sharedHandler.removeCallbacks(sharedRunnable);
        }

        // 輝度を徐々に下げるHandlerを持つRunnableを停止
        if (handler != null && brightnessRunnable != null) {
            handler.removeCallbacks(brightnessRunnable);
        }
        // 遅延させて黒背景を表示する時に使うRunnableを停止
        if (delayHandler != null && showDialogRunnable != null) {
            delayHandler.removeCallbacks(showDialogRunnable);
        }

        // ヘッドセット状態変化通知のレシーバーの登録を解除
        if (this.headsetReceiver != null) {
            // Pairs with the registerReceiver call in onResume.
            this.unregisterReceiver(this.headsetReceiver);
        }

        this.finishRequested = true;

        // アクティビティを閉じる
        closeActivity();
    }

    /**
     * 輝度を元に戻す
     */
    public void restoreBrightness() {
        // Writes back originalBrightness: the level captured at the first fade step, or -1 if no
        // step ran, which in WindowManager.LayoutParams means no override.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = originalBrightness;
        getWindow().setAttributes(layoutParams);
    }
}
