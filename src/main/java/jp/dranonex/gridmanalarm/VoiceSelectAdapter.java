/*
 * Fills the rows of a voice picker, one row per entry in the given Realm results and in their
 * order. Each row shows the voice name, optionally followed by its translation in smaller gray
 * text, a tick for the voice whose id was passed in as selected, and a play button. Name and row
 * taps report the voice id through finishWithResult on the host SettingVoiceSetActivity, and play
 * taps go to the owning fragment's playVoice. Rows whose isLocked check is false send taps to the
 * owner's locked dialog instead. Names in categories 2001 to 2004 and 3001 to 3004 are replaced by
 * a masked string until the matching recheck is complete.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmResults;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.VoiceData;

public class VoiceSelectAdapter extends BaseAdapter {

    /********** 変数宣言 **********/
	private Activity activity = null;
    private VoiceSetFragment2 owner = null;

    /**
     * Loaded once per adapter from an asset path kept in a string resource, then applied to the
     * name in every row.
     */
    private Typeface typeface;

	//選択中のボイスID
	private int selectedVoiceId = 0;

    //Realm voices
    private RealmResults<VoiceData> voices = null;

    private List<View> recycledViews = new ArrayList<>();

	List<VariableClass.TranslateEntry> voiceNames = null;

	public VoiceSelectAdapter(Activity activity, VoiceSetFragment2 owner, RealmResults<VoiceData> collection, int selectedVoiceId) {
    	VariableClass.logScreenOpen(activity.getApplicationContext());
        // 引数をフィールドに
        this.activity = activity;
        this.owner = owner;
        this.voices = collection;
        this.selectedVoiceId = selectedVoiceId;

		typeface = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_black));
		voiceNames = VariableClass.loadTranslations(activity.getApplicationContext());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		typeface = null;
	}

	@Override
	public int getCount() {
		return voices.size();
	}

	@Override
	public Object getItem(int position) {
		return voices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the voice id.
		return voices.get(position).getId();
	}

	/** ListViewに表示するViewを作成。（１行ごとに呼び出される） */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_voice_select, null);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.custom_listview_voice_select_title);

		//リスト貼り付け
		SharedPreferences preferences = convertView.getContext().getSharedPreferences(convertView.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
		// The flag is reread for each row, defaults to 0, and only the value 1 adds the
		// translation.
		int translateFlag = preferences.getInt(convertView.getResources().getString(R.string.shared_preferences_translate_flag),0);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if(translateFlag == 1){
			SpannableStringBuilder readTextSpannable = new SpannableStringBuilder();
			for (int i = 0; i < voiceNames.size(); i++) {
				if(voices.get(position).getId() == voiceNames.get(i).code){
					readTextSpannable.append(voiceNames.get(i).text);
					break;
				}
			}
			// The translation follows the name in parentheses, and spans from the name's length to
			// the end shrink it to 0.9 and gray it; for example, name ABC with translation xy
			// gives ABC(xy), normal size for 0 to 3 and small gray for 3 to 7, and with no
			// matching entry the row reads ABC().
			builder.append(voices.get(position).getName() + "(" + readTextSpannable + ")");
			builder.setSpan(new RelativeSizeSpan(1.0f), 0, voices.get(position).getName().length(), 0);
			builder.setSpan(new RelativeSizeSpan(0.9f), voices.get(position).getName().length(), builder.length(), 0);
			builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(convertView.getContext(),R.color.cancel_gray)), voices.get(position).getName().length(), builder.length(), 0);
		}else{
			builder.append(voices.get(position).getName());
		}


		// Position is captured here, so the listener reads the voice at that position when the tap
		// happens.
		final OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				//完了メソッド呼び出し
				((SettingVoiceSetActivity) activity).finishWithResult(voices.get(position).getId());
			}
		};

		if(textView != null){
			textView.setText(builder);
			textView.setClickable(true);
			textView.setOnClickListener(onClickListener);
			textView.setTypeface(typeface);

			//未解放のボイスは伏せ字にする
			int voiceType = voices.get(position).getCategoryID();
			// Categories 2001 to 2004 show the masked text and are made unclickable until recheck
			// index 0 is complete; categories 3001 to 3004 check index 1.
			if(voiceType == 2001 || voiceType == 2002 || voiceType == 2003 || voiceType == 2004){
				if(!VariableClass.isRecheckCompleted(convertView.getContext(), 0)){
					textView.setText(convertView.getContext().getString(R.string.fuseji));
					textView.setClickable(false);
				}
			}

			if(voiceType == 3001 || voiceType == 3002 || voiceType == 3003 || voiceType == 3004){
				if(!VariableClass.isRecheckCompleted(convertView.getContext(), 1)){
					textView.setText(convertView.getContext().getString(R.string.fuseji));
					textView.setClickable(false);
				}
			}
		}

		final ImageView imageView = (ImageView) convertView.findViewById(R.id.custom_listview_voice_select_image);

		// Both branches set visibility, because a recycled row keeps the tick state of the voice
		// it showed before.
		if(voices.get(position).getId() == selectedVoiceId){
			imageView.setVisibility(View.VISIBLE);
		}else{
			imageView.setVisibility(View.INVISIBLE);
		}
		//試聴ボタン
		final ImageButton playButton = (ImageButton) convertView.findViewById(R.id.custom_listview_voice_select_image_button);

		//試聴処理
		final OnClickListener playListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.playVoice(voices.get(position), playButton);
			}
		};

		final OnClickListener lockedListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check covers an adapter built without an owner fragment.
				if(owner != null)
					owner.showLockedDialog();
			}
		};



		if(!(voices.get(position).isLocked(convertView.getContext()))){
			textView.setEnabled(true);
			textView.setOnClickListener(lockedListener);
			playButton.setEnabled(false);
			playButton.setClickable(true);
			playButton.setOnClickListener(lockedListener);
			playButton.setVisibility(View.GONE);
			convertView.setOnClickListener(lockedListener);
		}else{
			// button clicking events
			if(VariableClass.isLessThan1000(voices.get(position).getId())){
				// For ids where isLessThan1000 is true the play button is hidden and disabled, and
				// the name keeps the finish listener set earlier; other voices get a visible,
				// enabled play button.
				playButton.setEnabled(false);
				playButton.setClickable(false);
				playButton.setOnClickListener(null);
				playButton.setVisibility(View.GONE);
			}else{
				textView.setEnabled(true);
				textView.setOnClickListener(onClickListener);
				playButton.setEnabled(true);
				playButton.setClickable(true);
				playButton.setOnClickListener(playListener);
				playButton.setVisibility(View.VISIBLE);
			}

			// A tap anywhere in the row picks the voice, the same as a tap on the name.
			convertView.setOnClickListener(onClickListener);
		}

		return convertView;
	}


}
