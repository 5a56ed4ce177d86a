/*
 * Lets the user audition and pick a pattern from an expandable list, and returns the chosen number
 * to the calling screen. Playback starts in startTrialVoice, which takes the tapped play button
 * and its list position and plays through the shared VoicePlayer. The player reports the pattern
 * length back through onSoineDuration, which shows the pressed image and schedules a ResetTask on
 * a Timer thread. That task hands the restore back to the main thread through the Handler created
 * in onCreate. finishWithSoine stops all playback and closes the screen, setting a result only for
 * a non-zero number.
 */
package jp.dranonex.gridmanalarm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import io.realm.RealmResults;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.SoinePattern;
import jp.dranonex.gridmanalarm.model.SoineSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

/**
 * 魔法の言葉選択画面
 */
public class SettingSoineListActivity extends AppCompatActivity implements CommonHeaderView.BackButtonListener, VoicePlayer.SoineListener {

    /**
     * Restores the play button once the pattern's duration has passed. It runs on the Timer's
     * background thread, so the view changes are posted to the main-thread Handler. After
     * onDestroy has nulled handler, a late run does nothing.
     */
    public class ResetTask extends TimerTask {
        @Override
        public void run() {
            if(handler != null){
                // UIを処理しているスレッドに処理を渡す
                handler.post(new Runnable(){
                    public void run(){
                        // -1 means no row is selected, and getSelectedIndex reports that until the
                        // next trial starts.
                        selectedIndex = -1;
                        resetTimer.cancel();
                        if(pressedButton != null){
                            pressedButton.setImageResource(R.drawable.common_btn03);
                            pressedButton = null;
                        }
                    }
                });
            }
        }

    }

    /**
     * 選択された柏手(SoineNo)を使って前の画面に戻す
     * @param selectedSoineNo 0なら選択されなかったものとして戻る、それ以外は柏手が選択された
     */
    public void finishWithSoine(int selectedSoineNo) {
        // 0 is the back-button case from onBackClicked: no result is set, so the caller receives
        // the default cancelled result.
        if(selectedSoineNo != 0){
            Intent backIntent = new Intent();
            backIntent.putExtra(getString(R.string.intent_selected_soineNo), selectedSoineNo);
            setResult(getResources().getInteger(R.integer.result_code_setting_soine), backIntent);
        }
        // Every play state is stopped before closing, so a trial does not keep sounding after the
        // list is gone.
        voicePlayer.stopPlayback(VoicePlayer.PlayState.ALL, "SettingSoineListActivity,backActivity");
        // finishAndRemoveTask exists only from API 21, so older devices fall back to finish.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
        }else {
            finishAndRemoveTask();
        }
    }

    /**
     * 指定の魔法の言葉（pattern）の柏手を再生する
     * @param pattern 柏手パターン
     * @param button 再生ボタン
     * @param index リスト位置
     */
    public void startTrialVoice(SoinePattern pattern, ImageButton button, int index){
        // Recorded before playback so getSelectedIndex reflects the tapped row; ResetTask puts it
        // back to -1.
        selectedIndex = index;
        // Cancels any pending reset and shows the previous button unpressed, so the earlier timer
        // cannot restore a button after the new trial has marked it.
        clearPressedButton();

        // Kept for onSoineDuration, which arrives later from the player and needs to know which
        // button to mark.
        currentButton = button;

        // onDestroy sets voicePlayer to null, so playback is skipped after the screen is
        // destroyed.
        if(voicePlayer != null) {
            voicePlayer.setSoineListener(this);
            voicePlayer.playSoinePattern(this, pattern);
        }

        //柏手トライアルイベント
        String name = pattern.readPatternName();
        VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_oyasumiTrialVoice), getString(R.string.flurry_oyasumi_trial_voice), name);
    }

    /**
     * 柏手の音声再生動作を終了して「画面が押されている」状態を解除する
     */
    private void clearPressedButton(){

        // Timer.cancel has no effect on an already-cancelled timer, so this can run when no trial
        // is pending.
        resetTimer.cancel();

        if(pressedButton != null) {
            pressedButton.setImageResource(R.drawable.common_btn03);
        }
    }

    /**
     * Called by the player with the pattern length in milliseconds; the button is reset once that
     * time has passed.
     */
    @Override
    public void onSoineDuration(int duration) {
        try {
            //ボタンを戻す動作を開始

            resetTimer = new Timer(true);
            resetTask = new ResetTask();

            if(currentButton != null) {
                currentButton.setImageResource(R.drawable.common_btn04);
            }
            // Set even when currentButton is null; ResetTask and clearPressedButton then have
            // nothing to restore.
            pressedButton = currentButton;

            if(resetTimer != null) {
                // The task fires after duration milliseconds, e.g. 3500 restores the button 3.5
                // seconds after this callback.
                resetTimer.schedule(resetTask, duration);
            }
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Left empty: this screen reacts only to the duration callback.
     */
    @Override
    public void onSoineBreathStart() {

    }

    @Override
    public void onSoineLoopEnd() {

    }

    @Override
    public void onSoineTalkEnd() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        //バックボタン処理
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK:
                    onBackClicked();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackClicked() {
        finishWithSoine(0); //選択なしで終了
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }


    /** 選択位置 */
    private  int selectedIndex = -1;
    /** 再生ボタン */
    private ImageButton currentButton = null;
    /** 楽曲リスト（リアルムリスト） */
    private RealmResults<SoinePattern> soineList = null;
    /** DBからの言葉バリエーションリスト Realm */
    private RealmResults<SoineSetting> variationList = null;
    /** Voiceリスト リアルム */
    private RealmResults<VoiceData> voiceList = null;
    /** アダプター */
    private SoineSettingAdapter2 adapter = null;
    /** 音声再生リセットタイマー */
    private Timer resetTimer = null;
    /** ハンドラ */
    private Handler handler = null;
    private ImageButton pressedButton = null;
    private ResetTask resetTask = null;
    private VoicePlayer voicePlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VariableClass.logScreenOpen(getApplicationContext());

        // Obtained with the application context. onDestroy only nulls this reference.
        voicePlayer = VoicePlayer.getInstance(getApplicationContext());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_soine);

        //背景設定
        LinearLayout layout = (LinearLayout)findViewById(R.id.setting_soine_linerlayout);
        if(layout != null){
            layout.setBackground(VariableClass.getBgDrawable(getApplicationContext()));
        }

        // Created on the main thread, so ResetTask's posts run on the UI thread. resetTimer starts
        // non-null so clearPressedButton can cancel it before any trial has run.
        handler = new Handler();
        resetTimer = new Timer();
        resetTask = new ResetTask();

        //ヘッダー設定
        CommonHeaderView headerView = ((CommonHeaderView) findViewById(R.id.commonHeader));
        if(headerView != null) {
            headerView.setHeaderTitle(getString(R.string.setting_soine_title));
            headerView.setBackButtonListener(this);
        }

        // 辞書
        soineList = VariableClass.getRealm(getApplicationContext()).where(SoinePattern.class).findAll();
        // ユーザバリエーション
        variationList = VariableClass.getRealm(getApplicationContext()).where(SoineSetting.class).findAll();
        // Voiceリスト
        voiceList = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).findAll();

        adapter = new SoineSettingAdapter2(getApplicationContext(), SettingSoineListActivity.this);

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.setting_soine_expandableListview);
        if(listView != null) {
            listView.setAdapter(adapter);
            // Context.getDrawable(int) exists only from API 21, so older versions use the
            // Resources overload. A transparent drawable hides the default expand arrow.
            listView.setGroupIndicator(21 <= Build.VERSION.SDK_INT ? getDrawable(android.R.color.transparent) : getResources().getDrawable(android.R.color.transparent));
            listView.setIndicatorBoundsRelative(1000,0);

            // グループがクリックされた時のリスナ
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false leaves expanding and collapsing to the list view, which then
                    // calls the expand and collapse listeners below.
                    return false;
                }
            });
            // グループが開いたときのリスナー
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    if(adapter != null) {
                        // The adapter keeps its own expanded flags, so each expand or collapse is
                        // mirrored there and the rows are redrawn.
                        adapter.setGroupExpanded(true, groupPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // グループが閉じたときのリスナ
            listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {
                    if(adapter != null) {
                        adapter.setGroupExpanded(false, groupPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // 子要素がクリックされたときのリスナ
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // リスンした値の開放
        soineList = null;
        variationList = null;
        voiceList = null;
        adapter = null;
        // Cancelling stops a pending ResetTask from running after the views are gone.
        resetTimer.cancel();
        resetTimer = null;
        handler = null;
        pressedButton = null;
        resetTask = null;
        voicePlayer = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Redraws the rows each time the screen comes back to the front.
        adapter.notifyDataSetChanged();
    }

}
