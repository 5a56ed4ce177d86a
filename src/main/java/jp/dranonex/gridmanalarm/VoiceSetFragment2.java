package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import io.realm.RealmResults;
import io.realm.Sort;

import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.VoiceData;

//ボイス選択リストのFragment
public class VoiceSetFragment2 extends Fragment implements AlertDialogFragment.ButtonListener {


	//Fragment instance
	private static VoiceSetFragment2 instance = null;

	//reference to the root view
	private View rootView;

	//Context
	Context context;
    SettingVoiceSetActivity activity;

	//Voice Player
	private VoicePlayer player = null;
	
	ListView voiceList = null;
	
	VoiceSelectAdapter adapter = null;
	//カテゴリID
	int category;
	
	//Realm voice data
	private RealmResults<VoiceData> voices;
	
    /**
     * Returns the Voice Select Fragment instance set with the given parameters.
     * 
     * @param selectedVoiceId : selected voice id
     * @param cat : category
     * @param act : owner activity
     * @return Fragment instance
     */
    public static VoiceSetFragment2 newInstance(int selectedVoiceId, int cat, SettingVoiceSetActivity act) {
		// Parameters go into fields, not an arguments Bundle. A fragment the system recreates
		// therefore starts with category 0, selectedVoiceId 0 and activity null; playVoice
		// uses getActivity() instead.
		VoiceSetFragment2 fragment = (instance == null) ? new VoiceSetFragment2() : instance;
		fragment.selectedVoiceId = selectedVoiceId;
		fragment.category = cat;
        fragment.activity = act;
        return fragment;
    }

	/**
     * Empty constructor
     */
    public VoiceSetFragment2() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	VariableClass.logScreenOpen(getContext());
        // initialize the root view
        rootView = inflater.inflate(R.layout.fragment_setting_voice_set, container, false);

        // context
        context = rootView.getContext();

        // initialize bkg
        ImageView background = (ImageView) rootView.findViewById(R.id.whiteView);

        player = VoicePlayer.getInstance(getContext());
		
		voices = VariableClass.getRealm(getContext()).where(VoiceData.class).findAll();
		// Category 0 keeps voices whose category id is 1001, 2001 or 3001, and category 1 keeps
		// 1002, 2002 or 3002. Any other value keeps every voice.
		if(category == 0){
			voices = voices.where()
					.equalTo(context.getString(R.string.voiceData_categoryID), 1001)
					.or()
					.equalTo(context.getString(R.string.voiceData_categoryID), 2001)
					.or()
					.equalTo(context.getString(R.string.voiceData_categoryID), 3001)
					.findAll();
		}else if(category == 1){
			voices = voices.where()
					.equalTo(context.getString(R.string.voiceData_categoryID), 1002)
					.or()
					.equalTo(context.getString(R.string.voiceData_categoryID), 2002)
					.or()
					.equalTo(context.getString(R.string.voiceData_categoryID), 3002)
					.findAll();
		}
		
		
		// Adapter positions follow this ascending albumSortNo order, so the search below must run
		// after sorting.
		voices = voices.sort("albumSortNo", Sort.ASCENDING);

		adapter = new VoiceSelectAdapter(getActivity(), this, voices, selectedVoiceId);
		voiceList = (ListView) rootView.findViewById(R.id.setting_voice_set_listview);
		voiceList.setAdapter(adapter);
		voiceList.setItemsCanFocus(true);
		// If the selected id is not in the filtered list, position stays 0 and the list starts at
		// the top.
		int position = 0;
		for (int i = 0; i < voices.size(); i++) {
			if(voices.get(i).getId() == selectedVoiceId){
				position = i;
				break;
			}
		}
		
		voiceList.setSelection(position);
        return rootView;
    }

    /** ボイスの試聴を再生します。 */
    public void playVoice(VoiceData voice, ImageButton btn) {

		// The owner comes from getActivity(), so a fragment the system recreated plays it too.
		((SettingVoiceSetActivity) getActivity()).startVoiceTrial(voice, btn);

    }

    @Override
    public void onConfirm() {
        // OK ボタンが押された場合
    		startActivity(new Intent(getContext(), jp.dranonex.gridmanalarm.ShopActivity.class));
    }

    @Override
    public void onCancel() {
        // キャンセルボタンが押された場合
    }

    //integer represents the voice selected
    int selectedVoiceId;
    //ロック中のボイスを選んだ時のダイアログ表示
    public void showLockedDialog() {

        // Locked Dialog for AlertDialogFragment.
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(getString(R.string.dialog_locked_content),
                AlertDialogFragment.ButtonType.ok_cancel);

        //Set the reference to this instance
        dialogFragment.setButtonListener(VoiceSetFragment2.this);
        dialogFragment.show(getFragmentManager(), "");

        // A fixed system voice plays while the locked dialog is shown.
        player.playSystemVoice(1715);
    }

    @Override
    public void onResume() {
        super.onResume();

        // rootView must already be inflated for this lookup to find the list.
        if(voiceList == null)
        	voiceList = (ListView) rootView.findViewById(R.id.setting_voice_set_listview);
        	
        adapter = (VoiceSelectAdapter) voiceList.getAdapter();
        // Refreshing makes every row re-check its lock and mask state, which may have changed
        // while the fragment was hidden.
        adapter.notifyDataSetChanged();
    }
}
