/*
 * Builds the eighteen fixed rows of an alarm-editing screen from one AlarmSetting and inflates a
 * fresh layout for each position, so no row view is ever reused. Header rows carry only a title.
 * Content rows show the name, time, weekday toggles, voice group, three voice slots, snooze,
 * vibration, volume, illustration group and illustration. Edits go outward in two ways: toggles,
 * the switch, the text field and the seek bar report to the hosting SettingAlarmSetActivity, while
 * the two group rows open a VoiceSelectDialogFragment that is handed this adapter. updateVoice,
 * updateAlarmGroup and the volume row open a Realm transaction when none is active and leave it
 * open, and the illustration row posts color-filter tasks to a handler that finalize cancels.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import io.realm.RealmResults;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.VoiceData;

/**
 * getView casts the activity to SettingAlarmSetActivity on every call, so this adapter only works
 * when hosted by that activity; any other Activity throws ClassCastException on the first row
 * drawn.
 */
public class AlarmSetListAdapter extends BaseAdapter {

    /**
     * Matches the switch in getView, which handles positions 0 through 17 one by one; raising it
     * without adding cases sends the extra positions to the blank default header.
     */
    final private int count = 18;
    /**
     * Serves as inflater, resource and preference source, and as the target of findViewById for
     * the illustration color filter; finalize sets it to null, after which any getView call would
     * fail.
     */
    private Activity activity = null;

    /**
     * These hold the views bound by rows 7–9. They are overwritten on every draw of those rows, so
     * they always point at the latest inflation.
     */
    TextView voiceTitle1 = null;
    TextView voiceTitle2 = null;
    TextView voiceTitle3 = null;

    /**
     * Besides the voice name, each of these views carries the matching VoiceData id as its tag,
     * set when its row is drawn.
     */
    TextView voiceContent1 = null;
    TextView voiceContent2 = null;
    TextView voiceContent3 = null;


    /**
     * The single setting edited by every row; getView reads it, updateVoice and updateAlarmGroup
     * write it, and getItemId returns its id for all eighteen positions.
     */
    AlarmSetting alarmSettings;
    /**
     * Created in the constructor with the no-argument Handler, so it posts to the Looper of the
     * thread that built the adapter; that thread must have a Looper or construction throws.
     */
    private Handler handler;
    /**
     * Holds only the most recently posted filter task, replaced by each applyGrayscale or
     * clearGrayscale call; finalize can cancel just that one, not earlier posts still queued.
     */
    private Runnable colorTask;
    private int lastPosition = -1;
    // フォントを設定する
    private Typeface heavyFont = null;
    /**
     * Both typefaces are loaded once from assets using font paths kept in string resources;
     * blackFont is applied to the voice names, except voice 3 in translation mode, which uses
     * heavyFont.
     */
    private Typeface blackFont = null;

    /**
     * Loaded once in the constructor and scanned linearly by code in rows 7–9; translations added
     * later are not seen until a new adapter is built.
     */
    List<VariableClass.TranslateEntry> translations = null;


    /**
     * Order matters: the activity must be stored before the fonts and translations are loaded
     * through it, and the Handler is created on the calling thread.
     */
    public AlarmSetListAdapter(Activity activity, AlarmSetting alarmSetting) {



        Log.d("list\u30c1\u30a7\u30c3\u30af", "コンストラクタ");
        VariableClass.logScreenOpen(activity.getApplicationContext());

        this.activity = activity;
        alarmSettings = alarmSetting;

        // フォントを設定する
        heavyFont = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_heavy));
        blackFont = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_black));

        // Uses the application context, so the list outlives no particular screen and is read only
        // here.
        translations = VariableClass.loadTranslations(activity.getApplicationContext());
        handler = new Handler();
    }




    // 色を抜く
    private void applyGrayscale() {
        // The filter is posted rather than applied at once so it runs after the current getView
        // returns; by then the row just built for position 17 may be attached and findable through
        // the activity.
        handler.post(colorTask = new Runnable() {
            @Override
            public void run() {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 keeps each pixel's luminance and drops its hue, so the illustration
                // is drawn in shades of gray.
                matrix.setSaturation(0f); // 彩度をゼロに設定（グレースケール）
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                // Searches the activity's whole view tree, not the row passed back by getView, so
                // it affects whichever ImageView with this id is found when the task runs; if none
                // is found the task does nothing.
                ImageView imageView = (ImageView) activity.findViewById(R.id.custom_listview_illust_content);
                if (imageView != null) {
                    imageView.setColorFilter(colorFilter);
                    imageView.invalidate(); // UI更新を促す
                }
            }
        });
    }

    // 色を戻す
    private void clearGrayscale() {
        // Mirrors applyGrayscale with the same delayed lookup, so the two posts run in the order
        // they were made and the last one decides the final look.
        handler.post(colorTask = new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) activity.findViewById(R.id.custom_listview_illust_content);
                if (imageView != null) {
                    // Setting a null filter removes the saturation matrix and restores the
                    // bitmap's own colors.
                    imageView.setColorFilter(null); // カラーフィルターを解除
                    imageView.invalidate(); // UI更新を促す
                }
            }
        });
    }



    /**
     * Writes the chosen voice group straight into alarmSettings; the list is not redrawn here, so
     * rows 6–9 only show the new value when the ListView next asks for those views.
     */
    public void updateVoice(int voiceRandomNum) {


        // 現在セッションが開始されていない場合、すぐに開始する
        if(!VariableClass.getRealm(activity.getApplicationContext()).isInTransaction()){
            VariableClass.getRealm(activity.getApplicationContext()).beginTransaction();
        }

        // The transaction is opened first because Realm rejects changes to a managed object made
        // outside one.
        alarmSettings.setVoiceRandomFlag(voiceRandomNum);


    }

    /**
     * Same pattern as updateVoice, but for the group that drives row 16's text and row 17's
     * grayscale and title color.
     */
    public void updateAlarmGroup( int alarmGroup) {


        // 現在セッションが開始されていない場合、すぐに開始する
        if(!VariableClass.getRealm(activity.getApplicationContext()).isInTransaction()){
            VariableClass.getRealm(activity.getApplicationContext()).beginTransaction();
        }


        alarmSettings.setAlarmGroup(alarmGroup);

    }


    /**
     * Runs only when the garbage collector reclaims the adapter; it drops view, activity and font
     * references and removes the last posted filter task so it does not run later against a null
     * activity.
     */
    protected void finalize() throws Throwable {
        super.finalize();

        voiceTitle1 = null;
        voiceTitle2 = null;
        voiceTitle3 = null;

        voiceContent1 = null;
        voiceContent2 = null;
        voiceContent3 = null;
        activity = null;

        alarmSettings = null;
        heavyFont = null;
        blackFont = null;
        // Handler is checked first because colorTask can only exist if a handler posted it;
        // earlier tasks that colorTask no longer references stay queued.
        if (handler != null) {
            if (colorTask != null) {
                handler.removeCallbacks(colorTask); // 遅延中のタスクをキャンセル
                colorTask = null;
            }

            handler = null;
        }

    }


    //リストの行数

    @Override
    public int getCount() {
        // The row count is fixed and does not depend on the setting's contents.
        return count;
    }

    //管理オブジェクト？

    @Override
    public Object getItem(int position) {
        // Returns the boxed row count for every position, so callers get the same Integer 18
        // whatever row they ask about.
        return count;
    }

    //管理用ID？

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, the setting's own, so ids do not tell rows apart.
        return alarmSettings.getId();
    }

    //リストの生成と描画

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // convertView is ignored and a new layout is inflated on each call, so every scroll
        // rebuilds the row, its listeners and its initial state from alarmSettings.
        View view = null;
        // Captured as final so the anonymous listeners below can call back into the activity; the
        // cast throws if the host is another Activity type.
        final SettingAlarmSetActivity settingsActivity = (SettingAlarmSetActivity) activity;

        // Read from SharedPreferences on every row draw; only the value 1 selects the translation
        // layouts for rows 7–9, and anything else, including the default 0 when the key is absent,
        // uses the plain layouts.
        int translateFlag = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE)
                .getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag), 0);

        switch (position) {
            case 0: // 基本アラーム情報
                // Inflating with a null parent means the layout's root layout parameters are not
                // resolved against the list.
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title = (TextView) view.findViewById(R.id.custom_listview_header_title);
                header_title.setText(activity.getString(R.string.setting_alarm_set_name));

                break;
            case 1: // アラーム名
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_alarm_name, null);

                TextView myTitle3 = (TextView) view.findViewById(R.id.custom_listview_illust_title);
                myTitle3.setText(activity.getString(R.string.setting_alarm_set_name2));

                // Uses the generic findViewById, so no cast is needed; the setText below runs only
                // when the field exists in the layout.
                EditText myContent3 = view.findViewById(R.id.custom_listview_alarm_title_edit);
                if(myContent3 != null){
                    myContent3.setText(alarmSettings.getName());
                }

                // The activity is the TextWatcher for the name, and because a new EditText is
                // inflated each draw, each one gets exactly one watcher.
                if(settingsActivity != null ) {
                    myContent3.addTextChangedListener(settingsActivity);
                }
                break;
            case 2: // 時間や声など


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title1 = (TextView) view.findViewById(R.id.custom_listview_header_title);
                header_title1.setText(activity.getString(R.string.setting_alarm_set_time_and_repeat));


                break;
            case 3: // 時間及び繰り返し


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_time_and_repeat, null);

                TextView myTitle = (TextView) view.findViewById(R.id.custom_listview_voice_random_title);
                myTitle.setText(activity.getString(R.string.setting_alarm_set_time_title));

                TextView myContent = (TextView) view.findViewById(R.id.custom_listview_set_time);
                if(myContent != null){

                    // %02d pads to two digits, so hour 7 and minute 5 become "07" and "05", joined
                    // by the time_colon string.
                    String hour = String.format("%02d", alarmSettings.getHour());
                    String minute = String.format("%02d", alarmSettings.getMinute());

                    myContent.setText(hour + activity.getString(R.string.time_colon) + minute);
                }

                break;
            case 4: // 繰り返しの曜日


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_repeat_week, null);

                ToggleButton mySwitch2 = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_sun);

                if(mySwitch2 != null){


                    // The saved state is applied before the listener exists, so restoring it does
                    // not send a change back to the activity.
                    mySwitch2.setChecked(alarmSettings.getIsSunday());
                    if(alarmSettings.getIsSunday()){
                        mySwitch2.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }else{
                        mySwitch2.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }


                    // Every day toggle below follows the same pattern. First the stored day sets the
                    // checked state and a red or gray frame, then a listener is attached. The listener
                    // swaps the frame on each change and passes the new state to the activity.
                    mySwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if(isChecked){
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }else{
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            }

                            // Sends the new Sunday state to the activity on each user toggle; the
                            // frame has already been swapped above.
                            settingsActivity.setRepeatSunday(isChecked);

                        }
                    });

                }

                // Monday through Saturday repeat Sunday's steps exactly, each with its own toggle
                // id, AlarmSetting getter and activity setter.
                ToggleButton mySwitch = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_mon);
                if(mySwitch != null) {

                    mySwitch.setChecked(alarmSettings.getIsMonday());
                    if(alarmSettings.getIsMonday()){
                        mySwitch.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }else{
                        mySwitch.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }


                    mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if(isChecked){
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }else{
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            }

                            settingsActivity.setRepeatMonday(isChecked);

                        }
                    });
                }

                ToggleButton mySwitch3 = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_tue);
                if(mySwitch3 != null) {


                    mySwitch3.setChecked(alarmSettings.getIsTuesday());
                    if(alarmSettings.getIsTuesday()){
                        mySwitch3.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }else{
                        mySwitch3.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }


                    mySwitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if(isChecked){
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }else{
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            }

                            settingsActivity.setRepeatTuesday(isChecked);

                        }
                    });
                }


                ToggleButton mySwitch4 = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_wed);
                if(mySwitch4 != null) {



                    mySwitch4.setChecked(alarmSettings.getIsWednesday());
                    if(alarmSettings.getIsWednesday()){
                        mySwitch4.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }else{
                        mySwitch4.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }


                    mySwitch4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if(isChecked){
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }else{
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            }

                            settingsActivity.setRepeatWednesday(isChecked);

                        }
                    });
                }

                ToggleButton mySwitch5 = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_thur);
                if(mySwitch5 != null) {

                    mySwitch5.setChecked(alarmSettings.getIsThursday());
                    if(alarmSettings.getIsThursday()){
                        mySwitch5.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }else{
                        mySwitch5.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }


                    mySwitch5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if(isChecked){
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }else{
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            }

                            settingsActivity.setRepeatThursday(isChecked);

                        }
                    });
                }

                ToggleButton mySwitch6 = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_fri);
                if(mySwitch6 != null) {

                    mySwitch6.setChecked(alarmSettings.getIsFriday());
                    if(alarmSettings.getIsFriday()){
                        mySwitch6.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }else{
                        mySwitch6.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }



                    mySwitch6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if(isChecked){
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }else{
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            }

                            settingsActivity.setRepeatFriday(isChecked);

                        }
                    });
                }

                ToggleButton mySwitch7 = (ToggleButton) view.findViewById(R.id.custom_listview_repeat_toggle_sat);
                if(mySwitch7 != null) {


                    mySwitch7.setChecked(alarmSettings.getIsSaturday());
                    if(alarmSettings.getIsSaturday()){
                        mySwitch7.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                    }else{
                        mySwitch7.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                    }



                    mySwitch7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                            if(isChecked){
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_red));
                            }else{
                                buttonView.setBackground(ContextCompat.getDrawable(buttonView.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                            }

                            settingsActivity.setRepeatSaturday(isChecked);

                        }
                    });

                }


                // Returns immediately instead of breaking; the result is the same view the final
                // return would give.
                return view;

            case 5: // 声の設定

                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title2 = (TextView) view.findViewById(R.id.custom_listview_header_title);
                header_title2.setText(activity.getString(R.string.setting_alarm_set_voice_title));

                break;
            case 6: // 声のランダム化


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_random_select, null);

                TextView myTitle2 = (TextView) view.findViewById(R.id.custom_listview_content_voice_random_select_title);
                myTitle2.setText(activity.getString(R.string.setting_alarm_set_voice_random_title));

                // Row 6 shows which voice group is set; it is the same mapping used for the
                // illustration group in row 16.
                TextView myContent2 = (TextView) view.findViewById(R.id.custom_listview_content_voice_random_select_content);

// 声のグループ選択用テキスト
                String text_voice_group = "";

                // UNSET and any value other than ZERO through FOUR both show the "off" string;
                // ZERO shows "all" and ONE to FOUR show the four per-character strings, so a group
                // of TWO displays system_voice_chara2.
                if (alarmSettings.getVoiceRandomFlag() != AlarmSetting.UNSET) {
                    if (alarmSettings.getVoiceRandomFlag() == AlarmSetting.ZERO) {
                        text_voice_group = activity.getString(R.string.system_voice_all);
                    } else if (alarmSettings.getVoiceRandomFlag() == AlarmSetting.ONE) {
                        text_voice_group = activity.getString(R.string.system_voice_chara1);
                    } else if (alarmSettings.getVoiceRandomFlag() == AlarmSetting.TWO) {
                        text_voice_group = activity.getString(R.string.system_voice_chara2);
                    } else if (alarmSettings.getVoiceRandomFlag() == AlarmSetting.THREE) {
                        text_voice_group = activity.getString(R.string.system_voice_chara3);
                    } else if (alarmSettings.getVoiceRandomFlag() == AlarmSetting.FOUR) {
                        text_voice_group = activity.getString(R.string.system_voice_chara4);
                    } else {
                        text_voice_group = activity.getString(R.string.system_voice_off);
                    }
                } else {
                    text_voice_group = activity.getString(R.string.system_voice_off);
                }

                myContent2.setText(text_voice_group);

                // Inside the anonymous listener "this" is the listener, so the adapter is captured
                // here to hand to the dialog.
                final AlarmSetListAdapter outer = this;

                // The whole row is the click target; each click builds a new dialog and hands it
                // this adapter.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        VoiceSelectDialogFragment addVoiceDialog = new VoiceSelectDialogFragment();
                        addVoiceDialog.setAdapter(outer);
                        // Uses the same fragment tag as row 16's dialog; the two differ only in
                        // the remove mode set there.
                        addVoiceDialog.show(((SettingAlarmSetActivity)activity).getSupportFragmentManager(), "random_voice");
                    }
                });


                break;
            case 7: // 声の選択
                // Translation mode swaps in a layout with an extra line under the voice name; both
                // branches set the same title, name, tag and colors.
                if (translateFlag == 1) {
                    //訳も表示する
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate, null);

                    this.voiceTitle1 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title);
                    this.voiceTitle1.setText(activity.getString(R.string.setting_alarm_set_voice_set_title1));

                    String contentText_translate = "";

                    int select_id = alarmSettings.getVoice1No();
                    // Takes the text of the first entry whose code equals the voice 1 number; if
                    // no entry matches, the translation line stays empty.
                    for (int i = 0; i < translations.size(); i++){
                        if(select_id == translations.get(i).code){
                            contentText_translate = translations.get(i).text;
                            break;
                        }
                    }

                    this.voiceContent1 = (TextView) view.findViewById(R.id.custom_listview_voice_content);
                    TextView voiceContent_translate = (TextView) view.findViewById(R.id.custom_listview_voice_content_translate);
                    voiceContent_translate.setText(contentText_translate);



                    // Requires a VoiceData whose id equals voice1No; get(0) on an empty result
                    // throws, so the stored number must point at an existing row.
                    RealmResults<VoiceData> rowq2 = VariableClass.getRealm(view.getContext()).where(VoiceData.class).equalTo("id", alarmSettings.getVoice1No()).findAll();

                    this.voiceContent1.setTypeface(blackFont);
                    this.voiceContent1.setText(rowq2.get(0).getName());
                    // The tag keeps the id next to the displayed name so the view carries both.
                    this.voiceContent1.setTag(rowq2.get(0).getId());

                    if (alarmSettings != null) {
                        // Any voice group other than UNSET grays out the voice 1 slot; only UNSET
                        // gives it the alarmDefault color.
                        if (alarmSettings.getVoiceRandomFlag() != AlarmSetting.UNSET) {
                            this.voiceTitle1.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            this.voiceContent1.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                        } else {
                            this.voiceTitle1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            this.voiceContent1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                        }

                        // The translation line is gray in every case, whatever the group or voice.
                        voiceContent_translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));

                    }


                } else {

                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set, null);

                    this.voiceTitle1 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title);
                    this.voiceTitle1.setText(activity.getString(R.string.setting_alarm_set_voice_set_title1));

                    this.voiceContent1 = (TextView) view.findViewById(R.id.custom_listview_voice_content);


                    RealmResults<VoiceData> rowq2 = VariableClass.getRealm(view.getContext()).where(VoiceData.class).equalTo("id", alarmSettings.getVoice1No()).findAll();

                    this.voiceContent1.setTypeface(blackFont);
                    this.voiceContent1.setText(rowq2.get(0).getName());
                    this.voiceContent1.setTag(rowq2.get(0).getId());

                    if (alarmSettings != null) {
                        if (alarmSettings.getVoiceRandomFlag() != AlarmSetting.UNSET) {
                            this.voiceTitle1.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            this.voiceContent1.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                        } else {
                            this.voiceTitle1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            this.voiceContent1.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                        }
                    }
                }

                break;
            case 8: // middle 2
                if (translateFlag == 1) {

                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate2, null);

                    this.voiceTitle2 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title2);
                    this.voiceTitle2.setText(activity.getString(R.string.setting_alarm_set_voice_set_title2));

                    String contentText_translate = "";

                    // Same first-match lookup as row 7, keyed on the voice 2 number.
                    int select_id = alarmSettings.getVoice2No();
                    for (int i = 0; i < translations.size(); i++){
                        if(select_id == translations.get(i).code){
                            contentText_translate = translations.get(i).text;
                            break;
                        }
                    }

                    this.voiceContent2 = (TextView) view.findViewById(R.id.custom_listview_voice_content2);
                    TextView voiceContent_translate = (TextView) view.findViewById(R.id.custom_listview_voice_content_translate2);
                    voiceContent_translate.setText(contentText_translate);

                    // As in row 7, get(0) requires a VoiceData with the voice 2 id.
                    RealmResults<VoiceData> rowq3 = VariableClass.getRealm(view.getContext()).where(VoiceData.class).equalTo("id", alarmSettings.getVoice2No()).findAll();

                    this.voiceContent2.setTypeface(blackFont);
                    this.voiceContent2.setText(rowq3.get(0).getName());
                    this.voiceContent2.setTag(rowq3.get(0).getId());

                    if (alarmSettings != null) {
                        // Slot 2 is gray when a group is set or when isLessThan1000 returns true
                        // for voice 1; the else-if is the exact opposite of this test, so one of
                        // the two colors is always applied.
                        if (alarmSettings.getVoiceRandomFlag() != AlarmSetting.UNSET || VariableClass.isLessThan1000(alarmSettings.getVoice1No())) {
                            this.voiceTitle2.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            this.voiceContent2.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                        } else if(alarmSettings.getVoiceRandomFlag() == AlarmSetting.UNSET && VariableClass.isLessThan1000(alarmSettings.getVoice1No()) == false){
                            this.voiceTitle2.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            this.voiceContent2.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                        }

                        voiceContent_translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                    }

                } else {
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set2, null);

                    this.voiceTitle2 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title2);
                    // Only the plain layout guards against a missing title view; if it is absent,
                    // the whole row stays unfilled.
                    if (this.voiceTitle2 != null) {

                        this.voiceTitle2.setText(activity.getString(R.string.setting_alarm_set_voice_set_title2));

                        this.voiceContent2 = (TextView) view.findViewById(R.id.custom_listview_voice_content2);

                        RealmResults<VoiceData> rowq3 = VariableClass.getRealm(view.getContext()).where(VoiceData.class).equalTo("id", alarmSettings.getVoice2No()).findAll();

                        this.voiceContent2.setTypeface(blackFont);
                        this.voiceContent2.setText(rowq3.get(0).getName());
                        this.voiceContent2.setTag(rowq3.get(0).getId());

                        if (alarmSettings != null) {
                            // Same two-way gray or default choice as the translation branch,
                            // driven by the group and the voice 1 number.
                            if (alarmSettings.getVoiceRandomFlag() != AlarmSetting.UNSET || VariableClass.isLessThan1000(alarmSettings.getVoice1No())) {
                                this.voiceTitle2.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                                this.voiceContent2.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            } else if(alarmSettings.getVoiceRandomFlag() == AlarmSetting.UNSET && VariableClass.isLessThan1000(alarmSettings.getVoice1No()) == false){
                                this.voiceTitle2.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                                this.voiceContent2.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            }
                        }
                    }
                }
                break;
            case 9: // middle 3
                if (translateFlag == 1) {
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set_translate3, null);

                    this.voiceTitle3 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title3);
                    this.voiceTitle3.setText(activity.getString(R.string.setting_alarm_set_voice_set_title3));

                    String contentText_translate = "";

                    // Same first-match lookup again, keyed on the voice 3 number.
                    int select_id = alarmSettings.getVoice3No();
                    for (int i = 0; i < translations.size(); i++) {
                        if (select_id == translations.get(i).code) {
                            contentText_translate = translations.get(i).text;
                            break;
                        }
                    }

                    this.voiceContent3 = (TextView) view.findViewById(R.id.custom_listview_voice_content3);
                    TextView voiceContent_translate = (TextView) view.findViewById(R.id.custom_listview_voice_content_translate3);
                    voiceContent_translate.setText(contentText_translate);

                    RealmResults<VoiceData> rowq4 = VariableClass.getRealm(view.getContext()).where(VoiceData.class).equalTo("id", alarmSettings.getVoice3No()).findAll();
                    // In translation mode voice 3 uses heavyFont, while the plain layout and slots
                    // 1 and 2 use blackFont.
                    this.voiceContent3.setTypeface(heavyFont);
                    this.voiceContent3.setText(rowq4.get(0).getName());
                    this.voiceContent3.setTag(rowq4.get(0).getId());

                    if (alarmSettings != null) {
                        // Slot 3 is gray when a group is set or when isLessThan1000 returns true
                        // for either voice 1 or voice 2; it takes the default color only when all
                        // three of these tests fail.
                        if (alarmSettings.getVoiceRandomFlag() != AlarmSetting.UNSET || VariableClass.isLessThan1000(alarmSettings.getVoice1No()) || VariableClass.isLessThan1000(alarmSettings.getVoice2No())) {
                            this.voiceTitle3.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            this.voiceContent3.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                        } else if(alarmSettings.getVoiceRandomFlag() == AlarmSetting.UNSET && VariableClass.isLessThan1000(alarmSettings.getVoice1No()) == false && VariableClass.isLessThan1000(alarmSettings.getVoice2No()) == false){
                            this.voiceTitle3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            this.voiceContent3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                        }

                        voiceContent_translate.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                    }


                } else {
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_set3, null);

                    this.voiceTitle3 = (TextView) view.findViewById(R.id.custom_listview_voice_set_title3);
                    if (this.voiceTitle3 != null) {
                        this.voiceTitle3.setText(activity.getString(R.string.setting_alarm_set_voice_set_title3));
                        this.voiceContent3 = (TextView) view.findViewById(R.id.custom_listview_voice_content3);

                        RealmResults<VoiceData> rowq4 = VariableClass.getRealm(view.getContext()).where(VoiceData.class).equalTo("id", alarmSettings.getVoice3No()).findAll();
                        this.voiceContent3.setTypeface(blackFont);
                        this.voiceContent3.setText(rowq4.get(0).getName());
                        this.voiceContent3.setTag(rowq4.get(0).getId());

                        if (alarmSettings != null) {
                            // Same three-part rule as the translation branch, so both layouts
                            // color slot 3 alike.
                            if (alarmSettings.getVoiceRandomFlag() != AlarmSetting.UNSET || VariableClass.isLessThan1000(alarmSettings.getVoice1No()) || VariableClass.isLessThan1000(alarmSettings.getVoice2No())) {
                                this.voiceTitle3.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                                this.voiceContent3.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
                            } else if(alarmSettings.getVoiceRandomFlag() == AlarmSetting.UNSET && VariableClass.isLessThan1000(alarmSettings.getVoice1No()) == false && VariableClass.isLessThan1000(alarmSettings.getVoice2No()) == false){
                                this.voiceTitle3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                                this.voiceContent3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.alarmDefault));
                            }
                        }
                    }
                }

                break;
            case 10: // スヌーズ


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title3 = (TextView) view.findViewById(R.id.custom_listview_header_title);
                header_title3.setText(activity.getString(R.string.setting_alarm_set_snooze_title));

                break;
            case 11: // スヌーズ2


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_snooze, null);

                TextView myTitle5 = (TextView) view.findViewById(R.id.custom_listview_snooze_title);
                myTitle5.setText(activity.getString(R.string.setting_alarm_set_snooze_title));

                // A positive snooze shows the number followed by the unit string, so 5 displays
                // "5" plus the unit; zero or any negative value shows the "not" string.
                int snoozeNum = alarmSettings.getSnooze();

                if (snoozeNum > 0) {
                    TextView myContent5 = (TextView) view.findViewById(R.id.custom_listview_snooze_content);
                    myContent5.setText(Integer.toString(snoozeNum) + activity.getString(R.string.setting_alarm_set_snooze_unit));
                } else {
                    TextView myContent5 = (TextView) view.findViewById(R.id.custom_listview_snooze_content);
                    myContent5.setText(activity.getString(R.string.setting_alarm_set_snooze_not));
                }

                break;
            case 12: // アラーム音量


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title5 = (TextView) view.findViewById(R.id.custom_listview_header_title);
                header_title5.setText(activity.getString(R.string.setting_alarm_volume_title));

                break;
            case 13: // バイブレーション


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_switch_vibration, null);

                TextView myTitle6 = (TextView) view.findViewById(R.id.custom_listview_switch_title);
                myTitle6.setText(activity.getString(R.string.setting_alarm_set_vibration_title));

                Switch vibrationSwitch = (Switch) view.findViewById(R.id.custom_listview_switch_vibration);
                if(alarmSettings != null){
                    if(vibrationSwitch != null){
                        // The if/else sets the switch to exactly what getVibration returns.
                        if(alarmSettings.getVibration()){
                            vibrationSwitch.setChecked(true);
                        }else{
                            vibrationSwitch.setChecked(false);
                        }

                        // The switch state comes from getVibration() before this listener is
                        // attached, so the initial setChecked does not trigger the callback.
                        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                // Passes isChecked straight through, so the activity gets true
                                // when the switch is turned on and false when it is turned off.
                                if(settingsActivity != null){
                                    if(isChecked){
                                        settingsActivity.setVibrate(true);
                                    }else{
                                        settingsActivity.setVibrate(false);
                                    }
                                }

                            }
                        });
                    }


                }


                break;
            case 14: // アラーム音量3


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_volume_set, null);

                TextView myTitle4 = (TextView) view.findViewById(R.id.custom_listview_volume_set_title);
                myTitle4.setText(activity.getString(R.string.setting_alarm_set_volume_title));

                SeekBar mySeekBar7 = (SeekBar) view.findViewById(R.id.custom_listview_volume_seekbar);
                if(mySeekBar7 != null){
                    // The bar runs 0–100 and the stored volume is scaled by 100 and rounded, so
                    // 0.456 becomes 45.6 and then progress 46; values past 1 give progress above
                    // 100, which the SeekBar clamps to its maximum.
                    mySeekBar7.setMax(100);
                    // The listener is attached before setProgress, so restoring the stored volume
                    // can fire onProgressChanged with fromUser false; the transaction opened next
                    // is already active when that callback runs.
                    mySeekBar7.setOnSeekBarChangeListener(settingsActivity);

                    // 現在セッションが開始されていない場合、すぐに開始する
                    if(!VariableClass.getRealm(activity.getApplicationContext()).isInTransaction()){
                        VariableClass.getRealm(activity.getApplicationContext()).beginTransaction();
                    }

                    if(alarmSettings != null){
                        int progress = Math.round(alarmSettings.getVolume() * 100);

                        mySeekBar7.setProgress(progress);
                    }
                }


                break;
            case 15: // イラスト


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title7 = (TextView) view.findViewById(R.id.custom_listview_header_title);
                header_title7.setText(activity.getString(R.string.setting_alarm_set_illust_title));

                break;
            case 16: // イラストのランダム化


                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_random_illust_select, null);

                TextView random_illust_title = (TextView) view.findViewById(R.id.custom_listview_content_illust_random_select_title);
                // Reuses the voice-random title string, so rows 6 and 16 share a title.
                random_illust_title.setText(activity.getString(R.string.setting_alarm_set_voice_random_title));

                TextView random_illust_content = (TextView) view.findViewById(R.id.custom_listview_content_illust_random_select_content);

// イラストのグループ選択用テキスト
                String text_random_illust_group = "";

                // Same mapping as row 6 but on getAlarmGroup, still using the voice group strings:
                // UNSET or an unknown value shows "off" and ZERO through FOUR show "all" or one
                // character.
                if (alarmSettings.getAlarmGroup() != AlarmSetting.UNSET) {
                    if (alarmSettings.getAlarmGroup() == AlarmSetting.ZERO) {
                        text_random_illust_group = activity.getString(R.string.system_voice_all);
                    } else if (alarmSettings.getAlarmGroup() == AlarmSetting.ONE) {
                        text_random_illust_group = activity.getString(R.string.system_voice_chara1);
                    } else if (alarmSettings.getAlarmGroup() == AlarmSetting.TWO) {
                        text_random_illust_group = activity.getString(R.string.system_voice_chara2);
                    } else if (alarmSettings.getAlarmGroup() == AlarmSetting.THREE) {
                        text_random_illust_group = activity.getString(R.string.system_voice_chara3);
                    } else if (alarmSettings.getAlarmGroup() == AlarmSetting.FOUR) {
                        text_random_illust_group = activity.getString(R.string.system_voice_chara4);
                    } else {
                        text_random_illust_group = activity.getString(R.string.system_voice_off);
                    }
                } else {
                    text_random_illust_group = activity.getString(R.string.system_voice_off);
                }

                random_illust_content.setText(text_random_illust_group);

                final AlarmSetListAdapter outer2 = this;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        VoiceSelectDialogFragment addVoiceDialog = new VoiceSelectDialogFragment();
                        addVoiceDialog.setAdapter(outer2);
                        // Remove mode is the only setting that sets this dialog apart from row
                        // 6's; both get this adapter.
                        addVoiceDialog.setRemoveMode(true);
                        addVoiceDialog.show(((SettingAlarmSetActivity)activity).getSupportFragmentManager(), "random_voice");
                    }
                });


                break;

            case 17: // イラストの選択
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_illust, null);
                TextView illustSetTitle = (TextView) view.findViewById(R.id.custom_listview_illust_title);
                illustSetTitle.setText(activity.getString(R.string.setting_alarm_set_illust_set_title));


                // Looks the illustration up by illustNo; unlike the voice rows, the size check
                // below means a missing illustration leaves the image as inflated instead of
                // throwing.
                RealmResults<IllustData> rowq5 = VariableClass.getRealm(view.getContext()).where(IllustData.class).equalTo("illustNo", alarmSettings.getIllustNo()).findAll();


                if (rowq5.size() > 0) {
                    ImageView discmark = (ImageView) view.findViewById(R.id.custom_listview_illust_content);
                    Bitmap image = null;
                    // resourceからByte[]型を取得
                    byte[] byteArrayResource = VariableClass.readResourceBytes(rowq5.get(0), false, view.getContext());

                    if (byteArrayResource != null) {
                        // decodeByteArray returns null for bytes it cannot decode, which also
                        // leaves the view empty.
                        image = BitmapFactory.decodeByteArray(byteArrayResource, 0, byteArrayResource.length);
                    }
                    if (discmark != null) {
                        discmark.setImageBitmap(image);
                    }
                }

                // A set group posts the grayscale task and grays the title, and UNSET posts the
                // clear task and restores the default color; the title changes at once, while the
                // filter waits for the handler.
                if(alarmSettings.getAlarmGroup() != AlarmSetting.UNSET) {
                    applyGrayscale();
                    if(illustSetTitle != null){
                        illustSetTitle.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), android.R.color.darker_gray));
                    }
                }else{
                    clearGrayscale();
                    if(illustSetTitle != null){
                        illustSetTitle.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.alarmDefault));
                    }
                }

                break;
            // Only reached for positions beyond 17, which getCount never reports while count stays
            // at 18; it shows a header with an empty title.
            default:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView header_title_default = (TextView) view.findViewById(R.id.custom_listview_header_title);
                header_title_default.setText("");

                break;
        }

        // Every case assigns view before breaking, so a non-null view is returned for every
        // position.
        return view;
    }

}
