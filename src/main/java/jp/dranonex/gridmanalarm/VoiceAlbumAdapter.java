/*
 * Lists VoiceData rows and plays a trial of a voice when its row is tapped. The adapter only shows
 * the selection highlight while the clip is expected to be playing. playVoice moves the highlight
 * between rows through the static selectedView and selectedButton and records the choice in
 * VoiceSettingFragment. It schedules a Timer whose task posts a reset to the Handler, which clears
 * the selection and redraws the list. The constructor optionally loads an id-to-text translation
 * CSV from assets, which getView appends to names when the translate preference is 1. getView also
 * masks names in some categories and routes taps to playVoice or to the owning fragment's locked
 * dialog.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.VoiceData;

public class VoiceAlbumAdapter extends BaseAdapter {
    /**
     * Static, so the highlighted row is shared by every adapter instance; the constructor resets
     * both fields to null so a new list starts with nothing highlighted.
     */
    private static View selectedView = null;
    private static ImageButton selectedButton = null;
    /**
     * The owning fragment, used only to open the locked dialog from lockedListener.
     */
    private VoiceSetFragment listener = null;
    /**
     * normalAlpha and pressedAlpha are both 1, so the selected state is shown by the selectedColor
     * view and the button image, not by transparency.
     */
    private final float normalAlpha = 1;
    private final float pressedAlpha = 1;
    private VoicePlayer player;
    private Handler handler;
    /**
     * Holds the most recently posted reset task so that a new playVoice call or finalize can
     * remove it before it runs.
     */
    private Runnable resetRunnable;
    private Timer timer;
    private io.realm.RealmResults<VoiceData> voices = null;
    private LayoutInflater inflater;
    private Drawable buttonDrawable = null;
    private Typeface typeface = null;

    /**
     * One parsed line of the translation CSV: the voice id from the first column and the display
     * text from the second.
     */
    private class TranslationEntry {
        int id;
        String text;
    }
    List<TranslationEntry> translations = null ;


    /**
     * Plays the trial first, then un-highlights the previous row and resets the stored selection
     * to 0. It cancels any pending timer and reset, highlights the tapped row and stores
     * data.getId() as the selected voice.
     */
    private void playVoice(VoiceData data, ImageView selectedColor, ImageButton button, int position){
        //ボイスを試聴し、再生時間が過ぎたら選択表示を元に戻す

        if(this.player != null){
            this.player.playTrial(data);
        }

        if (selectedView != null) {
            selectedView.setVisibility(View.INVISIBLE);
        }

        if(selectedButton != null){
            selectedButton.setAlpha(normalAlpha);
            selectedButton.setImageResource(R.drawable.common_btn03);
        }
        VoiceSettingFragment.setSelectedVoiceNo(0);

        if(this.timer != null) this.timer.cancel();
        // Without removing the queued reset, a reset left by the previous tap could clear the new
        // highlight before the new clip ends.
        if(this.handler != null && this.resetRunnable != null) this.handler.removeCallbacks(resetRunnable);


        if(selectedColor != null) selectedColor.setVisibility(View.VISIBLE);
        if(button != null) {
            button.setAlpha(pressedAlpha);
            button.setImageResource(R.drawable.common_btn04);
        }

        VoiceSettingFragment.setSelectedVoiceNo(data.getId());


        // The static fields now point at this row's views, so the next tap or the reset task knows
        // which highlight to clear.
        selectedView = selectedColor;
        selectedButton = button;
        timer = new Timer(true);
        // The delay and period are data.getTime() seconds plus half a second; for a time of 3 that
        // is 3500 ms. The first run cancels the timer, so the reset happens once.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the view changes are posted
                // to the Handler created in the constructor, which runs them on that constructing
                // thread.
                handler.post(resetRunnable = new Runnable() {
                    @Override
                    public void run() {
                        //再生時間経過後に選択表示を元に戻す
                        if(timer != null) timer.cancel();
                        if(handler != null) handler.removeCallbacks(resetRunnable);
                        if (selectedView != null) selectedView.setVisibility(View.INVISIBLE);
                        if(selectedButton != null){
                            selectedButton.setAlpha(normalAlpha);
                            selectedButton.setImageResource(R.drawable.common_btn03);
                        }
                        VoiceSettingFragment.setSelectedVoiceNo(0);
                        // Redraws all rows; with the selected voice number back at 0, getView
                        // shows no row as selected unless a voice has id 0.
                        notifyDataSetChanged();
                    }
                });
            }
        }, data.getTime() * 1000 + 500, data.getTime() * 1000 + 500);
    }

    /**
     * The listener may be null, in which case locked taps do nothing. The voices results are used
     * as given for count, items and ids.
     */
    public VoiceAlbumAdapter(Context context, io.realm.RealmResults<VoiceData> voices, VoiceSetFragment listener){
        this.listener = listener;
        VariableClass.logScreenOpen(context);
        selectedView = null;
        selectedButton = null;
        this.voices = voices;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.player = VoicePlayer.getInstance(context);
        this.timer = new Timer();
        this.handler = new Handler();
        this.buttonDrawable = ContextCompat.getDrawable(context, R.drawable.common_btn03);
        // The font asset path comes from R.string.font_black and is applied to every row title in
        // getView.
        this.typeface = Typeface.createFromAsset(context.getAssets(),context.getString(R.string.font_black));


        //英語訳
        String translateFile = "";
        String translate = context.getString(R.string.translate);

        // R.string.translate is compared with the en and cn markers to pick a file. Any other
        // value leaves translateFile empty and translations null.
        if (translate.equals(context.getString(R.string.translate_en))){
            translateFile = context.getString(R.string.translateFileName_en);
        }else if(translate.equals(context.getString(R.string.translate_cn))){
            translateFile = context.getString(R.string.translateFileName_cn);
        }
        if ( translateFile.length() > 0){
            this.translations = new ArrayList<>();
            AssetManager assetManager = context.getResources().getAssets();
            BufferedReader br = null;
            try{
                InputStream inputStream = assetManager.open(translateFile);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                br = new BufferedReader(inputStreamReader);

                int i = 0;
                while(true){
                    String data = br.readLine();

                    if(data == null)
                        break;

                    if(i != 0) {
                        List<String> row = new ArrayList<>();
                        // StringTokenizer splits on every comma, so the text ends at the first
                        // comma after the id; for the line "12,Hello", id is 12 and text is
                        // "Hello".
                        StringTokenizer st = new StringTokenizer(data, ",");
                        //CSVの1要素を格納する変数
                        String token1 = st.nextToken();
                        String token2 = st.nextToken();

                        TranslationEntry entry = new TranslationEntry();
                        entry.id = Integer.parseInt(token1);
                        entry.text = token2;

                        this.translations.add(entry);
                    }
                    i++;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Closes the reader, and with it the asset stream, whether or not reading failed; br
            // is still null if opening the asset threw.
            IOUtils.closeQuietly(br);
        }
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Cancels the timer and removes the pending reset before dropping references, so a
        // collected adapter does not leave a reset queued on the Handler.
        if(this.timer != null){
            this.timer.cancel();
            this.timer = null;
        }
        if(this.handler != null){
            if(this.resetRunnable != null){
                this.handler.removeCallbacks(this.resetRunnable);
                this.resetRunnable = null;
            }
            this.handler = null;
        }
        this.voices = null;
        if(this.player != null) this.player = null;
        this.inflater = null;
        this.buttonDrawable = null;
        this.typeface = null;
    }

    @Override
    public int getCount() {
        return this.voices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.voices.get(position).getId();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View returnView = convertView;
        TextView textView = null;
        ImageView selectedColor = null;
        if(returnView == null) {
            returnView = this.inflater.inflate(R.layout.custom_listview_content_album_voice, null);
        }
        textView = (TextView) returnView.findViewById(R.id.custom_listview_album_voice_title);
        if(textView != null) textView.setTypeface(this.typeface);

        final ImageButton button = (ImageButton) returnView.findViewById(R.id.custom_listview_album_voice_image_button);
        // selectedColor is stored as the tag of the title and the button, and the click listeners
        // read it back through view.getTag().
        selectedColor = (ImageView) returnView.findViewById(R.id.custom_listview_album_voice_selectedColor);

        //選択されたかどうか判別
        if(VoiceSettingFragment.getSelectedVoiceNo() == this.voices.get(position).getId()){
            if(selectedColor != null) selectedColor.setVisibility(View.VISIBLE);
            if(button != null) {
                button.setAlpha(pressedAlpha);
            }
        }else{
            if(selectedColor != null) selectedColor.setVisibility(View.INVISIBLE);
            if(button != null) {
                button.setAlpha(normalAlpha);
            }
        }

        if(textView != null) {
            SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
            SharedPreferences preferences = returnView.getContext().getSharedPreferences(returnView.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            int translate_flg = preferences.getInt(returnView.getResources().getString(R.string.shared_preferences_translate_flag), 0);

            // With the translate flag at 1 the label reads "name(translation)". Everything from
            // the name's length to the end is drawn at 90% size in gray; for a 4-character name
            // that is index 4 onward. When no id matches, "()" is appended. A build whose
            // R.string.translate matches no marker has no translations and shows the plain name.
            if(translate_flg == 1 && this.translations != null){
                SpannableStringBuilder wordbuilder = new SpannableStringBuilder();
                // Linear scan that takes the first entry whose id matches the voice id.
                for (int i=0;i<this.translations.size();i++){
                    if(this.voices.get(position).getId() == this.translations.get(i).id){
                        wordbuilder.append(this.translations.get(i).text);
                        break;
                    }
                }
                nameBuilder.append(this.voices.get(position).getName() + "("+ wordbuilder +")");
                // Spans are measured from the name's length, so they rely on the label starting
                // with the name exactly as appended.
                nameBuilder.setSpan(new RelativeSizeSpan(1f), 0, this.voices.get(position).getName().length(), 0);
                nameBuilder.setSpan(new RelativeSizeSpan(0.90f), this.voices.get(position).getName().length(),nameBuilder.length(), 0);
                nameBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(returnView.getContext(),  R.color.cancel_gray)),this.voices.get(position).getName().length(),nameBuilder.length(), 0);
            }else{
                nameBuilder.append(this.voices.get(position).getName());
            }

            //ボイス解放条件の設定
            switch (this.voices.get(position).getCategoryID()) {
                // Categories 2001 to 2004 and 3001 to 3004 replace the whole label with
                // R.string.fuseji until isRecheckCompleted returns true for index 0 or 1
                // respectively; other categories keep the built name.
                case 2001:
                case 2002:
                case 2003:
                case 2004:
                    if (!VariableClass.isRecheckCompleted(returnView.getContext(), 0)) {
                        nameBuilder.clear();
                        nameBuilder.append(returnView.getContext().getString(R.string.fuseji));
                    }
                    break;
                case 3001:
                case 3002:
                case 3003:
                case 3004:
                    if (!VariableClass.isRecheckCompleted(returnView.getContext(), 1)) {
                        nameBuilder.clear();
                        nameBuilder.append(returnView.getContext().getString(R.string.fuseji));
                    }
                    break;
            }

            textView.setText(nameBuilder);
            textView.setClickable(true);
            textView.setTag(selectedColor);
            final View itemView = returnView;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title's tag is this row's selectedColor, so playVoice highlights the row
                    // that was tapped even when the view has been recycled.
                    playVoice(voices.get(position), (ImageView)view.getTag(), button, position);
                    ImageView selectedColor = (ImageView)itemView.findViewById(R.id.custom_listview_album_voice_selectedColor);
                    ViewGroup.LayoutParams params = selectedColor.getLayoutParams();
                    // Stretches the highlight to the row's measured height, which may change with
                    // the label length.
                    params.height = itemView.getMeasuredHeight();
                    selectedColor.setLayoutParams(params);
                }
            });

        }
        final View itemView = returnView;
        // Same behaviour as the title's listener, shared by the button, the title and, in one
        // branch, the row.
        final View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(voices.get(position), (ImageView)view.getTag(), button, position);
                ImageView selectedColor = (ImageView)itemView.findViewById(R.id.custom_listview_album_voice_selectedColor);
                ViewGroup.LayoutParams params = selectedColor.getLayoutParams();
                params.height = itemView.getMeasuredHeight();
                selectedColor.setLayoutParams(params);
            }
        };

        // Opens the owning fragment's locked dialog instead of playing the voice.
        final View.OnClickListener lockedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.showLockedDialog();
                }
            }
        };

        if(button != null){
            button.setImageDrawable(this.buttonDrawable);
            button.setTag(selectedColor);
            button.setOnClickListener(buttonClickListener);
            // When isLocked returns false, the title switches to lockedListener and execution
            // falls through to the end of the block. There the button is hidden and the row is
            // also routed to lockedListener.
            if(!this.voices.get(position).isLocked(returnView.getContext())){
                textView.setClickable(true);
                textView.setOnClickListener(lockedListener);
                button.setEnabled(true);
            }else if(!VariableClass.isLessThan1000(this.voices.get(position).getId())){
                textView.setClickable(true);
                textView.setOnClickListener(buttonClickListener);
                button.setEnabled(true);
                button.setClickable(true);
                button.setOnClickListener(buttonClickListener);
                button.setVisibility(View.VISIBLE);
                returnView.setOnClickListener(null);
                return returnView;
            }else{
                // The remaining case disables the button and then falls through to the same locked
                // settings.
                button.setEnabled(false);
            }
            button.setClickable(true);
            button.setOnClickListener(lockedListener);

            // GONE removes the button from the layout, and the row listener makes a tap anywhere
            // in the row open the locked dialog.
            button.setVisibility(View.GONE);
            returnView.setOnClickListener(lockedListener);
        }

        return returnView;
    }
}
