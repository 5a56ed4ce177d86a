/*
 * Edits one stored AlarmSetting in place while a Realm write transaction is open. onCreate finds
 * the alarm whose id matches the intent's position extra and hands it to AlarmSetListAdapter. List
 * clicks then open a time picker, the snooze dialog, or the voice and illustration pickers, whose
 * answers come back through onActivityResult chosen by result code. The public setters and the
 * volume and name listeners call beginRealm before writing. endRealm commits in onPause, on back,
 * and after a click that opens the snooze dialog or another screen, and onResume or
 * onActivityResult reopens the transaction.
 */
package jp.dranonex.gridmanalarm;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import io.realm.Realm;
import io.realm.RealmResults;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.VoiceData;

public class SettingAlarmSetActivity extends AppCompatActivity implements TextWatcher, SeekBar.OnSeekBarChangeListener, CommonHeaderView.BackButtonListener {
    /**
     * Created on the main thread in onCreate, so runnables posted from onActivityResult run on the
     * UI thread after that callback returns.
     */
    private Handler handler;
    /**
     * Realm-managed alarm being edited; stays null if no stored alarm has the id from the intent,
     * which is why most writes check it first.
     */
    private AlarmSetting alarm;

    //ListView用アダプタのインスタンス
    AlarmSetListAdapter adapter;

    //position用数値
    final int timePickerItem = 3;
    /**
     * List positions the click handler reacts to; a click on any other position returns without
     * committing.
     */
    final int voiceItem = 7;
    final int secondVoiceItem = 8;
    final int thirdVoiceItem = 9;
    final int snoozeItem = 11;
    final int illustItem = 17;

    //ボイス設定の切替え用変数
    private int voiceTarget = 0; //0:voice1No、1:voice2No、2:voice3No


    //サウンドマネージャ
    private VoicePlayer soundManager = null;


    /**
     * The transaction is opened before the adapter is built, so list rows and listeners can write
     * to the managed alarm from the start.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_alarm_set);

        //背景画像設定
        VariableClass.getRealm(this.getApplicationContext());
        RelativeLayout v = (RelativeLayout)findViewById(R.id.setAlarmSetBackground);
        if(v != null) v.setBackground(VariableClass.getBgDrawable(this.getApplicationContext()));
        //ヘッダー設定
        CommonHeaderView header = (CommonHeaderView)findViewById(R.id.commonHeader);
        if(header != null){
            header.setHeaderTitle(getString(R.string.header_title_alarm));
            header.setBackButtonListener(this);
        }

        //サウンドマネージャインスタンス取得
        soundManager = VoicePlayer.getInstance(this.getApplicationContext());
        //ハンドラー取得
        handler = new Handler();

        // Realm rejects writes to managed objects outside a transaction, so this must precede any
        // edit of alarm.
        beginRealm();   //以後Realmを使用可能に

        //アラームID（position）取得
        Bundle bundle = getIntent().getExtras();
        // With no extras only an error is logged; the id lookup below still runs and falls back to
        // id 0.
        if (bundle != null) {
            bundle.getInt(getString(R.string.intent_position_int));
        } else {
            VariableClass.logError("アラーム設定詳細画面で、どのindex(position)の情報を取れば良いかわからない。(positionが不明）",
                    "アラーム詳細設定", getApplicationContext());
        }

        RealmResults<AlarmSetting> results = VariableClass.getRealm(getApplicationContext()).where(AlarmSetting.class).findAll();

        // Linear scan over every stored alarm; if several shared the id the last one would win,
        // and with no match alarm stays null.
        for(int i = 0; i < results.size(); i++){
            if(results.get(i).getId() == getIntent().getIntExtra(this.getResources().getString(R.string.intent_position_int), 0)){
                alarm = results.get(i);
            }
        }

        //アラーム項目詳細リスト項目設定
        adapter = new AlarmSetListAdapter( this, alarm);

        //アラーム更新のListViewにAdapterを設置
        ListView lv = (ListView) findViewById(R.id.setting_alarm_set_listview);
        if(lv != null){
            lv.setAdapter(adapter);

            //リストの編集ボタンが選択可能に
            lv.setItemsCanFocus(true);
            //リスト項目選択時の挙動を定義
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked time is shown and written straight to the alarm, and the branch
                    // returns before endRealm, so the change stays in the open transaction until a
                    // later commit. Example: 7 and 5 give "07", the colon string, then "05".
                    if(position == timePickerItem){

                        TimePickerFragment dialog = new TimePickerFragment();
                        dialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                //フラグメントのtimePickerから時間取得、Realm内alarm型に保存
                                TextView tv = (TextView)findViewById(R.id.custom_listview_set_time);
                                if(tv != null) tv.setText(String.format("%02d", hourOfDay) + getString(R.string.time_colon) + String.format("%02d", minute));
                                if(alarm != null){
                                    alarm.setHour(hourOfDay);
                                    alarm.setMinute(minute);
                                }
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "timePicker");
                        return;
                    }else if(position == voiceItem){

                        // The voice pickers open only while the random flag is UNSET; voiceTarget
                        // records the slot because the returned intent carries only the chosen
                        // number.
                        if(alarm.getVoiceRandomFlag()==AlarmSetting.UNSET){
                            //ボイス選択ダイアログへ
                            voiceTarget = 0;
                            Intent intent = new Intent(getApplicationContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), alarm.getVoice1No());
                            // The request code is never checked on return; onActivityResult
                            // dispatches on the result code the picker sets.
                            startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting));

                        } else {
                            return;
                        }

                    }else if(position == secondVoiceItem){
                        // The second slot opens only when isLessThan1000 is false for voice1No,
                        // and the third also needs it false for voice2No, so the slots unlock in
                        // order.
                        if(alarm.getVoiceRandomFlag()==AlarmSetting.UNSET&&!VariableClass.isLessThan1000(alarm.getVoice1No())) {
                            //ボイス選択ダイアログへ
                            voiceTarget = 1;
                            Intent intent = new Intent(getApplicationContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), alarm.getVoice2No());
                            startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting));
                        } else {
                            return;
                        }
                    } else if(position == thirdVoiceItem){
                        if(alarm.getVoiceRandomFlag()==AlarmSetting.UNSET&&!VariableClass.isLessThan1000(alarm.getVoice1No())&&!VariableClass.isLessThan1000(alarm.getVoice2No())){
                            //ボイス選択ダイアログへ
                            voiceTarget = 2;
                            Intent intent = new Intent(getApplicationContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), alarm.getVoice3No());
                            startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting));
                        } else {
                            return;
                        }
                    } else if(position == snoozeItem){
                        //スヌーズダイアログへ
                        SnoozeDialogFragment dialogFragment = new SnoozeDialogFragment();
                        // Unlike the other branches this has no precondition, and it still falls
                        // through to endRealm.
                        dialogFragment.show(getSupportFragmentManager(), "test");
                    }
                    else if(position == illustItem){
                        // Illustration choice is refused while the alarm belongs to a group, that
                        // is, when its group is not UNSET.
                        if(alarm.getAlarmGroup()!=AlarmSetting.UNSET) return;
                        //イラスト選択画面へ
                        Log.d("アイテム", String.valueOf(alarm.getIllustNo()));
                        Intent intent = new Intent(getApplicationContext(), SettingEtcWallpaperSetActivity.class);
                        intent.putExtra(getString(R.string.intent_selected_illustNo), alarm.getIllustNo());
                        // The picker answers with result_code_alarm_setting_illust, which is the
                        // value onActivityResult tests, not this request code.
                        startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting_illust));
                    } else {
                        return;
                    }

                    // Commits edits made so far before the dialog or next screen appears;
                    // onActivityResult or onResume reopens the transaction.
                    endRealm();
                }
            });
        }

    }
    @Override
    protected void onPause(){
        super.onPause();
        // Pending edits are committed when the screen is left; onResume reopens the transaction.
        endRealm();
        // Stops any playback this activity started and drops the reference; onStopTrackingTouch
        // fetches the player again when needed.
        if(soundManager != null){
            soundManager.stopPlayback(VoicePlayer.PlayState.ALL, this.getClass().getName());
            soundManager = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // onActivityResult runs before onResume, so it reopens the transaction itself before
        // writing the returned value.
        beginRealm();

        // The illustration number is saved even when it is 0, but 0 skips the image refresh.
        if(resultCode == getResources().getInteger(R.integer.result_code_alarm_setting_illust)){
            //イラスト番号取得
            final int illustNo = intent.getIntExtra(getString(R.string.setting_alarm_set_illust), 0);

            if(alarm!=null)alarm.setIllustNo(illustNo);
            if(illustNo == 0) return;

            //イラスト変更
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Looks the illustration up by number and decodes its bytes; a null byte array
                    // leaves bmp null, which clears the image view.
                    RealmResults<IllustData> results = (VariableClass.getRealm(getApplicationContext()))
                            .where(IllustData.class).equalTo("illustNo", illustNo).findAll();

                    //画像設定
                    ImageView imageView = (ImageView) findViewById(R.id.custom_listview_illust_content);
                    byte images[] = VariableClass.readResourceBytes(results.get(0), true, getApplicationContext());
                    Bitmap bmp = null;
                    if (images != null) bmp = BitmapFactory.decodeByteArray(images, 0, images.length);

                    if (imageView != null) imageView.setImageBitmap(bmp);
                }
            });
        }else if(resultCode == getResources().getInteger(R.integer.result_code_alarm_setting)){

            //選択したボイス番号を取得
            final int voiceNo = intent.getIntExtra(getString(R.string.intent_setting_alarm), 0);

            // voiceTarget, set by the last voice click, picks the slot; a value outside 0 to 2
            // writes nothing.
            switch(voiceTarget){
                case 0: if(alarm!=null)alarm.setVoice1No(voiceNo); break;  //set voice1No
                case 1: alarm.setVoice2No(voiceNo); break;  //set voice2No
                case 2: alarm.setVoice3No(voiceNo); break;  //set voice3No
                default: break;
            }
            // A picked 0 is still stored but skips the list refresh.
            if(voiceNo == 0) return;

            //詳細変更
            handler.post(new Runnable() {
                @Override
                public void run() {

                    RealmResults<VoiceData> results = (VariableClass.getRealm(getApplicationContext()))
                            .where(VoiceData.class).equalTo("id", voiceNo).findAll();

                    // Redraws the list only when a VoiceData row with that id exists.
                    if(results.size() > 0) adapter.notifyDataSetChanged();
                }
            });
        }
    }

    protected void onDestroy(){
        super.onDestroy();
    }

    protected void onRestart(){
        super.onRestart();
    }

    protected void onResume(){
        super.onResume();
        beginRealm();
    }

    //Realm用初期化・終了
    void beginRealm(){
        Realm realm = (VariableClass.getRealm(getApplicationContext()));
        // The isInTransaction check lets callers invoke this repeatedly, since Realm throws if
        // beginTransaction is called while a transaction is already open.
        if(!realm.isInTransaction())realm.beginTransaction();
    }
    void endRealm(){
        Realm realm = (VariableClass.getRealm(getApplicationContext()));
        // Does nothing when no transaction is open, so onPause, back and the click handler may
        // each call it without tracking who committed first.
        if(realm.isInTransaction())realm.commitTransaction();
    }

    @Override
    public void onProgressChanged(SeekBar s, final int progress, boolean b) {
        //アラーム音量を保存
        beginRealm();
        // Divides progress by 100 to get the stored volume; for example progress 75 stores 0.75f.
        if(alarm!=null)alarm.setVolume(progress/100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //現在のアラームのボイスを試聴再生
        VoiceData attachedData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", alarm.getVoice1No()).findFirst();
        // onPause may have cleared the player, so it is looked up again before playing.
        if(soundManager == null) soundManager = VoicePlayer.getInstance(getApplicationContext());
        if(soundManager != null) soundManager.playTrialWithVolume( attachedData, seekBar.getProgress()/100f);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every keystroke writes the full current text as the alarm name, inside the open
        // transaction.
        beginRealm();
        if(alarm != null) {

            alarm.setName(s.toString());
        }
    }
    public void setVibrate(boolean vibrate){
        beginRealm();
        if(alarm != null){
            alarm.setVibration(vibrate);
        }
    }
    public void setSnooze(int time){
        // Positive values show the count with the unit string and are stored; zero or negative
        // values show the not-set text and store 0. Example: 10 shows "10" plus the unit.
        TextView snoozeTextView = (TextView)findViewById(R.id.custom_listview_snooze_content);
        //Realm内のalarm型に各設定をセット
        if(time >0) {
            if (snoozeTextView != null)
                snoozeTextView.setText(Integer.toString(time) + getString(R.string.setting_alarm_set_snooze_unit));
            beginRealm();
            if(alarm != null)alarm.setSnooze(time);
        }else{
            if(snoozeTextView != null)
                snoozeTextView.setText(getString(R.string.setting_alarm_set_snooze_not));
            beginRealm();
            if(alarm != null)alarm.setSnooze(0);
        }
    }
    /**
     * Each weekday setter opens the transaction and sets one repeat flag; they differ only in the
     * day written.
     */
    public void setRepeatSunday(boolean repeat){
        beginRealm();
        if(alarm != null){
            alarm.setIsSunday(repeat);
        }
    }
    public void setRepeatMonday(boolean repeat){
        beginRealm();
        if(alarm != null){
            alarm.setIsMonday(repeat);
        }
    }
    public void setRepeatTuesday(boolean repeat){
        beginRealm();
        if(alarm != null){
            alarm.setIsTuesday(repeat);
        }
    }
    public void setRepeatWednesday(boolean repeat){
        beginRealm();
        if(alarm != null){
            alarm.setIsWednesday(repeat);
        }
    }
    public void setRepeatThursday(boolean repeat){
        beginRealm();
        if(alarm != null){
            alarm.setIsThursday(repeat);
        }
    }
    public void setRepeatFriday(boolean repeat){
        beginRealm();
        if(alarm != null){
            alarm.setIsFriday(repeat);
        }
    }
    public void setRepeatSaturday(boolean repeat){
        beginRealm();
        if(alarm != null){
            alarm.setIsSaturday(repeat);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Routes a back key press to onBackClicked so the transaction is committed first;
        // returning true stops the default back handling.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    onBackClicked();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackClicked() {
        endRealm();
        // finishAndRemoveTask exists only from Lollipop on, so older versions use finish.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }else{
            finishAndRemoveTask();
        }
    }
    /**
     * Null when no stored alarm matched the intent id.
     */
    public AlarmSetting getAlarm(){
        return alarm;
    }

}
