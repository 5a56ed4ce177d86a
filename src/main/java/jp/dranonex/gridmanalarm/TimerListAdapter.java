/*
 * Backs a four-row settings list for a timer: a random-voice switch in row 0 and the three chosen
 * timer voices in rows 1 to 3. Settings come from the hosting TimerFragment or, without one, from
 * the first TimerSetting in Realm, and each voice row looks up its VoiceData by stored number to
 * show the script in an asset font. When the translate flag in shared preferences is 1, voice rows
 * use alternate layouts that carry a translation line. getView keeps the views of rows 1 to 3 in
 * fields and the switch state in randomEnabled, so row 0's listener can recolor those rows and the
 * voice rows can read the state row 0 set.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.TimerSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;
import jp.dranonex.gridmanalarm.startView.TimerFragment;

public class TimerListAdapter extends BaseAdapter {

    /**
     * Translation entries, matched to a voice by comparing its id with each entry's code.
     */
    List<VariableClass.TranslateEntry> translations;

    /**
     * Current timer settings; replaced by loadSettings, which the switch listener calls again
     * before each check.
     */
    private TimerSetting timerSettings;
    private Context context;
    /**
     * Set by getView when rows 1 to 3 are built and read by the random switch listener; they stay
     * null until those rows exist, and each getView call points them at the newest inflated row.
     */
    private TextView titleView1, titleView2, scriptView1, scriptView2, titleView3, contentView3;
    /**
     * Mirror of the random switch, written when row 0 is built or toggled; rows 1 to 3 grey
     * themselves out while it is true, so they reflect the stored value only if row 0 was built
     * before them.
     */
    private boolean randomEnabled = false;
    private Typeface typeface;
    /**
     * Source of the settings and of the activity whose shared preferences supply the translate
     * flag.
     */
    private TimerFragment host;

    public TimerListAdapter(Context context, TimerFragment fragment) {
        super();

        VariableClass.logScreenOpen(context);

        this.context = context;

        host = fragment;

        // Font loaded from the asset path held in the font_black string; applied to every voice
        // script line.
        typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_black));

        // Settings must be loaded before any row is drawn, since getView reads timerSettings
        // directly.
        loadSettings();

        // Loaded once here and reused on every row rebuild.
        this.translations = VariableClass.loadTranslations(this.context);

    }

    /**
     * Prefers the host fragment's timer state; with no host it falls back to the first
     * TimerSetting stored in Realm, which is null if none exists.
     */
    public void loadSettings() {
        if(host != null){
            timerSettings = host.getTimerState();
        } else {
            timerSettings = VariableClass.getRealm(context).where(TimerSetting.class).findFirst();
        }
    }

    @Override
    public int getCount() {
        // Fixed at four rows, the random switch and three voice slots, matching the cases handled
        // in getView.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by item objects, so no item or id is supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // ひとつのリストアイテムの大枠となるViewを生成するメソッド
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        LayoutInflater inflater;

        // Translate flag from the app's private preferences, defaulting to 0; only the value 1
        // switches the voice rows to their translation layouts. Reading it through host means
        // getView needs a non-null fragment.
        int translateFlag = host.getActivity().getSharedPreferences(host.getActivity().getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE).getInt(host.getActivity().getResources().getString(R.string.shared_preferences_translate_flag),0);
        switch(position) {
            case 0:
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call without reusing convertView, so the fields
                // captured below always refer to the most recently created row.
                row = inflater.inflate(R.layout.custom_listview_timer_random, null);

                TextView title = (TextView)row.findViewById(R.id.custom_listview_timer_random_title);
                title.setText(context.getString(R.string.timer_random_title));

                final Switch randomSwitch = (Switch)row.findViewById(R.id.custom_listview_timer_random_switch);
                randomSwitch.setChecked(timerSettings.readRandomVoice());
                // Seeds randomEnabled from the stored setting before the listener is attached, so
                // setting the checked state here does not trigger a write.
                randomEnabled = randomSwitch.isChecked();

                randomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Reload so the check below sees the current timer state rather than the
                        // one captured when the adapter was built.
                        loadSettings();

                        // While readOnOff() is true the toggle is refused: the switch is put back
                        // to its previous state and nothing is recolored or saved.
                        if(timerSettings.readOnOff()){
                            randomSwitch.setChecked(!isChecked);
                        } else {

                            randomEnabled = isChecked;

                            // Turning random on greys all three voice rows; these fields must
                            // already hold rows 1 to 3, which the list builds when it shows them.
                            if(randomEnabled){
                                titleView1.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                titleView2.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                titleView3.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                scriptView1.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                scriptView2.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                                contentView3.setTextColor(ContextCompat.getColor(buttonView.getContext(), android.R.color.darker_gray));
                            } else {
                                // Turning random off applies the same rules as getView: voice 1 is
                                // always active, voice 2 is grey when isLessThan1000 holds for
                                // voice 1, and voice 3 is grey when it holds for voice 1 or voice
                                // 2. For example, with voice 1 passing and voice 2 failing, rows 2
                                // and 3 turn grey.
                                titleView1.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                                titleView2.setTextColor(ContextCompat.getColor(buttonView.getContext(), VariableClass.isLessThan1000(timerSettings.readTimerVoice1No()) ? android.R.color.darker_gray : R.color.alarmDefault));
                                titleView3.setTextColor(ContextCompat.getColor(buttonView.getContext(), VariableClass.isLessThan1000(timerSettings.readTimerVoice1No()) || VariableClass.isLessThan1000(timerSettings.readTimerVoice2No()) ? android.R.color.darker_gray : R.color.alarmDefault));

                                scriptView1.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.alarmDefault));
                                scriptView2.setTextColor(ContextCompat.getColor(buttonView.getContext(), VariableClass.isLessThan1000(timerSettings.readTimerVoice1No()) ? android.R.color.darker_gray : R.color.alarmDefault));
                                contentView3.setTextColor(ContextCompat.getColor(buttonView.getContext(), VariableClass.isLessThan1000(timerSettings.readTimerVoice1No()) || VariableClass.isLessThan1000(timerSettings.readTimerVoice2No()) ? android.R.color.darker_gray : R.color.alarmDefault));
                            }

                            // Realm writes must run inside a transaction; one is begun only when
                            // none is open, and the commit below closes whichever is active.
                            if(!VariableClass.getRealm(context).isInTransaction()){
                                VariableClass.getRealm(context).beginTransaction();
                            }
                            // Fetches the record again inside the transaction so the write lands
                            // in Realm; this local shadows the field, which keeps the object
                            // loaded earlier.
                            TimerSetting timerSettings= VariableClass.getRealm(context).where(TimerSetting.class).findFirst();
                            timerSettings.writeRandomVoice(isChecked);
                            VariableClass.getRealm(context).commitTransaction();
                        }
                    }
                });

                break;

            case 1:

                // Translation layout: the same voice line plus a translated line below it.
                if(translateFlag==1){
                    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.custom_listview_timer_voice_translate, null);

                    titleView1 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_title);
                    titleView1.setText(context.getString(R.string.timer_voice1));

                    // The stored voice number is matched against VoiceData ids, and the first
                    // match supplies the script.
                    VoiceData voiceData1 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSettings.readTimerVoice1No()).findFirst();
                    scriptView1 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_script);
                    scriptView1.setText(voiceData1.getScript());
                    scriptView1.setTypeface(typeface);

                    // Uses the first translation whose code matches. If none matches, the line
                    // stays empty.
                    String translation1 = "";
                    for(int i = 0; i < translations.size(); i++) {
                        if (voiceData1.getId() == translations.get(i).code) {
                            translation1 = translations.get(i).text;break;
                        }
                    }

                    TextView scriptTTS1 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_script_translate);
                    scriptTTS1.setText(translation1);

                    // Row 1 depends only on the random switch; the translated line uses
                    // cancel_gray when active so it stays dimmer than the script.
                    if(randomEnabled){
                        titleView1.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        scriptView1.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        scriptTTS1.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    } else {
                        titleView1.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        scriptView1.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        scriptTTS1.setTextColor(ContextCompat.getColor(context, R.color.cancel_gray));
                    }
                }else {
                    // Plain layout: script only, with the same greying rule as the translation
                    // branch.
                    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.custom_listview_timer_voice, null);

                    titleView1 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_title);
                    titleView1.setText(context.getString(R.string.timer_voice1));

                    VoiceData voiceData1 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSettings.readTimerVoice1No()).findFirst();
                    scriptView1 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_script);
                    scriptView1.setText(voiceData1.getScript());
                    scriptView1.setTypeface(typeface);
                    if(randomEnabled){
                        titleView1.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        scriptView1.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    } else {
                        titleView1.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        scriptView1.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                    }
                }

                break;

            case 2:
                if(translateFlag==1) {
                    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.custom_listview_timer_voice_translate2, null);

                    titleView2 = (TextView) row.findViewById(R.id.custom_listview_timer_voice_title2);
                    titleView2.setText(context.getString(R.string.timer_voice2));

                    VoiceData voiceData2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSettings.readTimerVoice2No()).findFirst();
                    scriptView2 = (TextView) row.findViewById(R.id.custom_listview_timer_voice_script2);
                    scriptView2.setText(voiceData2.getScript());
                    scriptView2.setTypeface(typeface);

                    // Same first-match lookup as row 1; when no code matches, the line stays
                    // empty.
                    String translation2 = "";
                    for (int i = 0; i < translations.size(); i++) {
                        if (voiceData2.getId() == translations.get(i).code) {
                            translation2 = translations.get(i).text;break;
                        }
                    }

                    TextView scriptTTS2 = (TextView) row.findViewById(R.id.custom_listview_timer_voice_script_translate2);
                    scriptTTS2.setText(translation2);

                    // Voice 2 is also greyed when isLessThan1000 holds for voice 1's number, so
                    // its state follows the first slot as well as the random switch.
                    if (randomEnabled || VariableClass.isLessThan1000(timerSettings.readTimerVoice1No())) {
                        titleView2.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        scriptView2.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        scriptTTS2.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    } else {
                        titleView2.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        scriptView2.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        scriptTTS2.setTextColor(ContextCompat.getColor(context, R.color.cancel_gray));
                    }
                }else{
                    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.custom_listview_timer_voice2, null);

                    titleView2 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_title2);
                    titleView2.setText(context.getString(R.string.timer_voice2));

                    VoiceData voiceData2 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSettings.readTimerVoice2No()).findFirst();
                    scriptView2 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_script2);
                    scriptView2.setText(voiceData2.getScript());
                    scriptView2.setTypeface(typeface);
                    // Same rule as the translation layout above, without the translated line.
                    if(randomEnabled || VariableClass.isLessThan1000(timerSettings.readTimerVoice1No())){
                        titleView2.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        scriptView2.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    } else {
                        titleView2.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        scriptView2.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                    }
                }
                break;
            case 3:

                if(translateFlag==1){
                    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.custom_listview_timer_voice_translate3, null);

                    titleView3 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_title3);
                    titleView3.setText(context.getString(R.string.timer_voice3));

                    // The third slot shows its script in contentView3, which the switch listener
                    // also recolors.
                    VoiceData voiceData3 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSettings.readTimerVoice3No()).findFirst();
                    contentView3 = (TextView)row.findViewById(R.id.custom_listview_voice_content3);
                    contentView3.setText(voiceData3.getScript());
                    contentView3.setTypeface(typeface);

                    String translation3 = "";
                    for(int i = 0; i < translations.size(); i++) {
                        if (voiceData3.getId() == translations.get(i).code) {
                            translation3 = translations.get(i).text;break;
                        }
                    }
                    TextView contentTTS = (TextView)row.findViewById(R.id.custom_listview_timer_voice_script_translate3);
                    contentTTS.setText(translation3);


                    // Row 3 greys out when random is on or when isLessThan1000 holds for either of
                    // the first two voice numbers; for example, voice 1 failing and voice 2
                    // passing is enough to grey it.
                    if(randomEnabled ||
                            VariableClass.isLessThan1000(timerSettings.readTimerVoice1No()) ||
                            VariableClass.isLessThan1000(timerSettings.readTimerVoice2No())){
                        titleView3.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        contentView3.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        contentTTS.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    } else {
                        titleView3.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        contentView3.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        contentTTS.setTextColor(ContextCompat.getColor(context, R.color.cancel_gray));
                    }
                }else{
                    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.custom_listview_timer_voice3, null);

                    titleView3 = (TextView)row.findViewById(R.id.custom_listview_timer_voice_title3);
                    titleView3.setText(context.getString(R.string.timer_voice3));

                    VoiceData voiceData3 = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", timerSettings.readTimerVoice3No()).findFirst();
                    contentView3 = (TextView)row.findViewById(R.id.custom_listview_voice_content3);
                    contentView3.setText(voiceData3.getScript());
                    contentView3.setTypeface(typeface);
                    // Same rule as the translation branch above.
                    if(randomEnabled ||
                            VariableClass.isLessThan1000(timerSettings.readTimerVoice1No()) ||
                            VariableClass.isLessThan1000(timerSettings.readTimerVoice2No())){
                        titleView3.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                        contentView3.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    } else {
                        titleView3.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                        contentView3.setTextColor(ContextCompat.getColor(context, R.color.alarmDefault));
                    }
                }
                break;
            default:
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.custom_listview_timer_title, null);

                break;
        }

        return row;
    }
}
