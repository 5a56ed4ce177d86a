/*
 * Feeds a fixed list of nine soine-setting rows: a header, the pattern name, the script text, a
 * volume header, a volume seek bar, a negoto header, a negoto switch, a loop switch and a blank
 * header. loadSettings reads SoineSetting, then the SoinePattern with its pattern id, then the two
 * VoiceData rows named by the pattern's voice A and B ids. getView draws from these cached
 * objects, so loadSettings must run again after the pattern changes, which the fragments do before
 * notifyDataSetChanged. The switches write SoineSetting directly in Realm transactions, and the
 * seek bar stores a volume percentage in SharedPreferences and plays the pattern when released.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.dranonex.gridmanalarm.etc.MessageFormatter;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.SoinePattern;
import jp.dranonex.gridmanalarm.model.SoineSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

/**
 * The adapter itself is the listener for the row-4 seek bar, so it needs the activity for
 * preferences and the pattern for preview playback.
 */
public class SoineSettingAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener {

    private Activity activity;

    /**
     * These four fields are filled only by loadSettings, each lookup using the result of the one
     * before, and they are read by getView and onStopTrackingTouch.
     */
    private SoineSetting soineSetting;
    private SoinePattern patternSetting;
    private VoiceData soine;
    private VoiceData secondSoine;

    /**
     * Used only in onStopTrackingTouch, to preview the current pattern after the volume is
     * changed.
     */
    private VoicePlayer soundManager;

    /**
     * Nine rows, positions 0–8; position 8 falls to the default branch of getView.
     */
    private int itemCount = 9;

    /**
     * Loaded once in the constructor; getView searches it by voice id when the translate flag is
     * 1.
     */
    List<VariableClass.TranslateEntry> translations;

    public SoineSettingAdapter(Activity activity) {

        //realmの初期化
        VariableClass.getRealm(activity.getApplicationContext());

        // activity must be assigned before loadSettings runs below, because every lookup there
        // gets its Realm from activity's application context.
        soineSetting = null;
        patternSetting = null;
        soine = null;

        soundManager = VoicePlayer.getInstance(activity.getApplicationContext());
        this.activity = activity;

        loadSettings();

        translations = VariableClass.loadTranslations(activity.getApplicationContext());
    }

    public void loadSettings() {
        //DBから添い寝の設定情報を取得する
        soineSetting = VariableClass.getRealm(activity.getApplicationContext()).where(SoineSetting.class).findFirst();
        // Chained lookups: the setting's voice pattern number selects the pattern, and the
        // pattern's voice A and voice B ids select the two voices, for example pattern 3 naming
        // voices 12 and 13.
        patternSetting = VariableClass.getRealm(activity.getApplicationContext()).where(SoinePattern.class).equalTo("patternId", soineSetting.readVoicePattern()).findFirst();
        soine = VariableClass.getRealm(activity.getApplicationContext()).where(VoiceData.class).equalTo("id", patternSetting.readVoiceA()).findFirst();
        secondSoine = VariableClass.getRealm(activity.getApplicationContext()).where(VoiceData.class).equalTo("id", patternSetting.readVoiceB()).findFirst();
    } 

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        soineSetting = null;
        patternSetting = null;
        soine = null;
        activity = null;
    }

    @Override
    public int getCount() {
        return itemCount;
    }


    @Override
    public Object getItem(int position) {
        // No item objects or ids are provided, so rows are told apart only by position, which is
        // what SettingSoineFragment's click listener checks.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call inflates a new row, and the switch and seek-bar
        // listeners are attached again on each redraw.
        View view = null;
        String str = "";

        //音声の翻訳情報
        int translate = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE).getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag), 0);

        // The translate flag is read from the main SharedPreferences on every getView call,
        // defaulting to 0; only the value 1 selects the translated script layout in row 2.
        switch(position) {
            case 0:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                str = activity.getString(R.string.setting_soine_name);
                TextView textHeader = view.findViewById(R.id.custom_listview_header_title);
                textHeader.setText(str);
                break;
            case 1:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_pattern, null);
                TextView textTag = view.findViewById(R.id.custom_listview_content_soine_pattern_title);
                textTag.setText(patternSetting.readPatternName());
                //矢印アイコンを設定
                ImageView arrowViewTag = view.findViewById(R.id.custom_listview_content_soine_pattern_arrow);
                if (arrowViewTag != null) {
                    arrowViewTag.setImageResource(R.drawable.icn_arrow);
                }
                break;
            case 2:
                // With the flag at 1, the row shows voice A's script together with its
                // translation; any other value shows the message MessageFormatter builds from both
                // voices.
                if (translate == 1) {
                    //翻訳する
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script_translate, null);
                    TextView textScriptA = view.findViewById(R.id.custom_listview_content_soine_script_content);
                    if (textScriptA != null) {
                        textScriptA.setText(soine.getScript());
                    }

                    // Takes the first translation whose code equals voice A's id; if none matches,
                    // script stays empty and the translation line is blank.
                    String script = "";
                    for (int i = 0; i < translations.size(); i++) {
                        if (soine.getId() == translations.get(i).code) {
                            script = translations.get(i).text;
                            break;
                        }
                    }

                    TextView textScriptB = view.findViewById(R.id.custom_listview_content_soine_script_content_translate);
                    textScriptB.setText(script);

                } else {
                    view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_soine_script, null);

                    TextView textScript = view.findViewById(R.id.custom_listview_content_soine_script_content);
                    if (textScript != null) {
                        textScript.setText(MessageFormatter.buildMessageText(activity, soine, secondSoine));
                    }
                }
                break;
            case 3:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                str = activity.getString(R.string.setting_alarm_volume_title);
                TextView textVolumeHeader = view.findViewById(R.id.custom_listview_header_title);
                textVolumeHeader.setText(str);
                break;
            case 4:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_volume_soine_set, null);
                SeekBar volumeBar = view.findViewById(R.id.custom_listview_volume_soine_seekbar);
                if (volumeBar != null) {
                    // A maximum of 100 makes the progress a percentage, the same unit that
                    // onProgressChanged saves.
                    volumeBar.setMax(100);
                    // The listener is attached before setProgress, so the setProgress below also
                    // goes through onProgressChanged, which saves only changes from the user.
                    volumeBar.setOnSeekBarChangeListener(this);

                    AudioManager audio = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
                    int nowVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    //保存された添い寝音量を読み出す
                    int soineVolume = activity.getApplication().getSharedPreferences(activity.getApplication().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE).getInt(activity.getApplication().getString(R.string.shared_preferences_soine_volume), 50);
                    // The saved percentage (default 50) overrides the current music volume and is
                    // then rounded to a stream step. With maxVolume 15 and 50 saved, nowVolume
                    // becomes (int)(7.5) = 7, so the bar shows round(7 / 15 × 100) = 47.
                    if (soineVolume >= 0) {
                        nowVolume = (int)(maxVolume * (soineVolume / 100.0f));
                    }
                    float nowVolumeFloat = ((float)nowVolume / maxVolume) * 100.0f;
                    volumeBar.setProgress(Math.round(nowVolumeFloat));
                }
                break;
            case 5:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                str = activity.getString(R.string.setting_alarm_soine_negoto);
                TextView textNegotoHeader = view.findViewById(R.id.custom_listview_header_title);
                textNegotoHeader.setText(str);
                break;
            case 6:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_negoto_onoff, null);
                TextView switchTitle = view.findViewById(R.id.custom_listview_switch_negoto_title);
                switchTitle.setText(activity.getString(R.string.setting_alarm_soine_negoto_onoff));
                Switch textNegotoOnoff = view.findViewById(R.id.custom_listview_switch_negoto_switch);
                if (textNegotoOnoff != null) {
                    if (soineSetting.readNegotoA() == true) {
                        textNegotoOnoff.setChecked(true);
                    } else {
                        textNegotoOnoff.setChecked(false);
                    }
                    // The listener is attached after setChecked, so setting the initial state does
                    // not write to Realm.
                    textNegotoOnoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            io.realm.Realm realm = VariableClass.getRealm(activity.getApplicationContext());
                            if (!realm.isInTransaction()) {
                                realm.beginTransaction();
                            }
                            // The switch shows only negoto A, but each toggle writes A and B
                            // together, keeping both flags equal.
                            if (isChecked == true) {
                                soineSetting.writeNegotoA(true);
                                soineSetting.writeNegotoB(true);
                            } else {
                                soineSetting.writeNegotoA(false);
                                soineSetting.writeNegotoB(false);
                            }
                            realm.commitTransaction();
                        }
                    });
                }
                break;
            case 7:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_negoto_loop_onoff, null);
                TextView switchLoopTitle = view.findViewById(R.id.custom_listview_switch_negoto_loop_title);
                switchLoopTitle.setText(activity.getString(R.string.setting_alarm_soine_negoto_loop_onoff));
                Switch textNegotoLoopOnoff = view.findViewById(R.id.custom_listview_switch_negoto_loop_switch);
                if (textNegotoLoopOnoff != null) {
                    if (soineSetting.readLoop() == true) {
                        textNegotoLoopOnoff.setChecked(true);
                    } else {
                        textNegotoLoopOnoff.setChecked(false);
                    }
                    // Attached after setChecked for the same reason as the negoto switch: the
                    // initial state causes no write.
                    textNegotoLoopOnoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            io.realm.Realm realm = VariableClass.getRealm(activity.getApplicationContext());
                            if (!realm.isInTransaction()) {
                                realm.beginTransaction();
                            }
                            if (isChecked == true) {
                                soineSetting.writeLoop(true);
                            } else {
                                soineSetting.writeLoop(false);
                            }
                            realm.commitTransaction();
                        }
                    });
                }
                break;
            default:
                // Position 8 lands here with str still "", so the row is a header with empty text.
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                TextView textDefaultHeader = view.findViewById(R.id.custom_listview_header_title);
                textDefaultHeader.setText(str);
                break;

        }
        return view;
    }

    /**
     * Saves changes from the user only, not the progress set in code. The value is a 0–100
     * percent under the soine volume key.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity != null && fromUser) {
            SharedPreferences pre = activity.getApplication().getSharedPreferences(
                    activity.getApplication().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putInt(activity.getApplication().getString(R.string.shared_preferences_soine_volume), progress);
            editor.apply();
        }
    }

    /**
     * Nothing happens when dragging starts; saving happens in onProgressChanged and the preview in
     * onStopTrackingTouch.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Plays the pattern loaded by the last loadSettings once the user releases the bar, as a
        // preview after the volume change.
        if (activity != null) {
            if (soundManager != null) {
                soundManager.playSoinePattern(activity, patternSetting);
            }
        }
    }
}
