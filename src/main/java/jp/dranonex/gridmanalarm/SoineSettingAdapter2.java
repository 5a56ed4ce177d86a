/*
 * Backs an expandable list with one group per stored SoinePattern and a fixed number of child rows
 * per group. Group rows show the pattern name, a tick when the pattern's id equals the voice
 * pattern of the first stored SoineSetting, and an expand button. Child rows show a message built
 * from the pattern's two voices, plus a translation when the translate preference is 1. A tap on a
 * name or a message calls finishWithSoine on the host, and a play tap on the first child calls
 * startTrialVoice. The expand button keeps at most one group open, tracked by lastExpandedGroup.
 * The host must be a SettingSoineListActivity that holds setting_soine_expandableListview, because
 * the listeners cast to it and look the list up there.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import io.realm.RealmResults;
import jp.dranonex.gridmanalarm.etc.MessageFormatter;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.SoinePattern;
import jp.dranonex.gridmanalarm.model.SoineSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

public class SoineSettingAdapter2 extends BaseExpandableListAdapter {
	private Activity activity = null;
	
	private Context context = null;
    /**
     * One flag per pattern, sized once from the group count at construction; it picks the expand
     * icon in getGroupView, so setGroupExpanded must get a position below that size.
     */
    private boolean[] groupExpanded;
    /**
     * Group opened by the last expand-button tap, or -1 when none is open; this lets a second tap
     * on the same group leave it closed.
     */
    private long lastExpandedGroup = -1;

    //Realmの添い寝パターンリスト
    private RealmResults<SoinePattern> patterns;

    //現在の添い寝設定
    private SoineSetting currentSetting = null;

	/**
	 * Translation entries, searched by voice id when the translate preference is 1.
	 */
	List<VariableClass.TranslateEntry> voiceNames = null;
	
	 /**
     * コンストラクタ
     *
     * @param context
     */
    public SoineSettingAdapter2(Context context, Activity activity) {
    	VariableClass.logScreenOpen(context);
        this.context = context;
        this.activity = activity;

        //Realm読み込み
        patterns = VariableClass.getRealm(context).where(SoinePattern.class).findAll();

        // Only the first SoineSetting is read; its voice pattern id decides which group shows the
        // tick.
        currentSetting = VariableClass.getRealm(context).where(SoineSetting.class).findFirst();

        // Must come after the patterns query, because getGroupCount reads patterns.size().
        groupExpanded = new boolean[getGroupCount()];

        for(int i = 0, j = groupExpanded.length; i<j;i++)
            groupExpanded[i] = false;
        
		voiceNames = VariableClass.loadTranslations(context);
    }

    public void setGroupExpanded(boolean expanded, int groupPosition){
        //expandedがtrueなら展開され、falseなら折り畳む
        groupExpanded[groupPosition] = expanded;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    	// The translate flag is reread from shared preferences on every child render and defaults
    	// to 0, so any value but 1 hides the translation line.
    	SharedPreferences preferences = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
		int translateFlag = preferences.getInt(activity.getResources().getString(R.string.shared_preferences_translate_flag),0);
		
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.custom_listview_content_soine_setting_content, null);

		}
		
		//現在読み込み中のcontentを取得
        SoinePattern pattern = VariableClass.getRealm(context).where(SoinePattern.class).equalTo("patternName", this.patterns.get(groupPosition).readPatternName()).findFirst();

        //ボイスAとボイスBを取得
        VoiceData voiceA = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", pattern.readVoiceA()).findFirst();
        // The pattern is fetched again by name, so with duplicate names the first match is used;
        // voiceA and voiceB are looked up by the ids it stores, and both feed the message text.
        VoiceData voiceB = VariableClass.getRealm(context).where(VoiceData.class).equalTo("id", pattern.readVoiceB()).findFirst();

		//TextView設定内容の更新
		TextView textView = (TextView) convertView.findViewById(R.id.custom_listview_content_soine_setting_content_textview);
		textView.setText(MessageFormatter.buildMessageText(context, voiceA, voiceB));

		//TextView描画データの更新
		TextView textTranslateView = (TextView) convertView.findViewById(R.id.custom_listview_content_soine_setting_content_textview_translate);
		if(translateFlag == 1){

			String translateText = "";
			//翻訳リストからボイスIDが一致する訳文を取得
			for (int i = 0; i < voiceNames.size(); i++) {
				// The first entry whose code equals voiceA's id wins, and with no match the
				// translation stays empty; for example, if voiceA has id 12 and entries 3 and 5
				// both carry code 12, entry 3's text is shown.
				if(voiceA.getId() == voiceNames.get(i).code){
					translateText = voiceNames.get(i).text;
					break;
				}
			}
			textTranslateView.setText(translateText);
		}else{
			textTranslateView.setVisibility(View.GONE);
		}

		textView.setClickable(true);
		// Tapping the message finishes the screen with this group's pattern id, the same result as
		// tapping the group title.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//完了メソッド呼び出し
				((SettingSoineListActivity) activity).finishWithSoine(patterns.get(groupPosition).readPatternId());
			}
		});
        //ボイスの試聴ボタン
        final ImageButton playButton = (ImageButton) convertView.findViewById(R.id.custom_listview_content_soine_setting_content_playButton);
        // Reset to the idle icon first, because convertView may be a recycled row that last showed
        // the playing icon.
        playButton.setImageResource(R.drawable.common_btn03);
        //試聴中のボタンはアイコンを変更
        if(groupPosition == ((SettingSoineListActivity) activity).getSelectedIndex())
            playButton.setImageResource(R.drawable.common_btn04);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every child of a group shows the same message, but only the first child's play
                // button starts the trial, passing the pattern, this button and the group index.
                if(childPosition == 0)
                ((SettingSoineListActivity) activity).startTrialVoice(pattern, playButton, groupPosition);
            }
        });

		convertView.setSoundEffectsEnabled(false);

		return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has the same child count, read from an integer resource whatever the
        // pattern.
        return activity.getResources().getInteger(R.integer.soine_pattern_voice_count);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Groups map by position onto the patterns results.
        return patterns.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.custom_listview_content_soine_setting_title, null);
        }
        convertView.setSoundEffectsEnabled(false);

        //TextView設定内容の更新
        TextView titleText = (TextView) convertView.findViewById(R.id.custom_listview_content_soine_setting_title_textview);
        titleText.setText(patterns.get(groupPosition).readPatternName());
        titleText.setClickable(true);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //完了メソッド呼び出し
                ((SettingSoineListActivity) activity).finishWithSoine(patterns.get(groupPosition).readPatternId());
            }
        });
        //現在読み込み中のcontentを取得
        SoinePattern pattern = VariableClass.getRealm(context).where(SoinePattern.class).equalTo("patternName", this.patterns.get(groupPosition).readPatternName()).findFirst();

        //チェックの可視非可視
        ImageView soineTickView = (ImageView) convertView.findViewById(R.id.custom_listview_content_soine_setting_title_check);
        soineTickView.setImageResource(R.drawable.common_icon04);

        //表示状態をセット
        soineTickView.setVisibility( (currentSetting.readVoicePattern() == pattern.readPatternId()) ? View.VISIBLE : View.INVISIBLE);

        //アイコンのチェックボタンの状態を指定
        ImageButton tapButton = (ImageButton) convertView.findViewById(R.id.custom_listview_content_soine_setting_title_tap);
        // The icon follows groupExpanded, not the isExpanded argument, so it changes only through
        // setGroupExpanded.
        tapButton.setImageResource( (groupExpanded[groupPosition]) ? R.drawable.common_icon03 : R.drawable.common_icon01);
        //ボタンの背景を透明に設定
        tapButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        //tap button clicking events
        tapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //全てcolapsing
                ExpandableListView listView = (ExpandableListView) activity.findViewById(R.id.setting_soine_expandableListview);
                int count = patterns.size();
                // Every group is collapsed first, so that at most one group stays open after the
                // tap.
                for (int i = 0; i < count; i++) {
                    //音を消す
                    listView.setSoundEffectsEnabled(false);
                    listView.collapseGroup(i);
                }
                //一回押したボタンから引き続き「選択動作」する場合は一回閉じる
                if (lastExpandedGroup == groupPosition) {
                    // Tapping the open group again leaves it closed and clears the record, while
                    // tapping another group opens that one; for example, taps on 2, 2 and 3 leave
                    // group 2 open, then none, then group 3.
                    lastExpandedGroup = -1;
                } else {
                    listView.expandGroup(groupPosition);
                    lastExpandedGroup = groupPosition;
                }
                //すべて終了、描画メソッドinvalidateを呼び出す
                listView.invalidate();
            }
        });


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids cannot be stable, since getGroupId and getChildId return 0 for every position.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; picks go through the click listeners set in getChildView.
        return false;
    }
}
